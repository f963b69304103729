/*
 * Starts, resumes or installs an app package download for one app info and reports a result code
 * to the caller's Handler. startDownload stores the app, handler and progress flag. It may wait
 * for a mobile-network dialog, then runs checkDownload. checkDownload reuses, discards or installs
 * an existing engine task, or checks free space and starts a worker thread that fetches a download
 * URL. The worker then creates a new engine task. The static package list, querying flag and LOCK
 * are shared by all instances, so only one URL query runs at a time and a package already being
 * queried is ignored.
 */
package com.gartalia.vrlauncher.manager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.gartalia.common.util.Logger;
import com.gartalia.common.util.ResourceUtil;
import com.gartalia.common.util.StorageUtil;
import com.gartalia.game.profile.GameConfigManager;
import com.gartalia.sweedee.downloadinterface.DownloadEngine;
import com.gartalia.sweedee.model.AppDownloadInfo;
import com.gartalia.vrlauncher.moduleInfo.AppInfoObject;
import com.gartalia.vrlauncher.util.AppPrefs;
import com.gartalia.vrlauncher.util.CommonUtils;
import com.valrador.vrstore.R;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class AppDownloadManager {
    private Activity activity;
    private DownloadEngine downloadEngine;
    private AppInfoObject appInfo;
    private Handler callbackHandler;

    private static final Object LOCK = new Object();
    /**
     * Package names whose URL query is still pending. checkDownload returns early for these until
     * unlock removes them. The list is static, so it spans every instance.
     */
    private static List<String> queryingPackages = Collections.synchronizedList(new ArrayList<String>());
    /**
     * True while a worker holds the single query slot. Workers set it under LOCK, and unlock
     * clears it before waking the waiters.
     */
    private static boolean querying = false;

    private ProgressDialog progressDialog;
    private boolean showProgress = false;

    private final String apiBaseUrl = "http://downloads.example/api/v1/";
    /**
     * MessageFormat fills {0} with the app id, {1} with the app key as text and {2} with the extra
     * query string from UrlParamsBuilder.
     */
    private final String gslbUrlTemplate = apiBaseUrl + "gslb/apps?appId={0}&appKey={1}&{2}";

    public AppDownloadManager(Activity activity) {
        this.activity = activity;
        downloadEngine = DownloadEngine.getInstance();
    }

    /**
     * Runs on the worker thread after a URL is found. It deletes any old file of the same name in
     * the download dir, requests the game config, creates the engine task, posts the engine's
     * return code and only then frees the query slot.
     */
    private void startDownloadTask(String url, AppInfoObject appInfo) {
        AppDownloadInfo taskInfo = new AppDownloadInfo();
        taskInfo.url = url;
        taskInfo.appKey = appInfo.appKey + "";
        // packageType 1 gets a .zip name and any other value gets .apk. The same type 1 asks for
        // 1.5 times the file size in free space in checkDownload.
        if (appInfo.packageType == 1)
            taskInfo.fileName = appInfo.title + ".zip";
        else
            taskInfo.fileName = appInfo.title + ".apk";
        taskInfo.appId = appInfo.appId;
        taskInfo.fileSize = appInfo.fileSize;
        taskInfo.downloadType = appInfo.type;
        taskInfo.pkgName = appInfo.packagename;
        taskInfo.versionCode = appInfo.versionCode;
        taskInfo.packageType = appInfo.packageType;
        taskInfo.remoteVersion = appInfo.remoteVersion;
        taskInfo.displayMode = appInfo.displayMode;

        // Start time in whole seconds since the epoch, cast to int.
        taskInfo.startTime = (int) (System.currentTimeMillis() / 1000);
        File f = new File(StorageUtil.getDownloadDir());
        if (!f.exists())
            f.mkdirs();
        String path = f.getAbsolutePath();
        // delete any old file with the same name
        InstallManager.deleteFile(path + File.separator + taskInfo.fileName);

        taskInfo.path = path;
        Logger.logDebug("DownloadCreater", "mAppInstallSQLiteHelper insertData：" + taskInfo + " path:" + taskInfo.path);

        GameConfigManager.getInstance().downloadSingleConfigFile(appInfo.packagename, appInfo.versionCode);

        int result = downloadEngine.createTask(taskInfo);

        sendResult(result);

        unlock(appInfo);
    }

    /**
     * Called on every end of a query, from startDownloadTask and from each failure branch of
     * requestBestUrl. If it were skipped, the package would stay blocked and other waiting workers
     * would never wake.
     */
    private void unlock(AppInfoObject appInfo) {
        Logger.logDebug("DownloadCreater", "unLock");
        if (queryingPackages.contains(appInfo.packagename))
            queryingPackages.remove(appInfo.packagename);

        querying = false;
        // notifyAll needs the monitor held, so it runs inside the synchronized block, after the
        // flag is cleared.
        synchronized (LOCK) {
            LOCK.notifyAll();
        }
    }

    /**
     * Hides the loading dialog and posts RET_CREATE_DOWNLOAD_MSG with the code in arg1 to the
     * handler passed to startDownload. It is called from both the calling thread and the worker
     * thread.
     */
    private void sendResult(int result) {
        showLoading(false);

        Message msg = callbackHandler.obtainMessage();
        msg.what = ApkDownloadMgr.RET_CREATE_DOWNLOAD_MSG;
        msg.arg1 = result;
        callbackHandler.sendMessage(msg);
    }

    public void startDownload(AppInfoObject appInfo, Handler handler) {
        startDownload(appInfo, handler, true);
    }

    /**
     * Each call overwrites the fields, so an instance tracks only its latest request. The worker
     * copies appInfo so that it keeps its own.
     */
    public void startDownload(AppInfoObject appInfo, Handler handler, boolean showProgress) {
        this.appInfo = appInfo;
        this.showProgress = showProgress;
        this.callbackHandler = handler;
        if (canDownload()) {
            checkDownload();
        }
    }

    /**
     * Returns false when on mobile data and the "mobile_download" preference is unset (default
     * false). In that case the download goes on only when the dialog's click listener calls
     * checkDownload.
     */
    private boolean canDownload() {
        boolean canOperation = true;
        final AppPrefs prefs = AppPrefs.getInstance(activity);
        boolean allowMobileDownload = prefs.getBoolean("mobile_download", false);
        if (CommonUtils.isMobileConnected(activity) && !allowMobileDownload) {
            canOperation = false;
            CommonUtils.showMobileNetworkDialog(activity, false, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    checkDownload();
                }
            });

        }
        return canOperation;
    }

    private void checkDownload() {
        Logger.logDebug("DownloadCreater", "checkDownload has quering:" + queryingPackages.contains(appInfo.packagename) + "  pkg:" + appInfo.packagename);
        // A repeat request for a package whose query is pending does nothing and sends no result.
        if (queryingPackages.contains(appInfo.packagename)) {
            return;
        }

        AppDownloadInfo mTaskInfo = (AppDownloadInfo) downloadEngine.getTask(appInfo.packagename);

        Logger.logDebug("DownloadCreater", "mTaskInfo=" + mTaskInfo);

        // A recorded task with a lower versionCode is deleted along with its file. For example,
        // record 5 and app 6 start a fresh download. A record with an equal or higher version is
        // kept.
        if (mTaskInfo != null && mTaskInfo.versionCode < appInfo.versionCode) {
            Logger.logDebug("DownloadCreater", "startDownload mDownloadInfo.versioncode：" + mTaskInfo.versionCode + ",  mAppInfoObject.versionCode:" + appInfo.versionCode);
            downloadEngine.deleteTaskRecord(mTaskInfo.downloadId, true);
            //version is different,should delete the old record and file
            mTaskInfo = null;
        }

        // A paused task whose file is at path/fileName goes to the installer and reports 10006
        // without downloading.
        if (mTaskInfo != null && mTaskInfo.isPaused()) {
            File downloadFile = new File(mTaskInfo.path + File.separator + mTaskInfo.fileName);
            Logger.logDebug("DownloadCreater", "The local uri is " + mTaskInfo.path + File.separator + mTaskInfo.fileName);
            if (downloadFile.exists()) {
                InstallManager.getInstance().installApk(mTaskInfo);

                sendResult(10006);
                return;
            } else {
                //have record but no file exist,should delete old recod and file,and start a new task
                downloadEngine.deleteTaskRecord(mTaskInfo.downloadId, true);
                mTaskInfo = null;
            }
        }

        if (mTaskInfo != null) {
            // Without the ".rf" companion file the record is dropped and the download starts over.
            File myFile = new File(mTaskInfo.path + File.separator + mTaskInfo.fileName + ".rf");
            if (!myFile.exists()) {
                downloadEngine.deleteTaskRecord(mTaskInfo.downloadId, true);
                mTaskInfo = null;
            }
        }

        if (mTaskInfo != null) {
            downloadEngine.resumeTask(mTaskInfo.downloadId);
            sendResult(10003);
        } else {
            // The needed space is fileSize times 1.5 for packageType 1 and times 1 otherwise. When
            // space is short the code reports 10001 and starts no query.
            if (!StorageUtil.hasEnoughSpace(appInfo.fileSize, appInfo.packageType == 1 ? 1.5f : 1f)) {
                sendResult(10001);
            } else {
                showLoading(true);
                Logger.logDebug("DownloadCreater", "prepare get new url appid:" + appInfo.appId + "  appkey:" + appInfo.appKey);

                // Added before the thread starts, so concurrent checkDownload calls see the
                // pending query at once.
                queryingPackages.add(appInfo.packagename);
                // the worker keeps this app even if startDownload is called again
                final AppInfoObject appInfo = this.appInfo;

                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        // only one url query runs at a time; the flag is checked under the lock
                        synchronized (LOCK) {
                            while (querying) {
                                try {
                                    // An interrupt is only logged, and the loop goes back to
                                    // waiting while the flag stays set.
                                    LOCK.wait();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            querying = true;
                        }
                        Logger.logDebug("DownloadCreater", "goGetAPPUrls appid:" + appInfo.appId + "  appkey:" + appInfo.appKey);
                        requestBestUrl(appInfo.appId, appInfo.appKey, appInfo);
                    }
                }).start();
            }
        }
    }

    /**
     * Makes two requests. The first returns JSON whose "data" array holds URLs. The first URL is
     * fetched, and its JSON "besturl" is passed to startDownloadTask. Every failure path frees the
     * slot and then reports 10007.
     */
    private void requestBestUrl(String appid, int appkey, AppInfoObject appInfo) {
        String url = MessageFormat.format(gslbUrlTemplate, appid, appkey + "", UrlParamsBuilder.buildParams(true));
        Logger.logDebug("DownloadCreater", "goGetAPPUrls url:" + url);

        String resp = httpGet(url);
        if (!TextUtils.isEmpty(resp)) {
            try {
                JSONObject json = new JSONObject(resp);
                JSONArray gslbArray = json.optJSONArray("data");

                // optJSONArray returns null when "data" is missing or not an array. length() then
                // throws, and the catch below reports 10007.
                if (gslbArray.length() > 0) {
                    String cdnUrl = gslbArray.getString(0);
                    String cdnResp = httpGet(cdnUrl);
                    Logger.logDebug("DownloadCreater", "get cdn ret:" + cdnResp);

                    // An empty or non-JSON second response throws JSONException, which is caught
                    // below. A missing "besturl" becomes an empty string that is passed on as is.
                    JSONObject obj = new JSONObject(cdnResp);
                    String bestUrl = obj.optString("besturl");
                    startDownloadTask(bestUrl, appInfo);
                } else {
                    Logger.logDebug("DownloadCreater", "got error ret: " + resp);
                    unlock(appInfo);

                    sendResult(10007);
                }
            } catch (Exception e) {
                Logger.logDebug("DownloadCreater", e.toString());
                unlock(appInfo);

                sendResult(10007);
            }
        } else {
            Logger.logDebug("DownloadCreater", "get gslb empty");
            unlock(appInfo);

            sendResult(10007);
        }
    }

    /**
     * Returns the UTF-8 body only for status 200. Any other status, any exception or an empty URL
     * yields "". Connect and read timeouts are each 5000 ms, and a new client is built on every
     * call.
     */
    private String httpGet(String getUrl) {
        String result = "";
        Logger.logDebug("DownloadCreater", "getHttpResponse url:" + getUrl);
        if (!TextUtils.isEmpty(getUrl)) {
            try {
                BasicHttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(httpParameters, 5000);
                HttpConnectionParams.setSoTimeout(httpParameters, 5000);
                HttpClient client = new DefaultHttpClient(httpParameters);
                HttpGet get = new HttpGet(getUrl);
                get.addHeader("Content-Type", "application/json");
                HttpResponse resp = client.execute(get);
                int ret = resp.getStatusLine().getStatusCode();
                if (200 == ret) {
                    result = EntityUtils.toString(resp.getEntity(), "UTF-8");
                } else {
                    Logger.logError("DownloadCreater", "resp statues" + resp.getStatusLine().getStatusCode() + "  content:" + resp.getEntity());
                }
            } catch (Exception e) {
                Logger.logDebug("DownloadCreater", e.toString());
            }

        } else {
            Logger.logDebug("DownloadCreater", "input url empty");
        }
        // an empty answer is reported once, by the caller
        return result;
    }

    /**
     * Does nothing unless startDownload set showProgress. The dialog is created on first use and
     * reused after that.
     */
    private void showLoading(boolean show) {
        if (showProgress)
            if (show) {
                if (progressDialog == null)
                    progressDialog = new ProgressDialog(activity);
                CommonUtils.showProgressDialog(progressDialog, ResourceUtil.getString(R.string.loading));
            } else
                CommonUtils.dismissProgressDialog(progressDialog);
    }
}
