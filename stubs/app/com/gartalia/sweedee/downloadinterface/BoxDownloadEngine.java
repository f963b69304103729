package com.gartalia.sweedee.downloadinterface;

import com.gartalia.sweedee.model.TaskInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Stands in for the native download engine libbox_download_android.so, which is absent.
 * A Java engine behind DownloadEngine's former native methods: it downloads over HTTP, resuming
 * with Range requests, writes "&lt;file&gt;.rf" while partial and leaves "&lt;file&gt;" when done, runs at
 * most the set number of tasks at once, honours pause/resume/delete and the speed limit (KB/s,
 * -1 = none), keeps its task list in "&lt;download path&gt;/.box_tasks" across restarts, and calls
 * DownloadEngine.jniCall_taskStateChanged on every state change
 * (0 queued, 1 running, 2 paused, 3 finished, 4 failed; fail code 112 = no space).
 */
class BoxDownloadEngine {
    static final int ERR_NO_SPACE = 112, ERR_IO = 1, ERR_BAD_ARG = 2, ERR_NO_TASK = 102434;

    private static class Task {
        final TaskInfo info = new TaskInfo();
        int gen; // bumped by pause/delete: a worker of an older generation stops
        Thread worker;
        HttpURLConnection conn;
    }

    private static final ThreadFactory DAEMON = new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "BoxDownload");
            t.setDaemon(true);
            return t;
        }
    };

    private final DownloadEngine engine;
    private final Map<Integer, Task> tasks = new LinkedHashMap<>();
    private final ExecutorService callbacks = Executors.newSingleThreadExecutor(DAEMON);
    private File store;
    private int nextId = 1;
    private int maxTasks = 1;
    private volatile int limitKBps = -1;

    BoxDownloadEngine(DownloadEngine engine) {
        this.engine = engine;
    }

    int initEtm(DownloadEngine engine, String userSessionKey, String platformId, int platformPid, int appPid,
                String versionName, String imei, int width, int height) {
        return 0;
    }

    synchronized int setDownloadPath(String path) {
        if (path == null) return ERR_BAD_ARG;
        new File(path).mkdirs();
        store = new File(path, ".box_tasks");
        load();
        return 0;
    }

    synchronized int setMaxDownloadTasks(int count) {
        maxTasks = Math.max(1, count);
        schedule();
        return 0;
    }

    int setDownloadLimitSpeed(int speed) {
        limitKBps = speed;
        return 0;
    }

    int setNetType(int netType) {
        return 0;
    }

    int createTaskByUrl(String url, String path, String fileName, long fileSize, int downloadType, String userdata) {
        if (url == null || url.isEmpty() || path == null || fileName == null || fileName.isEmpty()) return ERR_BAD_ARG;
        new File(path).mkdirs();
        synchronized (this) {
            Task t = new Task();
            TaskInfo i = t.info;
            i.mTaskId = nextId++;
            i.mUrl = url;
            i.mPath = path;
            i.mFileName = fileName;
            i.mFileSize = fileSize;
            i.downloadType = downloadType;
            i.userdata = userdata;
            i.startTime = (int) (System.currentTimeMillis() / 1000);
            tasks.put(i.mTaskId, t);
            engine.mTaskId = i.mTaskId;
            changed(t, 0, 0, true);
            schedule();
        }
        return 0;
    }

    synchronized TaskInfo[] getAllLocalTasks() {
        List<TaskInfo> list = new ArrayList<>();
        for (Task t : tasks.values()) list.add(copy(t.info));
        return list.toArray(new TaskInfo[0]);
    }

    synchronized TaskInfo getTaskInfoByTaskId(int taskId) {
        Task t = tasks.get(taskId);
        return t == null ? null : copy(t.info);
    }

    synchronized int pauseTask(int taskId) {
        Task t = tasks.get(taskId);
        if (t == null) return ERR_NO_TASK;
        if (t.info.mTaskState == 0 || t.info.mTaskState == 1) {
            stop(t);
            changed(t, 2, 0, false);
            schedule();
        }
        return 0;
    }

    synchronized int resumeTask(int taskId) {
        Task t = tasks.get(taskId);
        if (t == null) return ERR_NO_TASK;
        if (t.info.mTaskState == 2 || t.info.mTaskState == 4) {
            changed(t, 0, 0, false);
            schedule();
        }
        return 0;
    }

    synchronized int deleteTask(int taskId, boolean deleteFile) {
        Task t = tasks.remove(taskId);
        if (t == null) return ERR_NO_TASK;
        stop(t);
        if (deleteFile) {
            new File(t.info.mPath, t.info.mFileName).delete();
            new File(t.info.mPath, t.info.mFileName + ".rf").delete();
        }
        save();
        schedule();
        return 0;
    }

    private void stop(Task t) {
        t.gen++;
        t.info.mDownloadSpeed = 0;
        if (t.conn != null) t.conn.disconnect();
    }

    /** Starts queued tasks while fewer than maxTasks run. Called with the lock held. */
    private void schedule() {
        int running = 0;
        for (Task t : tasks.values()) if (t.info.mTaskState == 1) running++;
        for (final Task t : tasks.values()) {
            if (running >= maxTasks) break;
            if (t.info.mTaskState != 0 || t.worker != null) continue;
            running++;
            final int gen = t.gen;
            t.worker = DAEMON.newThread(new Runnable() {
                @Override
                public void run() {
                    download(t, gen);
                }
            });
            changed(t, 1, 0, false);
            t.worker.start();
        }
    }

    /** Sets a state, stores the list, and reports the change in order on the callback thread. */
    private void changed(Task t, final int state, final int failCode, final boolean fresh) {
        final TaskInfo i = t.info;
        i.mTaskState = state;
        i.error_code = failCode;
        if (state != 1) i.mDownloadSpeed = 0;
        save();
        final int id = i.mTaskId;
        final String name = i.mFileName, dir = i.mPath;
        callbacks.execute(new Runnable() {
            @Override
            public void run() {
                // A new task is reported once DownloadEngine.createTask has put it in its map.
                for (int n = 0; fresh && n < 400 && !registered(id); n++) {
                    try {
                        Thread.sleep(5);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                engine.jniCall_taskStateChanged(id, state, failCode, name, dir);
            }
        });
    }

    private boolean registered(int id) {
        synchronized (engine) {
            return engine.getTaskById(id) != null;
        }
    }

    private void download(Task t, int gen) {
        TaskInfo i = t.info;
        File part = new File(i.mPath, i.mFileName + ".rf");
        int err = 0;
        try {
            long have = part.exists() ? part.length() : 0;
            HttpURLConnection c = (HttpURLConnection) new URL(i.mUrl).openConnection();
            synchronized (this) {
                if (t.gen != gen) return;
                t.conn = c;
            }
            c.setConnectTimeout(10000);
            c.setReadTimeout(20000);
            if (have > 0) c.setRequestProperty("Range", "bytes=" + have + "-");
            int code = c.getResponseCode();
            if (code == 200) {
                have = 0;
            } else if (code != 206) {
                err = code;
                return;
            }
            long length = c.getContentLengthLong();
            synchronized (this) {
                if (length > 0) i.mFileSize = have + length;
                i.downloadedSize = have;
            }
            if (length > 0 && new File(i.mPath).getUsableSpace() < length) {
                err = ERR_NO_SPACE;
                return;
            }
            try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(part, have > 0)) {
                byte[] buf = new byte[16 * 1024];
                long windowStart = System.currentTimeMillis(), windowBytes = 0;
                int n;
                while (t.gen == gen && (n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    windowBytes += n;
                    synchronized (this) {
                        i.downloadedSize += n;
                    }
                    long elapsed = System.currentTimeMillis() - windowStart;
                    int limit = limitKBps;
                    if (limit > 0 && windowBytes >= limit * 1024L && elapsed < 1000) {
                        Thread.sleep(1000 - elapsed);
                        elapsed = 1000;
                    }
                    if (elapsed >= 1000) {
                        i.mDownloadSpeed = windowBytes * 1000 / elapsed;
                        windowStart = System.currentTimeMillis();
                        windowBytes = 0;
                    }
                }
            }
            if (t.gen == gen && !part.renameTo(new File(i.mPath, i.mFileName))) err = ERR_IO;
        } catch (IOException e) {
            String m = String.valueOf(e.getMessage());
            err = m.contains("ENOSPC") || m.contains("No space") ? ERR_NO_SPACE : ERR_IO;
        } catch (InterruptedException e) {
            err = ERR_IO;
        } finally {
            finish(t, gen, err);
        }
    }

    private synchronized void finish(Task t, int gen, int err) {
        if (t.worker == Thread.currentThread()) {
            t.worker = null;
            t.conn = null;
        }
        if (t.gen == gen && tasks.containsKey(t.info.mTaskId)) {
            if (err == 0) {
                t.info.downloadedSize = new File(t.info.mPath, t.info.mFileName).length();
                t.info.mFileSize = t.info.downloadedSize;
                t.info.finishedtime = (int) (System.currentTimeMillis() / 1000);
            }
            changed(t, err == 0 ? 3 : 4, err, false);
        }
        schedule();
    }

    private static TaskInfo copy(TaskInfo s) {
        TaskInfo i = new TaskInfo();
        i.mTaskId = s.mTaskId;
        i.mTaskState = s.mTaskState;
        i.mFileName = s.mFileName;
        i.mPath = s.mPath;
        i.mUrl = s.mUrl;
        i.downloadedSize = s.downloadedSize;
        i.mFileSize = s.mFileSize;
        i.error_code = s.error_code;
        i.startTime = s.startTime;
        i.finishedtime = s.finishedtime;
        i.downloadType = s.downloadType;
        i.mDownloadSpeed = s.mDownloadSpeed;
        i.userdata = s.userdata;
        return i;
    }

    /** Reads the stored list; a task that was queued or running comes back paused. */
    private void load() {
        if (store.exists()) try {
            JSONArray a = new JSONArray(new String(java.nio.file.Files.readAllBytes(store.toPath()), "UTF-8"));
            for (int k = 0; k < a.length(); k++) {
                JSONObject o = a.getJSONObject(k);
                int id = o.getInt("id");
                nextId = Math.max(nextId, id + 1);
                if (tasks.containsKey(id)) continue;
                Task t = new Task();
                TaskInfo i = t.info;
                i.mTaskId = id;
                i.mTaskState = o.getInt("state");
                if (i.mTaskState == 0 || i.mTaskState == 1) i.mTaskState = 2;
                i.mFileName = o.getString("fileName");
                i.mPath = o.getString("path");
                i.mUrl = o.getString("url");
                i.mFileSize = o.getLong("fileSize");
                i.error_code = o.getInt("error");
                i.startTime = o.getInt("start");
                i.finishedtime = o.getInt("finish");
                i.downloadType = o.getInt("type");
                i.userdata = o.isNull("userdata") ? null : o.getString("userdata");
                File part = new File(i.mPath, i.mFileName + ".rf"), done = new File(i.mPath, i.mFileName);
                i.downloadedSize = i.mTaskState == 3 ? done.length() : part.length();
                tasks.put(id, t);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        save();
    }

    private void save() {
        if (store == null) return;
        try {
            JSONArray a = new JSONArray();
            for (Iterator<Task> it = tasks.values().iterator(); it.hasNext(); ) {
                TaskInfo i = it.next().info;
                a.put(new JSONObject().put("id", i.mTaskId).put("state", i.mTaskState).put("fileName", i.mFileName)
                        .put("path", i.mPath).put("url", i.mUrl).put("fileSize", i.mFileSize).put("error", i.error_code)
                        .put("start", i.startTime).put("finish", i.finishedtime).put("type", i.downloadType)
                        .put("userdata", i.userdata == null ? JSONObject.NULL : i.userdata));
            }
            File tmp = new File(store.getPath() + ".tmp");
            try (OutputStream out = new FileOutputStream(tmp)) {
                out.write(a.toString().getBytes("UTF-8"));
            }
            tmp.renameTo(store);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
