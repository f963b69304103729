package com.gartalia.vrlauncher.model;

import java.util.ArrayList;

/**
 * A video album (or a single "light" video) as the catalogue and search send it; the field names
 * are the JSON keys. id is the album id the detail screen opens, videoId the video to play.
 */
public class CmsVedioBaseInfo implements CmsItemable {

    private static final long serialVersionUID = 1L;

    public int id;
    public int albumId;
    public int videoId;
    public String title;
    public String description;
    public String score;
    public String highlight;
    public int mode;
    public int duration;
    public boolean light;
    public ArrayList<String> directors;
    public ArrayList<String> actors;
    public ArrayList<String> genres;
    public String releaseDate;
    public ArrayList<CmsVedioDetailInfo.Vedio> films;

    @Override
    public int getId() {
        return id;
    }

    @Override
    public int getVideoId() {
        return videoId;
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
        return 0;
    }

    @Override
    public int getInstallCount() {
        return 0;
    }

    @Override
    public String getHighlight() {
        return highlight;
    }

    @Override
    public int getDuration() {
        return duration;
    }

    @Override
    public int getMode() {
        return mode;
    }
}
