/*
 * Holds how a gallery is opened: a launchType, which the three GALLERY_LAUNCH_FROM constants
 * number 0 to 2, plus either a PhotoItemInfo or a picture index with an optional link.
 */
package com.gartalia.vrlauncher.model;

import java.io.Serializable;

public class GalleryStartParams implements Serializable {


    public static final int GALLERY_LAUNCH_FROM_LOCAL = 0;
    public static final int GALLERY_LAUNCH_FROM_ONLINE = 1;
    public static final int GALLERY_LAUNCH_FROM_SEARCH = 2;
    /**
     * launchType and picIndex start at -1 and link starts as an empty string, so any field that a
     * constructor leaves unset keeps that value.
     */
    public int launchType = -1;
    public int picIndex = -1;
    public PhotoItemInfo photoItemInfo;
    public String link = "";

    /**
     * Forces picIndex to -1, so only photoItemInfo identifies the picture, and link stays empty.
     */
    public GalleryStartParams(int launchType, PhotoItemInfo photoItemInfo) {
        this.launchType = launchType;
        this.picIndex = -1;
        this.photoItemInfo = photoItemInfo;

    }

    public GalleryStartParams(int launchType, int picIndex) {
        this.launchType = launchType;
        this.picIndex = picIndex;
    }

    public GalleryStartParams(int launchType, int picIndex, String link) {
        this.launchType = launchType;
        this.picIndex = picIndex;
        this.link = link;
    }

}
