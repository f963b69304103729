/*
 * Base model for a download task. The TaskInfo constructor copies the task's columns, then lets
 * the subclass parse its own extra fields from the task's userdata JSON, and finally checks
 * whether a file on disk still backs the recorded progress. Subclasses supply fromJson, toJson and
 * the bean key, while state and downloadType are plain ints read through the predicate methods.
 */
package com.gartalia.sweedee.model;

import com.gartalia.common.util.StorageUtil;

import java.io.File;
import java.io.Serializable;

public abstract class DownloadInfo implements Serializable {

    protected String userData = null;

    public int downloadId;
    public String fileName;
    public String path;
    public String url;
    public long downloadedSize;
    public long fileSize;
    public boolean checked;
    public boolean fileValid = true;
    public int startTime;
    public int finishTime;

    public int downloadType;

    public long downloadSpeed;

    /**
     * Defaults to 2, which isDownloading reports as true; the predicates below map 0 to idle, 1
     * waiting, 2 downloading, 3 paused and 4 finished.
     */
    public int state = 2;

    public int errorCode;

    public DownloadInfo() {

    }

    public DownloadInfo(TaskInfo task) {
        this.downloadId = task.mTaskId;
        this.state = task.mTaskState;
        this.fileName = task.mFileName;
        this.path = task.mPath;
        this.url = task.mUrl;
        this.downloadedSize = task.downloadedSize;
        this.fileSize = task.mFileSize;
        this.errorCode = task.error_code;
        this.startTime = task.startTime;
        this.finishTime = task.finishedtime;
        this.downloadType = task.downloadType;
        this.downloadSpeed = task.mDownloadSpeed;
        this.userData = task.userdata;
        // Runs inside the superclass constructor, before subclass field initializers, so a
        // subclass field given an initializer would overwrite what fromJson sets here.
        fromJson(task.userdata);
        this.fileValid = checkFileValid();
    }

    /**
     * Valid means nothing was downloaded yet, or the file or a sibling with a .rf suffix exists.
     * Off internal storage, any path containing external_sd is reported invalid without touching
     * the disk.
     */
    private boolean checkFileValid() {
        boolean result = false;
        // only check internal mount if storage is on internal mount.
        boolean checkinternal = StorageUtil.isInternalStorage();
        // getFilePath returns null when path is null: no file can exist then.
        String filepath = getFilePath();
        if (filepath == null) {
            // With no path there is no file, so only a record with zero or negative progress
            // counts as valid.
            return downloadedSize <= 0;
        }
        if (checkinternal) {
            if (downloadedSize <= 0 || new File(filepath + ".rf").exists()
                    || new File(filepath).exists()) {
                result = true;
            } else {
                return false;
            }
        } else {
            // if is on other mount we should not check the internal mount.
            if (!filepath.contains("external_sd")) {
                if (downloadedSize <= 0 || new File(filepath + ".rf").exists()
                        || new File(filepath).exists()) {
                    result = true;
                }
            } else {
                return false;
            }
        }
        return result;
    }

    public boolean isPaused() {
        return state == 3;
    }

    public boolean isFinished() {
        return state == 4;
    }

    public boolean isWaiting() {
        return state == 1;
    }

    public boolean isIdle() {
        return state == 0;
    }

    public boolean isDownloading() {
        return state == 2;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    public boolean isSpecialType() {
        return downloadType == 3;
    }

    public boolean isNormalType() {
        return downloadType == 2
                || downloadType == 1;
    }

    public int getProgress() {
        if (fileSize == 0) {
            return 0;
        }
        // The multiplication stays in long before dividing, so 50 of 200 bytes gives 5000 / 200 =
        // 25.
        return (int) (getDownloadedSize() * 100 / fileSize);
    }

    public long getDownloadedSize() {
        return downloadedSize;
    }

    public abstract void fromJson(String jsonObject);

    public abstract String getBeanKey();

    public abstract String toJson();

    /**
     * Joins path and fileName with exactly one separator: /sdcard/dl/ and a.apk give
     * /sdcard/dl/a.apk, and so does /sdcard/dl. Returns null when path is null, whatever fileName
     * holds.
     */
    public String getFilePath() {
        String result = null;
        if (path != null) {
            if (path.endsWith(File.separator)) {
                result = path + fileName;
            } else {
                result = path + File.separator + fileName;
            }
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();

        builder.append("DownloadInfo [downloadId=");
        builder.append(downloadId);
        builder.append(", mTitle=");
        builder.append(fileName);
        builder.append(", state=");
        builder.append(state);
        builder.append(", getBeanKey()=");
        builder.append(getBeanKey());
        builder.append("]");
        return builder.toString();
    }

}
