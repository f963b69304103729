/*
 * Plain mutable record of one download's id, title, file path, size, URL, timing strings, speed,
 * state, error code and progress; unlike the other records here it is not Serializable.
 */
package com.gartalia.vrlauncher.moduleInfo;

public class DownloadInfoObject {
    public int downloadId;
    public String mUserData;
    public String mTitle;
    public String starttime;
    public String finishtime;
    public String mPath;
    public long mFileSize;
    public String downloadUrl;
    public int downloadType;
    public long downloadSpeed;//下载速度
    public int state;
    public int errorCode;//如果下载失败下载失败的错误码
    public int progress;// 当前下载进度


    @Override
    public String toString() {
        // Prints every field, so one log line shows a download's full state.
        return "DownloadInfoObject [downloadId=" + downloadId + ", mUserData=" + mUserData + ", mTitle=" + mTitle
                + ", starttime=" + starttime + ", finishtime=" + finishtime + ", mPath=" + mPath + ", mFileSize="
                + mFileSize + ", downloadUrl=" + downloadUrl + ", downloadType=" + downloadType + ", downloadSpeed="
                + downloadSpeed + ", state=" + state + ", errorCode=" + errorCode + ", progress=" + progress + "]";
    }


}
