package com.gartalia.vrlauncher.model;

import java.io.Serializable;
import java.util.List;

/**
 * Search result: one list per kind of hit, each key missing when there is none.
 */
public class VOSearch implements Serializable {
    private static final long serialVersionUID = 1L;

    public AlbumList ALBUM;
    public AlbumList LIGHTALBUM;
    public AppPageInfo GAME;
    public AppPageInfo APP;
    public GalleryRecommendList MODEL;

    public static class AlbumList implements Serializable {
        private static final long serialVersionUID = 1L;
        public List<CmsVedioBaseInfo> list;
    }
}
