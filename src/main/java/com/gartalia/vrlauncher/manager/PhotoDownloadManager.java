package com.gartalia.vrlauncher.manager;

import android.os.Handler;
import android.os.Message;

import com.gartalia.common.util.Logger;
import com.gartalia.common.util.StorageUtil;
import com.gartalia.sweedee.downloadinterface.DownloadEngine;
import com.gartalia.sweedee.model.WorkDownloadInfo;
import com.gartalia.vrlauncher.model.StereoMode;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoDownloadManager {
	protected static final String TAG = PhotoDownloadManager.class.getSimpleName();
	private static ArrayList<String> runningIds = new ArrayList<String>();
	private int photoId;
	private String title;
	private int authorId;
	private String description;
	private String authorName;
	private String url;
	private long fileSize;
	private String type;
	private int mode;
	private String tags;
	private Handler handler;
	private DownloadEngine downloadEngine;
	public PhotoDownloadManager() {
		downloadEngine = DownloadEngine.getInstance();
	}

	public void createTask(String photoJson, Handler handler) {
		Logger.logDebug(TAG, "createVideoTask ：" + photoJson);
		try {
			JSONObject jsonObject = new JSONObject(photoJson);
			photoId = jsonObject.getInt("id");
			title = jsonObject.getString("title");
			authorId = jsonObject.getInt("mAuthorId");
			authorName = jsonObject.getString("authorName");
			description = jsonObject.getString("description");
			type = jsonObject.getString("type");
			mode = jsonObject.getInt("mode");
			url = jsonObject.getString("url");
			fileSize = jsonObject.getLong("filesize");
			tags = jsonObject.getString("tags");
		} catch (JSONException e) {
			this.handler = handler;
			sendResult(10004);
			return;
		}
		startDownload(handler);
	}

	private void sendResult(int status) {
		Message msg = handler.obtainMessage();
		msg.what = ApkDownloadMgr.RET_CREATE_DOWNLOAD_MSG;
		msg.arg1 = status;
		handler.sendMessage(msg);
		removePending();
	}

	private void removePending() {
		if (runningIds.contains("" + photoId)) {
			runningIds.remove("" + photoId);
		}
	}

	private void startDownload(Handler handler) {

		if (runningIds.contains("" + photoId)) {
			return;
		}
		this.handler = handler;
		runningIds.add("" + photoId);

		WorkDownloadInfo mDownloadInfo = (WorkDownloadInfo) DownloadEngine
				.getInstance().getTask("" + photoId);
		Logger.logDebug(TAG, "startDownload dinfo："+mDownloadInfo);
		if (mDownloadInfo != null) {
			if (mDownloadInfo.isPaused()) {
				File file = new File(
						mDownloadInfo.path + File.separator + mDownloadInfo.fileName);
				Logger.logDebug(TAG, "The local uri is " + mDownloadInfo.path
						+ File.separator + mDownloadInfo.fileName);
				if (file.exists()) {
					sendResult(10003);
					return;
				} else {
					DownloadEngine.getInstance().deleteTaskRecord(
							mDownloadInfo.downloadId, true);
					mDownloadInfo = null;
				}
			}
			if (mDownloadInfo != null) {
				File temFile = new File(mDownloadInfo.path + File.separator
						+ mDownloadInfo.fileName + ".rf");
				if (!temFile.exists()) {
					DownloadEngine.getInstance().deleteTaskRecord(
							mDownloadInfo.downloadId, false);
					mDownloadInfo = null;
				}
			}
		}

		if (mDownloadInfo == null) {
			mDownloadInfo = new WorkDownloadInfo();

			mDownloadInfo.id = photoId;
			mDownloadInfo.mode = mode;
			mDownloadInfo.type = type;
			mDownloadInfo.authorId = authorId;
			mDownloadInfo.description = description;
			mDownloadInfo.authorName = authorName;

			mDownloadInfo.fileName = title + ".jpg";
			mDownloadInfo.url = url;
			mDownloadInfo.startTime = (int) (System.currentTimeMillis() / 1000);
			mDownloadInfo.downloadType = 4;
			mDownloadInfo.fileSize = fileSize;
			mDownloadInfo.tags = tags;

			String storePath = StorageUtil.getDownloadDir();
			if (!storePath.endsWith(File.separator)) {
				storePath += File.separator;
			}
			if(StereoMode.isPanorama(mode)){
				storePath += "Panorama";
			}else{
				storePath += "3D";
			}
			File file = new File(storePath);
			if (!file.exists()) {
				file.mkdirs();
			}
			InstallManager.deleteFile(storePath + File.separator + mDownloadInfo.fileName);
			mDownloadInfo.path = storePath;
			int result=DownloadEngine.getInstance().createTask(mDownloadInfo);
			sendResult(result);
		} else {
			DownloadEngine.getInstance().resumeTask(mDownloadInfo.downloadId);
			sendResult(10003);
		}
	}
}
