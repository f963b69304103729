/*
 * Starts video playback in UnityBridgeActivity, choosing between a finished local download and
 * streaming. play first looks in DownloadEngine for a paused task under the album id whose file
 * exists. Otherwise it fills playParams and calls checkPlayable, which checks network, login and
 * mobile-data consent before startPlayer sends the params in an intent. playParams is shared
 * state: the mobile-data dialog's click starts the player later using the params the last play
 * call stored. selectVedio separately picks a video's audio variant from user and device settings.
 */
package com.gartalia.vrlauncher.manager;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.gartalia.sweedee.downloadinterface.DownloadEngine;
import com.gartalia.sweedee.model.VideoDownloadTask;
import com.gartalia.user.member.task.UserManager;
import com.gartalia.vrlauncher.StoreApplication;
import com.gartalia.vrlauncher.UnityBridgeActivity;
import com.gartalia.vrlauncher.action.login.LoginActivity;
import com.gartalia.vrlauncher.model.CmsVedioDetailInfo;
import com.gartalia.vrlauncher.model.PlayerStartParams;
import com.gartalia.vrlauncher.model.VOPrice;
import com.gartalia.vrlauncher.moduleInfo.SubTitleInfo;
import com.gartalia.vrlauncher.util.AppPrefs;
import com.gartalia.vrlauncher.util.CommonUtils;
import com.valrador.vrstore.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PlayerLauncher {
	private boolean loginVerified = false;
	private Context context;
	private PlayerStartParams playParams;

	public PlayerLauncher(Context context) {
		this.context = context;
	}

	public void play(final int mode, VOPrice voPrice, ArrayList<SubTitleInfo> subtitleArrs,
					 String vName, int albumId, int videoId, boolean checkLogin) {

		// Download tasks are keyed by the album id as a string, matching
		// VideoDownloadTask.getBeanKey.
		VideoDownloadTask downloadTask = (VideoDownloadTask) DownloadEngine.getInstance().getTask(albumId + "");
		if (downloadTask != null && downloadTask.isPaused() && new File(downloadTask.path + "/" + downloadTask.fileName).exists()) {
			// This branch casts context to Activity, so play needs an Activity context whenever a
			// matching download exists.
			startLocalPlayer((Activity) context, downloadTask.path + "/" + downloadTask.fileName, downloadTask.fileName, downloadTask.videoId, downloadTask.mode);
		} else {
			playParams = new PlayerStartParams();
			playParams.albumId = albumId + "";
			playParams.isLocal = false;
			playParams.mode = mode;
			playParams.videoId = videoId;
			playParams.vName = vName;
			playParams.subtitleArrs = subtitleArrs;
			playParams.voPrice = voPrice;
			if (checkPlayable(checkLogin)) {
				startPlayer();
			}
		}
	}

	private void startPlayer() {
		Intent intent = new Intent(context, UnityBridgeActivity.class);
		intent.putExtra("action_type", 1);
		intent.putExtra(PlayerStartParams.class.getSimpleName(), playParams);
		context.startActivity(intent);
	}

	private boolean checkPlayable(boolean checkLogin) {
		boolean bReturn = false;
		if(!loginVerified){
			bReturn = canPlay();
		}else{
			bReturn = true;
		}

		// The checks run in order, network first, then login, then mobile data, and the first one
		// that fails ends the chain.
		if (bReturn) {

			bReturn = CommonUtils.ensureNetworkConnected();
			if (bReturn) {
				UserManager manager = UserManager.getInstance();

				// A COMMON login state with checkLogin set opens LoginActivity and reports not
				// playable; with checkLogin false the login state is not checked.
				if (UserManager.LoginState.COMMON == manager.getLoginState() && checkLogin) {
					openLogin();
					bReturn = false;
				} else {
					bReturn = checkMobileData(context);
				}
			}
		}
		return bReturn;
	}

	private boolean canPlay() {
		return true;
	}

	private void openLogin() {
		Intent intent = new Intent(context, LoginActivity.class);
		context.startActivity(intent);
	}

	private boolean checkMobileData(Context context) {
		boolean allowed = false;
		boolean allowMobileData = AppPrefs.getInstance(context).getBoolean(
				"mobile_play", false);

		// On mobile data without the mobile_play preference, a dialog is shown and false is
		// returned, so the caller does not start the player; startPlayer then runs only from the
		// dialog's click listener.
		if (CommonUtils.isMobileConnected(context) && !allowMobileData) {
			CommonUtils.showMobileNetworkDialog(context, true,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							startPlayer();
						}
					});
		} else {
			allowed = true;
		}
		return allowed;
	}

	public static void playLocal(Activity context,
			VideoDownloadTask downloadTask) {
		// Each failure shows a toast instead of starting playback: no mounted sd card, an empty
		// stored path, or a missing file.
		if (CommonUtils.isSdCardMounted()) {
			String path = downloadTask.path;
			if (TextUtils.isEmpty(path)) {
				CommonUtils.showToastOnMainThread(StoreApplication.instance,
						context.getString(R.string.file_no_exist), 1);
			} else {
				String filePath = path + "/" + downloadTask.fileName;
				File f = new File(filePath);
				if (f.exists()) {
					startLocalPlayer(context, filePath, downloadTask.fileName,
							downloadTask.videoId, downloadTask.mode);
				} else {
					CommonUtils.showToastOnMainThread(StoreApplication.instance,
							context.getString(R.string.file_no_exist), 1);
				}
			}
		} else {
			CommonUtils.showToastOnMainThread(StoreApplication.instance,
					context.getString(R.string.no_found_sdcard), 1);
		}
	}

	private static void startLocalPlayer(Activity context, String path,
			String vName, int videoId, int mode) {
		PlayerStartParams params = new PlayerStartParams();
		params.isLocal = true;
		// For local playback albumId carries the full file path rather than an album id, and
		// isLocal tells the player which one it is.
		params.albumId = path;
		params.vName = vName;
		params.videoId = videoId;
		params.mode = mode;

		Intent intent = new Intent(context, UnityBridgeActivity.class);
		intent.putExtra("action_type", 1);
		intent.putExtra(PlayerStartParams.class.getSimpleName(), params);
		context.startActivity(intent);
	}

	public static CmsVedioDetailInfo.Vedio selectVedio(List<CmsVedioDetailInfo.Vedio> arrPlayVideo) {
		// audio_track defaults to 1, so the search for the original track runs only when the user
		// stored 0.
		int audioOption = AppPrefs.getInstance(StoreApplication.instance).getInt("audio_track", 1);
		CmsVedioDetailInfo.Vedio selectedVedio = null;
		if (audioOption == 0) { // Original audio track
			for (CmsVedioDetailInfo.Vedio video : arrPlayVideo) {
				if (video.isOriginal) {
					selectedVedio = video;
					break;
				}
			}
		}

		if (selectedVedio == null) {
			// Choose audio language by device language
			String deviceLang = Locale.getDefault().getLanguage().toLowerCase();
			for (CmsVedioDetailInfo.Vedio video : arrPlayVideo) {
				String videoLang = (video.audioLanguage == null) ? ""
						: video.audioLanguage.toLowerCase();
				if (videoLang.equals(deviceLang)) {
					selectedVedio = video;
					break;
				}
			}
		}

		// Select the first item as default choice
		if (null == selectedVedio) {
			// Falls back to the first variant; an empty list makes get(0) throw
			// IndexOutOfBoundsException.
			selectedVedio = arrPlayVideo.get(0);
		}
		return selectedVedio;
	}

}
