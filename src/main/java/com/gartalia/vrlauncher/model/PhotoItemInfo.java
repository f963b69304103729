/*
 * Picture entry that implements CmsItemable and exposes id, title, description, fileSize,
 * highlight and mode through the interface. The three IMAGE_SOURCE_TYPE constants number local,
 * online and cloud sources 1 to 3.
 */
package com.gartalia.vrlauncher.model;

import java.util.ArrayList;

public class PhotoItemInfo implements CmsItemable {

    public static final int IMAGE_SOURCE_TYPE_LOCAL = 1;

    public static final int IMAGE_SOURCE_TYPE_ONLINE = 2;

    public static final int IMAGE_SOURCE_TYPE_CLOUD = 3;

    public int id;
    public String title;
    public int authorId;
    public String description;
    public String type;
    public int mode;
    public long fileSize;
    public String url;
    public String authorName;
    public int likeCount;

    public ArrayList<String> tags;

    public String highlight;

    @Override
    public int getId() {
        return id;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getScore() {
        // Always returns the fixed string "7.0" and never a stored value.
        return "7.0";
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
        // Returns -1 rather than 0 for the install count.
        return -1;
    }

    @Override
    public String getHighlight() {
        return highlight;
    }

    @Override
    public int getVideoId() {
        // Throws RuntimeException, as getDuration also does, so code that walks mixed CmsItemable
        // lists must not call either getter on a photo.
        throw new RuntimeException("getVideoId not support in PhotoItemInfo");
    }

    @Override
    public int getDuration() {
        throw new RuntimeException("getDuration not support in PhotoItemInfo");
    }

    @Override
    public int getMode() {
        return mode;
    }
}
