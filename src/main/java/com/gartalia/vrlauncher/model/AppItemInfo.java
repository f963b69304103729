package com.gartalia.vrlauncher.model;

import com.gartalia.sweedee.model.AppDownloadInfo;

import java.io.Serializable;
import java.util.List;

/**
 * A game or app of the catalogue, as the server sends it (the field names are the JSON keys).
 * mDownloadInfo and installState are the screen's own state and never come from the server.
 */
public class AppItemInfo implements CmsItemable {

    private static final long serialVersionUID = 1L;

    public int id;
    public String appId;
    public String appKey;
    public String packageName;
    public String title;
    public String description;
    public String score;
    public String highlight;
    public List<AppGenre> genres;
    public long fileSize;
    public int installationTimes;
    public int versionCode;
    public String versionName;
    public int type;
    public int packageType;
    public String displayMode;

    public transient AppDownloadInfo mDownloadInfo;
    public transient int installState;

    public static class AppGenre implements Serializable {
        private static final long serialVersionUID = 1L;
        public String title;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public int getVideoId() {
        return 0;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getScore() {
        return score == null ? "" : score;
    }

    @Override
    public String getMessage() {
        return description;
    }

    @Override
    public long getSize() {
        return fileSize;
    }

    @Override
    public int getInstallCount() {
        return installationTimes;
    }

    @Override
    public String getHighlight() {
        return highlight;
    }

    @Override
    public int getDuration() {
        return 0;
    }

    @Override
    public int getMode() {
        return 0;
    }

    @Override
    public String toString() {
        return "AppItemInfo{appKey=" + appKey + ", appId=" + appId + ", packageName=" + packageName
                + ", title=" + title + ", versionCode=" + versionCode + "}";
    }
}
