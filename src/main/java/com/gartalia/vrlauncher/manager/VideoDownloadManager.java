/*
 * Prepares and starts a video download for one album. It checks login and mobile-data permission,
 * then reuses, resumes or discards any existing DownloadEngine task keyed by album id. If no
 * usable task remains, it asks a server for per-resolution source URLs, resolves one to a file
 * URL, reads its size with a HEAD request and registers a new task. Each outcome reaches the
 * caller as a Message on the supplied Handler, with what set to
 * ApkDownloadMgr.RET_CREATE_DOWNLOAD_MSG and arg1 holding the result code. The entry points store
 * their parameters in fields that the later asynchronous callbacks read, so a second request on
 * the same instance before the first finishes overwrites them.
 */
package com.gartalia.vrlauncher.manager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;
import com.google.gson.Gson;
import com.gartalia.common.util.Logger;
import com.gartalia.common.util.ResourceUtil;
import com.gartalia.common.util.StorageUtil;
import com.gartalia.sweedee.downloadinterface.DownloadEngine;
import com.gartalia.sweedee.model.VideoDownloadTask;
import com.gartalia.user.member.task.UserManager;
import com.gartalia.vrlauncher.AppContext;
import com.gartalia.vrlauncher.StoreApplication;
import com.gartalia.vrlauncher.action.login.LoginActivity;
import com.gartalia.vrlauncher.geturls.GLSBAlbumGson;
import com.gartalia.vrlauncher.geturls.GLSBUrlsGson;
import com.gartalia.vrlauncher.geturls.MainThreadRunner;
import com.gartalia.vrlauncher.model.VOPrice;
import com.gartalia.vrlauncher.util.AppPrefs;
import com.gartalia.vrlauncher.util.CommonUtils;
import com.gartalia.vrlauncher.util.ErrorCodeUtil;
import com.valrador.vrstore.R;
import com.nornezo.common.WasuPlayUtil;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.text.MessageFormat;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoDownloadManager implements PaymentManager.OrderCallback {

    /**
     * Log tag passed to every Logger call in this class.
     */
    protected static String TAG = VideoDownloadManager.class.getSimpleName();
    private String fileName;
    /**
     * Counts failed per-URL lookups in addBatchDownloadTasks. It is compared with the number of
     * URLs so that the failure result is sent once, when every lookup has failed.
     */
    private int failCount = 0;
    /**
     * Set by the first lookup reply that parses, so replies arriving later from the other URLs
     * create no second task.
     */
    private boolean urlHandled;
    /**
     * Used for dialogs, toasts and the login launch; createVideoTask never sets it.
     */
    private Activity activity;
    private boolean unusedFlag = false;
    private VOPrice priceInfo;
    /**
     * Also the DownloadEngine task key, as a string, so there is at most one task per album
     * whatever the videoId.
     */
    private int albumId;
    private int videoId;
    private int mode;
    private String subtitles;
    private ProgressDialog progressDialog;
    private final AsyncHttpClient httpClient = new AsyncHttpClient();
    private String poster;
    /**
     * Receives the single result message built in sendResult.
     */
    private Handler mHandler;

    public VideoDownloadManager() {
        // Timeout in milliseconds for every request made through httpClient, the play-URL request
        // as well as the per-URL lookups.
        httpClient.setTimeout(5000);
    }

    /**
     * Entry point with an Activity. If canStartDownload returns false, nothing more happens here:
     * either the login screen opens, or the mobile-data dialog's confirm button calls
     * startDownload later.
     */
    public void startTask(Activity activity, VOPrice priceInfo, int albumId, String fileName, int videoId, String subtitles, String poster, int mode, Handler mHandler) {
        this.activity = activity;
        this.priceInfo = priceInfo;
        this.progressDialog = new ProgressDialog(activity);
        // DownloadInfo param
        this.albumId = albumId;
        this.fileName = fileName;
        this.videoId = videoId;
        this.subtitles = subtitles;
        this.poster = poster;
        this.mode = mode;
        this.mHandler = mHandler;

        if (canStartDownload(true)) {
            startDownload();
        }
    }

    /**
     * 根据 JSON 描述创建视频下载任务
     *
     * @param priceInfo
     * @param objectStr
     */
    public void createVideoTask(VOPrice priceInfo, String objectStr, Handler handler) {
        // Unlike startTask, this path skips the login and mobile-data checks. Every key is
        // required, because getInt and getString throw when a key is missing or has the wrong
        // type.
        Logger.logDebug(TAG, "createVideoTask ：" + objectStr);
        this.priceInfo = priceInfo;
        this.mHandler = handler;
        try {
            JSONObject o = new JSONObject(objectStr);
            albumId = o.getInt("albumId");
            fileName =  o.getString("fileName");
            videoId = o.getInt("videoId");
            subtitles =  o.getString("subtitles");
            poster =  o.getString("poster");
            mode =  o.getInt("mode");
        } catch (JSONException e) {
            // Any missing or mistyped key ends the request with 10004 before anything is
            // downloaded.
            sendResult(10004);
            return;
        }
        startDownload();
    }

    /**
     * The login check runs only when the flag is true. A user in COMMON state with the flag false
     * falls through to the network check instead of being sent to login.
     */
    private boolean canStartDownload(boolean shouldStartLoginActivity) {
        boolean canStart = false;
        if (UserManager.getInstance().getLoginState() == UserManager.LoginState.COMMON && shouldStartLoginActivity) {
            startLoginActivity();
        } else if (checkMobileDownloadAllowed(StoreApplication.instance)) {
            canStart = true;
        }
        return canStart;
    }

    private void startDownload() {
        // The dialog stays up until handleDownloadUrl or sendResult dismisses it.
        CommonUtils.showProgressDialog(progressDialog, ResourceUtil.getString(R.string.download_loading_url));
        VideoDownloadTask mDownloadInfo = (VideoDownloadTask) DownloadEngine.getInstance().getTask(String.valueOf(albumId));
        Logger.logDebug(TAG, "startDownload mDownloadInfo：" + mDownloadInfo);
        // If the task is in the paused state and its target file is on disk, the result is 10002
        // and nothing is fetched. If the file is gone, the record is deleted with the true flag
        // and the album is treated as new.
        if (mDownloadInfo != null && mDownloadInfo.isPaused()) { // It is finished (isPaused is state 3)
            File f1 = new File(mDownloadInfo.path + File.separator + mDownloadInfo.fileName);
            Logger.logDebug(TAG, "The local uri is " + f1.exists());
            if (f1.exists()) {// File already exists, not need to download
                sendResult(10002);
                return;
            } else {
                // Local file is missing, delete the download task
                DownloadEngine.getInstance().deleteTaskRecord(mDownloadInfo.downloadId, true);
                mDownloadInfo = null;
            }
        }

        // An unfinished task also needs its ".rf" companion file next to the target. Without it,
        // the record is deleted with the false flag and the download starts over from the URL
        // request.
        if (mDownloadInfo != null) {
            File f1 = new File(mDownloadInfo.path + File.separator + mDownloadInfo.fileName + ".rf");
            if (!f1.exists()) { // No .rf file, delete the download task record
                DownloadEngine.getInstance().deleteTaskRecord(mDownloadInfo.downloadId, false);
                mDownloadInfo = null;
            }
        }

        // With no task left, the URLs are requested again. Otherwise the existing task is resumed
        // and the caller gets 10003.
        if (mDownloadInfo == null) {
            fetchPlayUrls();
        } else {
            DownloadEngine.getInstance().resumeTask(mDownloadInfo.downloadId);
            sendResult(10003);
        }
    }

    public void fetchPlayUrls() {
        // Posts the request to the main thread. createDownloadTask and onGetOrder reach the
        // network from other paths.
        MainThreadRunner.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                requestPlayUrls();
            }
        });
    }



    public void requestPlayUrls() {
        // The ids are concatenated with "" so that MessageFormat inserts them as plain strings.
        // Formatted as numbers, an id of 12345 would come out as "12,345". bt is always 1, and the
        // common query parameters follow.
        String url = MessageFormat.format("http://api.example/api/v1/gslb/album/{0}/{1}?bt={2}&{3}", albumId + "", videoId +"", 1, UrlParamsBuilder.buildCommonParams(true));

        Logger.logDebug(TAG, "进入goGetPlayUrls方法   url = " + url);
        httpClient.get(url, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Logger.logDebug(TAG, "goGetPlayUrls  statusCode = " + statusCode + " responseString = " + responseString);
                // Only a 200 reply is parsed; any other status code is forwarded as the result.
                if (statusCode == 200) {
                    try {
                        JSONObject js = new JSONObject(responseString);
                        // A reply with no rtn field reads as -1 and takes the error branch.
                        int rtn = js.optInt("rtn", -1);
                        Logger.logDebug(TAG, "rtn=" + rtn);
                        if (rtn != 0) {
                            String module = null;
                            int status = 0;
                            // If parsing fails here, module stays null and status stays 0. A
                            // missing module falls through to sendResult(rtn); a PAY reply without
                            // a status takes the order-recreation branch, since 0 is not 4.
                            try {
                                module = js.getString("module");
                                if (module.equals("PAY")) {
                                    JSONObject data = js.getJSONObject("data");
                                    status = data.getInt("status");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Logger.logDebug(TAG, "module=" + module + ",status=" + status);
                            // A UC module means the session is no longer valid: the user is marked
                            // logged out, the login screen opens and rtn is still reported.
                            if ("UC".equals(module)) {

                                CommonUtils.showToastOnMainThread(activity, ResourceUtil.getString(R.string.login_state_unavailable), Toast.LENGTH_LONG);
                                UserManager.getInstance().setLoggedIn(false);
                                startLoginActivity();
                                sendResult(rtn);
                            }else if ("PAY".equals(module)){
                                // A PAY status of 4 shows a toast and reports rtn without creating
                                // a new order.
                                if (status == 4) {
                                    CommonUtils.showToastOnMainThread(activity, ResourceUtil.getString(R.string.pay_waiting), Toast.LENGTH_LONG);
                                    sendResult(rtn);
                                } else {
                                    // 订单未生成或已经失效，重新生成订单
                                    VOPrice.PriceInfo info = priceInfo.getVirtualPriceInfo();
                                    // Passes this object as the callback, so onGetOrder re-issues
                                    // the URL request once an order exists.
                                    PaymentManager.getInstance().createOrder(priceInfo.productName, UserManager.getInstance().getUserId(),
                                    		priceInfo.productId, priceInfo.productType, info.price,
                                    		info.currencyId, VideoDownloadManager.this, null);
                                }
                            }else{
                                sendResult(rtn);
                            }
                        } else {
                            GLSBAlbumGson glsbInfo = new Gson().fromJson(responseString, GLSBAlbumGson.class);
                            List<String> uPlayUrls;
                            // The cachede preference defaults to 1, and only 2 prefers 1080P. For
                            // example, with both renditions present, 1 selects 720P (resolution 1)
                            // and 2 selects 1080P (resolution 2). A reply with only 1080P selects
                            // it under either setting.
                            int cachede = AppPrefs.getInstance().getInt("cachede", 1);
                            int resolution;
                            if (cachede == 2 && glsbInfo.has1080Rendition()) {
                                uPlayUrls = glsbInfo.getP1080List();
                                resolution = 2;
                            } else if (glsbInfo.has720Rendition()) {
                                uPlayUrls = glsbInfo.getP720List();
                                resolution = 1;
                            } else if (glsbInfo.has1080Rendition()) {
                                uPlayUrls = glsbInfo.getP1080List();
                                resolution = 2;
                            } else {
                                // With neither rendition there is nothing to download, so the
                                // result is 10007.
                                sendResult(10007);
                                return;
                            }
                            addBatchDownloadTasks(glsbInfo.data, uPlayUrls, resolution);
                        }

                    } catch (Exception e) {
                        // Any failure in this branch, including Gson parsing, is turned into a
                        // result code by ErrorCodeUtil.
                        int errorCode = ErrorCodeUtil.getErrorCode(e);

                        sendResult(errorCode);
                        e.printStackTrace();
                    }
                } else {
                    sendResult(statusCode);
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                throwable.printStackTrace();
                // Network-level failures are also reported through ErrorCodeUtil.
                int errorCode = ErrorCodeUtil.getErrorCode(throwable);

                Logger.logDebug(TAG, "视频url请求错误   错误码 : " + errorCode);
                sendResult(errorCode);
            }
        });
    }

    /**
     * There are two paths. If the first item has source 1, its first url entry is itself JSON,
     * which is parsed and resolved synchronously into one download URL. Otherwise every URL in
     * uPlays is requested in parallel and the first parsable reply wins.
     */
    public void addBatchDownloadTasks(List<GLSBAlbumGson.GLSBAlbumDataItem> uPlayItems, List<String> uPlays, final int resolution) {
        if (uPlayItems != null && uPlayItems.size()>0 && uPlayItems.get(0).source==1){
            GLSBAlbumGson.GLSBAlbumDataItem item = uPlayItems.get(0);
            Logger.logDebug(TAG, "AddBatchDownloadTasks HuaShuGlsb = " + item);
            GLSBAlbumGson.HuaShuInfo info = new Gson().fromJson(uPlayItems.get(0).url.get(0), GLSBAlbumGson.HuaShuInfo.class);
            // The name arrives percent-encoded; for example, "%20" becomes a space before it is
            // passed to getRealPlayUrl.
            info.name = Uri.decode(info.name);
            Logger.logDebug(TAG, "AddBatchDownloadTasks HuaShuInfo = " + info);
            String url = WasuPlayUtil.getInstance(AppContext.context).getRealPlayUrl(info.cid,info.vid,info.name,info.playUrl);
            Logger.logDebug(TAG, "AddBatchDownloadTasks HuaShuUrl = " + url);
            handleDownloadUrl(0, resolution, url);
        }else {
            // The list size is captured so the failure callbacks can tell when every request has
            // failed.
            final int size = uPlays.size();
            for (String uPlay : uPlays) {
                httpClient.get(uPlay, new AsyncHttpResponseHandler() {


                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        Logger.logDebug(TAG, "asyncHttpresponse 获取成功  statusCode : " + statusCode);
                        // The body is decoded with the platform default charset before it is
                        // parsed as JSON.
                        String uPlayInfo = new String(responseBody);
                        GLSBUrlsGson glsbUrlsGson = new Gson().fromJson(uPlayInfo, GLSBUrlsGson.class);
                        if (glsbUrlsGson != null && !urlHandled) { // the first answer makes the task
                            urlHandled = true;
                            handleDownloadUrl(0, resolution, glsbUrlsGson.besturl);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
                        throwable.printStackTrace();
                        failCount++;
                        // For example, with 3 URLs, the third failure calls handleDownloadUrl with
                        // -1, which reports -1 to the caller. A single success sets urlHandled and
                        // creates the task.
                        if (failCount == size) {
                            handleDownloadUrl(-1, resolution, null);
                        }
                        Logger.logDebug(TAG, "asyncHttpresponse获取失败 ");

                    }
                });
            }
        }
    }

    /**
     * Any rtnCode other than 0 is reported as it stands. On 0, the file name is built and task
     * creation moves to a background thread.
     */
    private void handleDownloadUrl(int rtnCode, int resolution, String downloadurl) {

        Logger.logDebug(TAG, "rtnCode=" + rtnCode + ",resolution=" + resolution + ",downloadurl=" + downloadurl);
        CommonUtils.dismissProgressDialog(progressDialog);
        if (rtnCode == 0) {
            // For example, fileName "My Video" with resolution 2 becomes "My Video_1080P.rmf", and
            // then "My_Video_1080P.rmf" after the replace. Any resolution other than 2 gets
            // "_720P.rmf".
            String name = resolution == 2 ? (fileName + "_1080P.rmf") : (fileName + "_720P.rmf");
            name = name.replace(" ", "_");
            createDownloadTask(downloadurl, name);
        } else {
            sendResult(rtnCode);
        }
    }

    /**
     * 创建下载任务
     *
     * @param url
     */
    private void createDownloadTask(final String url, final String fileName) {
        // Runs on its own thread because the HEAD request in getRemoteFileSize blocks; results
        // still reach the caller through the Handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                long t0 = System.nanoTime();
                long fileSize = getRemoteFileSize(url);
                long t1 = System.nanoTime() - t0;
                Logger.logDebug(TAG, "create Real Download filesize:" + fileSize + " t1:" + t1);
                // The space check runs before the size check. A size of 0, meaning unknown, is
                // reported as 10005 only if the space check passes.
                if (!StorageUtil.hasEnoughSpace(fileSize, 1.0F)) {
                    sendResult(10001);
                } else if (fileSize <= 0) {
                    sendResult(10005);
                } else {
                    VideoDownloadTask mDownloadInfo = (VideoDownloadTask) DownloadEngine.getInstance().getTask(String.valueOf(albumId));
                    Logger.logDebug(TAG, "startDownload createRealDownload has download task：" + mDownloadInfo);
                    // The album is checked again because a task may have been created since
                    // startDownload looked. In that case the result is 10003 and no duplicate task
                    // is made.
                    if (mDownloadInfo != null) {
                        sendResult(10003);
                    } else {
                        mDownloadInfo = new VideoDownloadTask();
                        mDownloadInfo.url = url;
                        mDownloadInfo.albumId = albumId;
                        mDownloadInfo.mode = mode;
                        mDownloadInfo.subtitles = subtitles;
                        mDownloadInfo.videoId = videoId;
                        mDownloadInfo.fileSize = fileSize;
                        mDownloadInfo.fileName = fileName;
                        mDownloadInfo.poster = poster;
                        mDownloadInfo.downloadType = 3;
                        File f = new File(StorageUtil.getDownloadDir());
                        if (!f.exists()) {
                            f.mkdirs();
                        }
                        String savePath = f.getAbsolutePath();
                        String fileUrl = savePath + File.separator + mDownloadInfo.fileName;
                        // The canonical-path check keeps a name containing ".." or separators from
                        // resolving outside the download directory; such a name is reported as
                        // 10004.
                        if (!isInsideDir(f, new File(fileUrl))) {
                            sendResult(10004);
                            return;
                        }
                        // Removes any leftover file at the target path before the engine creates
                        // the task.
                        InstallManager.deleteFile(fileUrl);
                        mDownloadInfo.path = savePath;
                        // The engine's return value is passed unchanged as the result code.
                        int ret = DownloadEngine.getInstance().createTask(mDownloadInfo);
                        sendResult(ret);
                    }
                }
            }
        }).start();
    }

    /**
     * Compares canonical paths with a trailing separator on the base. For example, base "/data/dl"
     * becomes "/data/dl/", so "/data/dl2/x" is rejected while "/data/dl/x" passes. If either path
     * cannot be resolved, the file is treated as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Sends a HEAD request and returns Content-Length only for status 200. Any other status, or
     * any exception, leaves the size at 0.
     */
    private long getRemoteFileSize(String url) {
        long filesize = 0;
        HttpClient client = null;
        HttpHead headReq = null;
        HttpResponse responseHead;
        try {
            client = new DefaultHttpClient();
            headReq = new HttpHead(url);
            responseHead = client.execute(headReq);
            int nStatusCode = responseHead.getStatusLine().getStatusCode();
            Logger.logDebug(TAG, " Last-statusCode = " + nStatusCode);
            Logger.logError(TAG, "ImageDownload execute  statusCode = " + nStatusCode);
            if (nStatusCode == HttpURLConnection.HTTP_OK) {
                Header firstHeader = responseHead.getFirstHeader("Content-Length");
                Logger.logDebug(TAG, "firstHeader     firstHeadername=" + firstHeader.getName() + "   firstHeadervalue=" + firstHeader.getValue());
                // A missing header makes firstHeader null, and a non-numeric value makes
                // Long.valueOf throw. Both end in the catch and return 0.
                filesize = Long.valueOf(firstHeader.getValue());

            }
        } catch (Exception e) {
            if (headReq != null) {
                headReq.abort();
            }
            e.printStackTrace();
        } finally {
            // Each call creates its own DefaultHttpClient, and its connection manager is shut down
            // here.
            client.getConnectionManager().shutdown();
        }
        return filesize;
    }


    /**
     * Every outcome of this class ends here. The dialog is dismissed first, then one message goes
     * to the caller's Handler, which may be reached from a worker thread or from an HTTP callback.
     */
    private void sendResult(int result) {
        CommonUtils.dismissProgressDialog(progressDialog);
        Message msg = mHandler.obtainMessage();
        msg.what = ApkDownloadMgr.RET_CREATE_DOWNLOAD_MSG;
        msg.arg1 = result;
        msg.sendToTarget();
    }

    @Override
    public void onGetOrder(int result) {
        Logger.logDebug(TAG, "onGetOrder rtn = " + result);
        if (result == 0) {// Get new order success
            requestPlayUrls();
        } else {
            sendResult(result);
        }
    }

    /**
     * Returns false when the device is on mobile data and the mobile_download preference is off.
     * In that case, confirming the dialog calls startDownload directly, skipping the login check.
     */
    private boolean checkMobileDownloadAllowed(Context context) {
        boolean result = false;
        boolean enabled = AppPrefs.getInstance(context).getBoolean("mobile_download", false);
        if (CommonUtils.isMobileConnected(activity) && !enabled) {
            CommonUtils.showMobileNetworkDialog(activity, false, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    startDownload();
                }
            });
        } else {
            result = true;
        }
        return result;
    }

    private void startLoginActivity() {
        Context context = activity != null ? activity : StoreApplication.instance; // no activity on the Unity path
        Intent lgIntent = new Intent(context, LoginActivity.class);
        // Starting an Activity from a non-Activity Context requires FLAG_ACTIVITY_NEW_TASK.
        if (activity == null) lgIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(lgIntent);
    }

}
