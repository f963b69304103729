/*
 * Wraps the download back end in one process-wide engine. Public calls forward to the box field,
 * while a dedicated HandlerThread runs setup, task reloads and a periodic progress poll. The
 * in-memory task map is keyed by each task's getBeanKey, shared between that thread and callers,
 * and guarded by the instance lock. Listener callbacks are always posted to the main looper, and
 * the listener list is only touched there. Construction posts initialisation, which in turn queues
 * the first full reload, so listeners see the task list only after setup has run.
 */
package com.gartalia.sweedee.downloadinterface;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.gartalia.common.util.Logger;
import com.gartalia.common.util.StorageUtil;
import com.gartalia.sweedee.model.AppDownloadInfo;
import com.gartalia.sweedee.model.DownloadInfo;
import com.gartalia.sweedee.model.TaskInfo;
import com.gartalia.sweedee.model.VideoDownloadTask;
import com.gartalia.sweedee.model.WorkDownloadInfo;
import com.gartalia.vrlauncher.StoreApplication;
import com.gartalia.vrlauncher.util.AppPrefs;
import com.gartalia.vrlauncher.util.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 下载引擎的JNI封装
 */
public class DownloadEngine {

    String tag = DownloadEngine.class.getSimpleName();
    private final int maxTaskCount = 100;
    /**
     * Holds the last state the engine accepted, not the last one requested.
     */
    private boolean speedLimited = false;// 是否限速
    private AppPrefs settings;

    // 下载路径
    public final static String DEFAULT_DOWNLOAD_PATH = StorageUtil.getFilePath("download");

    private static DownloadEngine instance = null;

    /**
     * Handler on the private work thread; every message code it handles runs there in arrival
     * order.
     */
    private Handler workHandler = null;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Read and changed only inside runnables posted to mainHandler, so it needs no lock.
     */
    private List<DownloadListener> listeners = new ArrayList<>();
    /**
     * Replaced wholesale by reloadTasks, and read or changed by other methods only while holding
     * this instance's lock.
     */
    private HashMap<String, DownloadInfo> tasks = new HashMap<>();

    /**
     * createTask copies its current value, narrowed to int, into a newly created task's
     * downloadId.
     */
    public long mTaskId;
    private String fileName;

    /**
     * Lazily builds the single instance under the class lock, so the work thread and its init job
     * are started at most once.
     */
    public static synchronized DownloadEngine getInstance() {
        if (instance == null) {
            instance = new DownloadEngine();
        }
        return instance;
    }

    private DownloadEngine() {
        HandlerThread workThread = new HandlerThread("DownloadEngine_HandlerThread");
        workThread.start();

        workHandler = new Handler(workThread.getLooper()) {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 10001:
                        // Dropping any pending poll first keeps at most one 10001 in the queue. An
                        // immediate request sent by a state change or deletion replaces the
                        // scheduled one, and the chain then restarts 2 seconds later.
                        removeMessages(10001);
                        updateTaskProgress();
                        workHandler.sendEmptyMessageDelayed(10001, 2000L);
                        break;
                    case 10000:
                        // Collapses any reload requests already queued into this single run.
                        removeMessages(10000);
                        reloadTasks();
                        break;
                    case 100:
                        // Message 100 carries the two ints packed by jniCall_switchThread.
                        Bundle bundle = msg.getData();
                        int callBack = bundle.getInt("callBack");
                        int userData = bundle.getInt("userData");
                        sendMessageHandler(callBack, userData);
                        break;
                    default:
                        break;
                }
            }
        };

        // The posted job runs on the work thread after the constructor returns, before any later
        // work-thread messages.
        initEngine(this);
    }

    private void initEngine(final DownloadEngine engine) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                long start = System.currentTimeMillis();
                // 优先初始化下载模块
                Context context = StoreApplication.appContext;
                String platFormId = StorageUtil.getPlatformId();
                String appVersion = StorageUtil.getAppVersion();
                String imei = null;
                try { // API 29+ refuses the device id to ordinary apps
                    imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                } catch (SecurityException e) {
                    Logger.logWarn(tag, "no device id: " + e);
                }
                // A missing id, or one refused with SecurityException, becomes the placeholder
                // empty_imei, so initEtm never gets null or an empty string here.
                imei = TextUtils.isEmpty(imei) ? "empty_imei" : imei;
                String userToken = StorageUtil.getString("rtm");


                DisplayMetrics metrics = StorageUtil.getDisplayMetrics();
                settings = AppPrefs.getInstance();
                int ret = initEtm(engine, userToken, platFormId, 11300001, 39, appVersion, imei,
                        metrics.widthPixels, metrics.heightPixels);
                // Path and concurrency are pushed only while int_download_first is false or unset;
                // downloadNum defaults to 1 concurrent task when it was never saved.
                if (!settings.getBoolean("int_download_first", false)) {
                    setDownloadPath(DEFAULT_DOWNLOAD_PATH);
                    int downloadNum = settings.getInt("downloadNum", 1);
                    setMaxDownloadTasks(downloadNum);
                }

                // Starts unlimited: the flag is reset and -1 is passed, the same value
                // setSpeedLimit(false) sends.
                speedLimited = false;
                setDownloadLimitSpeed(-1);

                setNetType(524288);

                // 加载所有的任务列表
                workHandler.sendEmptyMessage(10000);

            }
        });

    }

    /**
     * Adds on the main thread, where the list is iterated, skipping null and listeners already
     * present.
     */
    public void addListener(final DownloadListener listener) {

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!listeners.contains(listener)) {
                    if (listener != null) {
                        listeners.add(listener);
                    }
                }
            }
        });
    }

    public void removeListener(final DownloadListener listener) {

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listeners.contains(listener)) {
                    listeners.remove(listener);
                }
            }
        });
    }

    // 切换到工作线程 (非UI线程)
    public void jniCall_switchThread(int callBack, int userData) {
        // Hands the pair to the work thread as message 100, or does nothing if the handler is not
        // set.
        if (workHandler != null) {
            Message msg = workHandler.obtainMessage(100);
            Bundle bundle = new Bundle();
            bundle.putInt("callBack", callBack);
            bundle.putInt("userData", userData);
            msg.setData(bundle);
            msg.sendToTarget();
        }
    }

    private static void sendMessageHandler(int callBack, int userData) {} // the Java engine never switches threads

    // 切换到UI线程
    @SuppressWarnings("UnusedParameters")
    public int jniCall_taskStateChanged(final int taskId, final int taskState, final int fail_code,
                                         final String file_name, final String file_path) {
        Logger.logDebug(tag,"jniCall_taskStateChanged task_id = " + taskId +
                " task_state = " + taskState + " fail_code = " + fail_code + " file_name = " + file_name + "file_path = " + file_path);

        // The task's fields are updated on the caller's thread; only the lookup holds the lock. An
        // unknown id still triggers the poll and the listener callback.
        DownloadInfo downloadInfo = getTaskById(taskId);
        if (downloadInfo != null){
            downloadInfo.setState(taskState);
            downloadInfo.errorCode = fail_code;
            downloadInfo.fileName = file_name;
            downloadInfo.path = file_path;
        }
        // Requests an immediate progress poll, so the list reflects the new state without waiting
        // for the 2-second tick.
        workHandler.sendEmptyMessage(10001);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener aListener : listeners) {
                    aListener.onTaskStateChanged(taskId, taskState, file_name, file_path);
                }
            }
        });
        return 0;
    }


    /**
     * 初始化下载模块
     *
     * @param engine 控制器类
     * @param userSessionKey 用户session
     * @param platform_id 平台id
     * @param imei 手机IMEI或序列号
     */
    private int initEtm(DownloadEngine engine, String userSessionKey, String platform_id, int platform_pid, int app_pid, String t_versionName,
                               String imei, int width, int height) { return box.initEtm(engine, userSessionKey, platform_id, platform_pid, app_pid, t_versionName, imei, width, height); }

    /**
     * 设置下载任务存储路径
     * @param path 存储路径
     */
    public int setDownloadPath(String path) { return box.setDownloadPath(path); }

    /**
     * 设置最大的同时下载任务数
     */
    public int setMaxDownloadTasks(int count) { return box.setMaxDownloadTasks(count); }

    // 按URL创建下载任务
    public int createTaskByUrl(String url, String path, String fileName, long fileSize, int downloadType, String jsonStr) { return box.createTaskByUrl(url, path, fileName, fileSize, downloadType, jsonStr); }

    // 获取本地所有任务列表
    private TaskInfo[] getAllLocalTasks() { return box.getAllLocalTasks(); }

    // 获取本地任务信息
    public TaskInfo getTaskInfoByTaskId(int taskId) { return box.getTaskInfoByTaskId(taskId); }

    /**
     * 暂停任务
     */
    public int pauseTask(int taskId) { return box.pauseTask(taskId); }

    /**
     * 恢复任务
     */
    public int resumeTask(int taskId) { return box.resumeTask(taskId); }

    /**
     * 删除任务
     */
    private int deleteTask(int taskId, boolean deleteFile) { return box.deleteTask(taskId, deleteFile); }

    public int setNetType(int netType) { return box.setNetType(netType); }

    private int setDownloadLimitSpeed(int speed) { return box.setDownloadLimitSpeed(speed); }

    /**
     * 设置限制网络速度
     */
    public void setSpeedLimit(boolean limitSpeed) {
        // A request that matches the last applied state returns early without calling the engine.
        if (limitSpeed == speedLimited){
            Logger.logWarn(tag,"limitSpeed return");
            return;
        }

        int ret = 0;
        int limitedSpeed = -1;
        if (limitSpeed){
            limitedSpeed = 512;
        }
        ret = setDownloadLimitSpeed(limitedSpeed);
        // For example, setSpeedLimit(true) while unlimited passes 512. If that call returns
        // non-zero, speedLimited stays false, so the same request is retried next time instead of
        // being skipped.
        if (ret == 0) {
            speedLimited = limitSpeed;
        }
        Logger.logDebug(tag,"limitSpeed isLimit = " + limitSpeed +
                " limitedSpeed = " + speedLimited + " ret = " + ret + " speed = " + limitedSpeed);
    }

    // 创建后台任务
    public int createTask(DownloadInfo taskInfo) {
        int rtn = createTaskByUrl(taskInfo.url, taskInfo.path, taskInfo.fileName,
                taskInfo.fileSize,
                taskInfo.downloadType, taskInfo.toJson());
        Logger.logDebug(tag,"createTask ret=" + rtn + ",mTaskId=" + mTaskId + ",mTaskInfo=" + taskInfo.fileName);
        // Only a zero return records the task; any other code stores nothing and is returned to
        // the caller.
        if (0 == rtn){
            synchronized (this){
                taskInfo.downloadId = (int) mTaskId;
                tasks.put(taskInfo.getBeanKey(), taskInfo);
            }
        }
        return rtn;
    }

    // 删除后台任务
    public void deleteTaskRecord(int task_id, boolean removeFile) {
        int rtn = deleteTask(task_id, removeFile);
        Logger.logDebug(tag,"doDeleteTask rtn=" + rtn + ",task_id=" + task_id);
        // Besides 0, return code 102434 also drops the local record; the poll is requested either
        // way.
        if( rtn == 0 || rtn == 102434 ){
            synchronized (this) {
                DownloadInfo taskInfo = getTaskById(task_id);
                if (null != taskInfo)
                    tasks.remove(taskInfo.getBeanKey());
            }
        }

        workHandler.sendEmptyMessage(10001);
    }

    /**
     * Rebuilds the whole map from the engine's stored task list and swaps it in under the lock, so
     * readers never see a half-filled map.
     */
    private void reloadTasks(){
        HashMap<String, DownloadInfo> map = new HashMap<>();
        TaskInfo[] taskInfos = getAllLocalTasks();
        TaskInfo taskInfo;
        if (taskInfos != null && taskInfos.length > 0) {
            for (int i = 0; i < taskInfos.length; i++) {
                taskInfo = taskInfos[i];

                // 状态为1的任务从引擎刷新进度
                if (taskInfo.mTaskState == 1) {
                    TaskInfo target = getTaskInfoByTaskId(taskInfo.mTaskId);
                    if (target != null) {
                        taskInfo.downloadedSize = target.downloadedSize;
                        taskInfo.mFileSize = target.mFileSize;
                        taskInfo.mTaskState = target.mTaskState;
                        taskInfo.mDownloadSpeed = target.mDownloadSpeed;
                    }
                }

                DownloadInfo downloadInfo;
                // Video is checked first, so a video task with downloadType 4 still becomes a
                // VideoDownloadTask.
                if (taskInfo.isVideo()) {
                    downloadInfo = new VideoDownloadTask(taskInfo);
                } else if (taskInfo.downloadType == 4) {
                    downloadInfo = new WorkDownloadInfo(taskInfo);
                } else {
                    downloadInfo = new AppDownloadInfo(taskInfo);
                }

                // Tasks with the same getBeanKey replace one another, so the last one reported
                // wins.
                map.put(downloadInfo.getBeanKey(), downloadInfo);
            }
        }

        synchronized (this){
            tasks = map;
        }

        // Listeners get a copy made under the lock, so later map changes do not alter what they
        // iterate.
        final List<DownloadInfo> list = getTaskList();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener aListener : listeners) {
                    aListener.onTaskListChanged(list);
                }
            }
        });
    }

    private void updateTaskProgress(){
        synchronized (this) {
            for (DownloadInfo task : tasks.values()){
                // Only tasks reporting isWaiting get fresh size and speed. Unlike in reloadTasks,
                // the state itself is not copied here.
                if (task.isWaiting()) {
                    TaskInfo target = getTaskInfoByTaskId(task.downloadId);
                    if (target != null) {
                        task.downloadedSize = target.downloadedSize;
                        task.fileSize = target.mFileSize;
                        task.downloadSpeed = target.mDownloadSpeed;
                    }
                }
            }
        }

        final List<DownloadInfo> list = getTaskList();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener aListener : listeners) {
                    aListener.onTaskListChanged(list);
                }
            }
        });
    }

    /**
     * Returns a new list on each call, so callers may change it without touching the map, though
     * the DownloadInfo objects themselves are shared.
     */
    public List<DownloadInfo> getTaskList() {
        List<DownloadInfo> list = null;
        synchronized (this){
            list = new ArrayList<>();
            list.addAll(tasks.values());
        }
        return list;
    }

    /**
     * Reads the map under the lock, as getTaskList does.
     */
    public synchronized DownloadInfo getTask(String key){
        return tasks.get(key);
    }

    /**
     * Linear scan over all tasks that returns the first match, or null when no task has that
     * downloadId.
     */
    public synchronized DownloadInfo getTaskById(int taskId){
        DownloadInfo target = null;
        for (DownloadInfo task : tasks.values()) {
            if (task.downloadId == taskId) {
                target = task;
                break;
            }
        }
        return target;
    }

    /**
     * True as soon as one task reports isWaiting or isIdle; false for an empty map.
     */
    public synchronized boolean hasActiveTasks(){
        boolean active = false;
        for (DownloadInfo task : tasks.values()) {
            if (task.isWaiting() || task.isIdle()) {
                active = true;
                break;
            }
        }
        return active;
    }

    /**
     * Resumes at once when the network check returns true; otherwise the listener passed in
     * resumes the task when its dialog button is clicked.
     */
    public void confirmResumeTask(Context mContext, final int taskId) {
        if (CommonUtils.checkNetworkForDownload(mContext, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                resumeTask(taskId);
            }
        })) {
            resumeTask(taskId);
        }
    }


    /**
     * 监听回调
     */
    public interface DownloadListener {
        /**
         * Both callbacks are invoked on the main thread.
         */
        void onTaskStateChanged(int task_id, int task_state, String file_name, String file_path);
        void onTaskListChanged(List<DownloadInfo> taskInfos);
    }

    // The native library is absent: its Java stand-in (stubs/app) does the work of the methods above.
    private final BoxDownloadEngine box = new BoxDownloadEngine(this);

}
