package com.gartalia.sweedee.model;

/**
 * One task as the download engine reports it (filled by the engine, read by DownloadInfo).
 */
public class TaskInfo {
    public int mTaskId;
    public int mTaskState;
    public String mFileName;
    public String mPath;
    public String mUrl;
    public long downloadedSize;
    public long mFileSize;
    public int error_code;
    public int startTime;
    public int finishedtime;
    public int downloadType;
    public long mDownloadSpeed;
    public String userdata;

    /**
     * Type 3 marks a video download, the kind VideoDownloadTask handles.
     */
    public boolean isVideo() {
        return downloadType == 3;
    }
}
