/*
 * Singleton facade over DownloadEngine for the launcher's app, video and photo downloads, plus its
 * installed-app, local-video, play-record and gallery data. Its constructor registers an SD-card
 * unmount listener that pauses tasks stored on the card, and an engine listener that reacts to
 * finished tasks. On a finished task that listener installs APKs when no callback is set, posts a
 * notification, adds downloaded photos to the gallery and reports to the callback. Most public
 * methods convert engine tasks and records to JSON with Gson, or parse JSON into new tasks and
 * records. Create methods hand work to per-type download managers along with mHandler, which
 * passes creation errors back to the callback on the main thread.
 */
package com.gartalia.vrlauncher.manager;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.NotificationCompat;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.gartalia.common.util.Logger;
import com.gartalia.common.util.PackageUtil;
import com.gartalia.common.util.StorageUtil;
import com.gartalia.game.profile.GameConfigManager;
import com.gartalia.sweedee.downloadinterface.DownloadEngine;
import com.gartalia.sweedee.installbackup.InstalledAppManager;
import com.gartalia.sweedee.installbackup.InstalledAppManager.InstalledApp;
import com.gartalia.sweedee.model.AppDownloadInfo;
import com.gartalia.sweedee.model.DownloadInfo;
import com.gartalia.sweedee.model.VideoDownloadTask;
import com.gartalia.sweedee.model.WorkDownloadInfo;
import com.gartalia.user.member.task.UserManager;
import com.gartalia.vrlauncher.AppContext;
import com.gartalia.vrlauncher.MainActivity;
import com.gartalia.vrlauncher.StoreApplication;
import com.gartalia.vrlauncher.helper.GalleryRecordHelper;
import com.gartalia.vrlauncher.record.PlayRecordUtil;
import com.gartalia.vrlauncher.datadao.GalleryRecord;
import com.gartalia.vrlauncher.datadao.PlayRecord;
import com.gartalia.vrlauncher.model.PhotoItemInfo;
import com.gartalia.vrlauncher.model.VOPrice;
import com.gartalia.vrlauncher.moduleInfo.AppInfoObject;
import com.gartalia.vrlauncher.moduleInfo.DownloadInfoObject;
import com.gartalia.vrlauncher.moduleInfo.VideoObject;
import com.gartalia.vrlauncher.services.NotificationInstallService;
import com.gartalia.vrlauncher.util.AppActionLauncher;
import com.gartalia.vrlauncher.util.AppPrefs;
import com.valrador.vrstore.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ApkDownloadMgr {

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static ApkDownloadMgr instance;
    protected static final String TAG = ApkDownloadMgr.class.getSimpleName();

    protected Gson mGson ;

    /**
     * Results of launchApp: LAUNCHER_OK after launching, LAUNCHER_RUNNING when the package already
     * owns the top task, and LAUNCHER_NOT_INSTALL when the package is missing.
     */
    public final static int LAUNCHER_OK = 0;
    public final static int LAUNCHER_UNKNOWN = 1;
    public final static int LAUNCHER_RUNNING = 2;
    public final static int LAUNCHER_NOT_INSTALL = 3;
    public final static int LAUNCHER_UPGRADE_CONTROLLER = 4;
    protected Context mContext;
    private  DownloadEngine mDownloadEngine;
    /**
     * While this is null, a finished APK download is installed right away by the engine listener;
     * once it is set, that path installs nothing.
     */
    private DownloadCallback mDwnCallbackListener;
    String cVer = "";

    /**
     * The per-type download managers send this message to mHandler when a task cannot be created,
     * with the error code in arg1.
     */
    public static final int RET_CREATE_DOWNLOAD_MSG = 10000;

    private AppPrefs mPrefs;
    ActivityManager mActivityManager;

    private SdUnmountReceiver mSdUnmountReceiver;

    // 创建下载任务出错时，将错误码回调给监听者
    private Handler mHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case RET_CREATE_DOWNLOAD_MSG:
                    if(mDwnCallbackListener != null){
                        mDwnCallbackListener.onDownloadErrorCallback(msg.arg1);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public interface DownloadCallback {
        void onDownloadErrorCallback(int error);

        void onDownloadFinished(String packageName, int type);
    }

    /**
     * AppContext.context must already be set before the first call, because init reads system
     * services from it.
     */
    public static ApkDownloadMgr getInstance() {
        if (instance == null) {
            instance = new ApkDownloadMgr();
        }
        return instance;
    }

    private ApkDownloadMgr(){
        init();
    }

    private void init(){
        mContext = AppContext.context;
        mPrefs = AppPrefs.getInstance(mContext);
        mGson = new Gson();
        mActivityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // Called only so that the game config singleton exists; the result is not kept.
        GameConfigManager.getInstance();
        mDownloadEngine = DownloadEngine.getInstance();

        mSdUnmountReceiver = new SdUnmountReceiver(StoreApplication.application);
        mSdUnmountReceiver.register(new SdUnmountReceiver.UnmountListener() {
            @Override
            public void onUnmounted(String path) {
                //当卸载sdcard时，暂停保存在sdcard上的任务
                List<DownloadInfo> list = mDownloadEngine.getTaskList();
                // A task counts as stored on the SD card when its path contains external_sd; such
                // tasks are paused, and their records stay in the engine.
                Logger.logDebug(TAG,"unmount sdcard 删除下载任务 list:" + list.size());
                for (DownloadInfo downloadInfo : list){
                    if (!TextUtils.isEmpty(downloadInfo.path) && downloadInfo.path.contains("external_sd")){
                        mDownloadEngine.pauseTask(downloadInfo.downloadId);
                    }
                }
            }
        });


        mDownloadEngine.addListener(new DownloadEngine.DownloadListener(){

            @Override
            public void onTaskListChanged(List<DownloadInfo> taskList) {
            }

            // Only state 3 is acted on; every other state change is only logged.
            @Override
            public void onTaskStateChanged(int downloadId, int state, String msg, String path) {
                Logger.logDebug(TAG,"onDownloadStateChanged info:" + msg + "  path:" + path);

                // 3: 下载完成
                if(state == 3){
                    // The listener receives just the id, so the full task is looked up; a task
                    // that is already gone ends the handling here.
                    DownloadInfo info = DownloadEngine.getInstance().getTaskById(downloadId);
                    if (info == null) {
                        Logger.logDebug(TAG, "task exception mDownloadInfo null;" + msg + "  path:" + path);
                        return;
                    }

                    Logger.logDebug(TAG, "installApk info path：" + info.path + ",  downloadType:" + info.downloadType + "  listener:" + mDwnCallbackListener + " task_state:" + state);
                    if (info.isNormalType()) {
                        AppDownloadInfo normalDownloadInfo = (AppDownloadInfo) info;
                        if(mDwnCallbackListener == null){
                            InstallManager.getInstance().installApk(normalDownloadInfo);
                        }
                        // Notifying is on by default when the preference has never been written.
                        boolean isNotify = mPrefs.getBoolean("is_notify_install_after_download", true);
                        if(isNotify){
                            ApkDownloadMgr.getInstance().sendNotification(normalDownloadInfo.downloadId, normalDownloadInfo.fileName);
                        }
                    }

                    if (info instanceof WorkDownloadInfo) { // a downloaded photo joins the local gallery
                        GalleryRecordHelper.addRecord((WorkDownloadInfo) info, PhotoItemInfo.IMAGE_SOURCE_TYPE_ONLINE);
                    }

                    // The callback gets the bean key and type for every finished task, not only
                    // for APKs.
                    if(mDwnCallbackListener != null){
                        mDwnCallbackListener.onDownloadFinished(info.getBeanKey(), info.downloadType);
                    }

                }
            }
        });
    }

    /**
     * The download id is used both as the notification id and as the PendingIntent request code,
     * so each download gets its own notification and intent. FLAG_UPDATE_CURRENT refreshes the
     * extras when the same id is posted again, and clearNotification(downloadId) later removes it.
     * The title drops the last .apk, so game.apk becomes game, while a name that starts with .apk
     * is kept whole because pos must be above 0.
     */
    public void sendNotification(int downloadId, String name) {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(AppContext.context);
        mBuilder.setSmallIcon(R.drawable.ic_notify_download);
        Intent intent = new Intent(AppContext.context, NotificationInstallService.class);
        intent.putExtra("", downloadId);
        PendingIntent pendingIntent = PendingIntent.getService(AppContext.context, downloadId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        mBuilder.setContentIntent(pendingIntent);
        mBuilder.setLargeIcon(BitmapFactory.decodeResource(AppContext.context.getResources(), R.drawable.ic_notify_download));

        int pos = name.lastIndexOf(".apk");
        String titleName = name;
        if(pos > 0)titleName = name.substring(0,pos);
        mBuilder.setContentTitle("" + titleName + "》已下载完成");
        mBuilder.setContentText("快去安装吧！");
        NotificationManager manager = (NotificationManager) AppContext.context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = mBuilder.build();
        if (Build.VERSION.SDK_INT >= 26) { // from API 26 a notification shows only in a channel
            // Creating a channel whose id already exists adds no second channel; the compat
            // notification is then rebuilt so that it carries the channel id.
            manager.createNotificationChannel(new NotificationChannel("download", AppContext.context.getString(R.string.download_channel), NotificationManager.IMPORTANCE_DEFAULT));
            notification = Notification.Builder.recoverBuilder(AppContext.context, notification).setChannelId("download").build();
        }
        manager.notify(downloadId, notification);
    }

    /**
     * Removes the notification for that id and stops the install service, which may have been
     * started from it.
     */
    public void clearNotification(int downloadId) {
        NotificationManager notificationManager = (NotificationManager) AppContext.context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(downloadId);
        Intent intent = new Intent(AppContext.context, NotificationInstallService.class);
        AppContext.context.stopService(intent);
    }

    /**
     * Nulling the receiver makes a second call a no-op.
     */
    public void deInit(){
        if(mSdUnmountReceiver!=null){
            mSdUnmountReceiver.unregister();
            mSdUnmountReceiver = null;
        }
    }

    /**
     * 获取后台服务端的任务列表
     *
     *
     * @return json
     */
    public String getDownloadList(boolean isWaitingTaskOnly){
        // Returns an empty string when the engine has no tasks or an exception is thrown; when
        // every task has fileValid false, the result is the JSON array [].
        String list = "";
        try {
            List<DownloadInfoObject> exportList = new ArrayList<DownloadInfoObject>();
            List<DownloadInfo> downloadList = mDownloadEngine.getTaskList();
            if(downloadList!=null && downloadList.size()!=0){
                Iterator<DownloadInfo> iterator = downloadList.iterator();
                while (iterator.hasNext()) {
                    DownloadInfo aInfo = iterator.next();
                    // Tasks whose file is no longer valid are left out of the export.
                    if(aInfo.fileValid){
                        DownloadInfoObject downloadInfoObject = copyDownloadInfoData(aInfo);
                        exportList.add(downloadInfoObject);
                    }
                }
                list = mGson.toJson(exportList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 获取指定beanKey的下载任务信息
     *
     *
     * @return json
     */
    public String getDownloadInfo(final String beanKey){
        // Only the first task with a matching bean key is used. The method returns null when there
        // is no match or the match has an invalid file, and a null beanKey throws
        // NullPointerException.
        Logger.logDebug(TAG, " getDownloadInfo beankey:" + beanKey);
        String info = null;
        List<DownloadInfo> downloadList = mDownloadEngine.getTaskList();
        if(downloadList != null && downloadList.size() != 0){
            for (DownloadInfo downloadInfo : downloadList){
                if (beanKey.equals(downloadInfo.getBeanKey())){
                    if (!downloadInfo.fileValid){
                        return null;
                    }
                    DownloadInfoObject downloadInfoObject = copyDownloadInfoData(downloadInfo);
                    info = mGson.toJson(downloadInfoObject);
                    break;
                }
            }
        }
        return info;
    }

    /**
     * Flattens an engine task into the object the UI reads; mUserData keeps the task's full JSON
     * beside the copied fields.
     */
    private DownloadInfoObject copyDownloadInfoData(DownloadInfo downloadInfo) {
        DownloadInfoObject downloadInfoObject = new DownloadInfoObject();
        downloadInfoObject.downloadId = downloadInfo.downloadId;
        downloadInfoObject.mUserData = downloadInfo.toJson();
        downloadInfoObject.mTitle = downloadInfo.fileName;
        // replace strips every occurrence and not just a suffix, so my.apk.zip becomes my.
        downloadInfoObject.mTitle = downloadInfoObject.mTitle.replace(".apk", "");
        downloadInfoObject.mTitle = downloadInfoObject.mTitle.replace("", "");
        downloadInfoObject.mTitle = downloadInfoObject.mTitle.replace(".zip", "");
        // A time of 0 becomes an empty string; any other value becomes its decimal text.
        downloadInfoObject.starttime = downloadInfo.startTime == 0?"":downloadInfo.startTime+"";
        downloadInfoObject.finishtime = downloadInfo.finishTime == 0?"":downloadInfo.finishTime+"";
        downloadInfoObject.mPath = downloadInfo.path;
        downloadInfoObject.mFileSize = downloadInfo.fileSize;
        downloadInfoObject.downloadUrl = downloadInfo.url;

        downloadInfoObject.downloadType = downloadInfo.downloadType;
        downloadInfoObject.downloadSpeed = downloadInfo.downloadSpeed;
        downloadInfoObject.state = downloadInfo.state;
        downloadInfoObject.errorCode = downloadInfo.errorCode;
        downloadInfoObject.progress = downloadInfo.getProgress();
        return downloadInfoObject;
    }

    /**
     * 置顶下载，暂停其他下载和等待的任务
     *
     *
     * @param taskId
     *
     */
    public void startDownloadTaskFirst(int taskId){
        List<DownloadInfo> list = mDownloadEngine.getTaskList();

        List<Integer> runningTasks = new ArrayList<Integer>();
        String logMessage = ""+list.size()+"\n";
        for (DownloadInfo downloadInfo : list){
            if(downloadInfo.isWaiting()){
                pauseDownloadTask(downloadInfo.downloadId);
            }
            if(downloadInfo.isIdle()){
                logMessage += "runningtask add:" + downloadInfo.fileName + " key: " + downloadInfo.getBeanKey() + ",  state" + downloadInfo.state + "\n";
                runningTasks.add(downloadInfo.downloadId);
                if(downloadInfo.downloadId != taskId){
                    logMessage += "pause:" + downloadInfo.fileName + ",  state" + downloadInfo.state +"\n";
                    pauseDownloadTask(downloadInfo.downloadId);
                }
            }
        }

        logMessage += "restartDownloadTaskFirst------------------------------------\n";
        runningTasks.add(0, taskId);
        for (int id : runningTasks) {
            logMessage += "resume:" + id + "\n";
            resumeDownloadTask(id);
        }

        Logger.logDebug(TAG, logMessage);
    }

    /**
     * Returns 3 when the task's file is invalid (its record is then deleted) or when the SD card
     * is still short of space, 2 when internal storage is still short, and 1 when a finished APK
     * is sent to install; otherwise it returns the engine's own result.
     */
    public int resumeDownloadTask(int taskId){
        Logger.logDebug(TAG, " resumeDownloadTask taskid:" + taskId);
        DownloadInfo downloadInfo = mDownloadEngine.getTaskById(taskId);
        if(downloadInfo == null){
            // not in the task list (deleted, or not loaded yet): the engine answers for the id
            return mDownloadEngine.resumeTask(taskId);
        }
        if(!downloadInfo.fileValid){
            mDownloadEngine.deleteTaskRecord(taskId, false);
            return 3;
        }

        // 4: 出错, 112: 空间不足
        if(downloadInfo.state == 4 && downloadInfo.errorCode == 112){
            boolean inSdcard = downloadInfo.path.contains("external_sd");

            if(!StorageUtil.hasEnoughSpace(downloadInfo.fileSize, 1.0F, inSdcard)){
                return inSdcard ? 3 : 2;
            }
        }

        // A finished APK is installed instead of being downloaded again.
        if(downloadInfo.isNormalType() && downloadInfo.state == 3){
            InstallManager.getInstance().installApk((AppDownloadInfo) downloadInfo);
            return 1;
        }

        return mDownloadEngine.resumeTask(taskId);
    }

    public void pauseDownloadTask(int taskId){
        Logger.logDebug(TAG, " pauseDownloadTask taskid:" + taskId);
        mDownloadEngine.pauseTask(taskId);
    }

    public void deleteDownloadTask(int taskId){
        Logger.logDebug(TAG, " deleteDownloadTask taskid:" + taskId);
        mDownloadEngine.deleteTaskRecord(taskId, true);
    }

    /**
     * Always returns 0. Creation errors arrive later through mHandler, and malformed JSON throws
     * Gson's parse exception to the caller.
     */
    public int createAppTask(String json){
        Logger.logDebug(TAG, "createAppTask args:" + json);
        AppInfoObject app = mGson.fromJson(json, AppInfoObject.class);
        new AppDownloadManager(MainActivity.Instance).startDownload(app, mHandler, false);
        return 0;
    }

    /**
     * Returns -2 when the price JSON is empty or cannot be parsed, and 0 otherwise; the video JSON
     * is passed on unparsed.
     */
    public int createVideoTask(String priceObjctJson, String json){
        Logger.logDebug(TAG, "createAppTask args:" + json + ",priceObjctJson=" + priceObjctJson);
        final Gson gson = new Gson();
        VOPrice price = null;
        try {
            if(TextUtils.isEmpty(priceObjctJson))
                return -2;
            price = gson.fromJson(priceObjctJson, VOPrice.class);
        }catch (Exception e){
            return -2;
        }

        new VideoDownloadManager().createVideoTask(price, json, mHandler);
        return 0;
    }


    /**
     * Always returns 0; failures are reported only through mHandler.
     */
    public int createPhotoTask(String json){
        Logger.logDebug(TAG, "createPhotoTask args:" + json);
        new PhotoDownloadManager().createTask(json, mHandler);
        return 0;
    }

    public void replaceDownloadUrl(String oldUrl, String newUrl){
        // TODO update the task
        Logger.logDebug(TAG, "replaceDownloadUrl not implements yet");
    }

    public static int getInstallState(String packageName, int versionCode) {
        return InstallManager.getUpdateStatusForVersion(packageName, versionCode);
    }

    /**
     * Returns an empty string when nothing is installed. An app whose package lookup fails is
     * skipped, so if every lookup fails the result is [].
     */
    public static String getInstallApps() {
        ArrayList<InstalledApp> installedApps = InstalledAppManager.getInstance().getInstalledApps();
        if(installedApps.size()==0)return "";
        PackageManager pm = StoreApplication.application.getPackageManager();
        List<AppInfoObject> list = new ArrayList<>();
        for (InstalledApp backupApp : installedApps) {
            PackageInfo packageInfo = null;
            try {
                packageInfo = pm.getPackageInfo(backupApp.packageName, 0);
                AppInfoObject info = new AppInfoObject();
                info.title = packageInfo.applicationInfo.loadLabel(pm).toString();
                info.packagename = packageInfo.packageName;
                info.versionname = packageInfo.versionName;
                info.versionCode = packageInfo.versionCode;

                info.appId = backupApp.appId;
                info.type = backupApp.type;
                list.add(info);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return new Gson().toJson(list);
    }

    /**
     * The foreground check comes first, so an app already on top is not started again even when it
     * is installed.
     */
    public int launchApp(String packagename, String actionName, boolean mobile_regist) {
        if(getRunningApkName().equals(packagename))return LAUNCHER_RUNNING;
        if(!PackageUtil.isPackageInstalled(mContext, packagename))return LAUNCHER_NOT_INSTALL;
        Logger.logDebug(TAG, "launchApp packageName=" + packagename);
        AppActionLauncher.launch(mContext, packagename, 0, 0);
        return LAUNCHER_OK;
    }

    /**
     * Uses the package of the top activity in the first running task; when that list is empty, it
     * falls back to the name of the first running process.
     */
    private String getRunningApkName(){
        List<ActivityManager.RunningTaskInfo> runningTasks = mActivityManager.getRunningTasks(100);
        if(runningTasks.isEmpty()){
            List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfos = mActivityManager.getRunningAppProcesses();
            return runningAppProcessInfos.get(0).processName;
        }else{
            return runningTasks.get(0).topActivity.getPackageName();
        }
    }

    /**
     * The video is dropped from LocalVideoManager only when the file was really deleted, so a
     * missing or locked file leaves its entry in place.
     */
    public void deleteVideoObject(String videoPath) {
        File file = new File(videoPath);
        if(file.delete()){
            LocalVideoManager.getInstance().removeVideo(videoPath);
        }
    }

    /**
     * Builds the list from two sources. Paused special-type tasks whose file still exists come
     * first, and scanned videos follow, each added only when its path is not already listed. A
     * scanned file that is also a paused task therefore appears once, with the task's mode and
     * album id.
     */
    public String getLocalVideoList() {
        List<VideoObject> list = new ArrayList<>();
        List<DownloadInfo>  downloadList =  DownloadEngine.getInstance().getTaskList();
        for (DownloadInfo info : downloadList){
            Logger.logDebug(TAG, "getLocalVideoList info path：" + info.path + ",  mFileName:" + info.fileName + " task_state:" + info.getState());

            if(info.isSpecialType() && info.isPaused()){
                VideoDownloadTask task = (VideoDownloadTask)info;
                File file = new File(task.path+File.separator+ task.fileName);
                VideoObject videoObject = new VideoObject();
                Logger.logDebug(TAG, "file="+file.getPath()+",exit="+file.exists());
                if(file.exists()){
                    videoObject.videoPath = file.getPath();
                    videoObject.mode = task.mode;
                    videoObject.albumnId = task.albumId+"";
                    videoObject.postUrl = "";
                    videoObject.vName = file.getName();
                    videoObject.vType = 0;
                    list.add(videoObject);
                }
            }
        }
        for (VideoObject scanned : LocalVideoManager.getInstance().getVideoList()) { // files the scan found
            boolean listed = false;
            // Every listed entry is compared, so the cost grows as tasks times scanned files.
            for (VideoObject v : list) listed |= v.videoPath.equals(scanned.videoPath);
            if (!listed) list.add(scanned);
        }
        Logger.logDebug(TAG, "getLocalVideoList="+mGson.toJson(list));
        return mGson.toJson(list);
    }

    public long getUserId(){
        return UserManager.getInstance().getUserId();
    }

    /**
     * Always returns 0; the record is saved as parsed, without checks.
     */
    public int insertOrReplaceHistory(String json){
        PlayRecord history = mGson.fromJson(json, PlayRecord.class);
        PlayRecordUtil.saveRecord(history);
        return 0;
    }

    public String getPosterImage(String key){
        return LocalVideoManager.getLocalImagePath(key);
    }

    public String getPlayRecord(String key){
        PlayRecord playRecord = PlayRecordUtil.getRecordByKey(key);
        // An empty string means no record for that key.
        if(playRecord==null)return "";
        return mGson.toJson(playRecord);
    }

    /**
     * Matches only paused tasks of download type 3 whose directory plus separator plus file name
     * equals videoPath. Returns null for an empty path or when nothing matches.
     */
    private VideoDownloadTask getTaskInfoByPath(String videoPath, List<DownloadInfo>  downloadList){
        for (DownloadInfo info : downloadList){
            if(info.downloadType == 3){
                if(info.isPaused() && !TextUtils.isEmpty(videoPath) && videoPath.equals((info.path+File.separator+ info.fileName))){
                    return (VideoDownloadTask)info;
                }
            }
        }
        return null;
    }

    public String getLocalGallery(){
        ArrayList<GalleryRecord> list = GalleryRecordHelper.loadRecords(true);
        String json = new Gson().toJson(list);
        Logger.logDebug(TAG, "gallery data:" + json);
        return json;
    }

    /**
     * Returns 2 when the JSON parses to null; otherwise returns the result of
     * GalleryRecordHelper.updateRecord.
     */
    public int updateLocalPhoto(String json){
        int result = 0;
        GalleryRecord record = mGson.fromJson(json, GalleryRecord.class);
        if(record!=null){
            result = GalleryRecordHelper.updateRecord(record);
        }else{
            result=2;
            Logger.logDebug(TAG, "update local photo failed for argument error. get: " + json);
        }
        return result;
    }

    /**
     * Passing null restores automatic installing of finished APKs in the engine listener.
     */
    public void setDwnCallbackListener(DownloadCallback dwnCallbackListener) {
        this.mDwnCallbackListener = dwnCallbackListener;
    }

}
