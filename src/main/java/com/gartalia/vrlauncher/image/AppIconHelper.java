package com.gartalia.vrlauncher.image;

import android.graphics.drawable.Drawable;

import com.gartalia.vrlauncher.StoreApplication;
import com.gartalia.vrlauncher.model.AppItemInfo;
import com.gartalia.vrlauncher.model.CmsItemable;
import com.gartalia.vrlauncher.model.PhotoItemInfo;

/**
 * Image URLs on the image host, in the scheme of LocalVideoManager.getAlbumImageUrl:
 * public/image/{albums|apps|photos}/{id}/zh/img.png?ratio=&width=&height=.
 */
public class AppIconHelper {

    public static final String IMAGE_HOST = "http://images.example/";

    public static class ThumbnailSize {
        private final int width;
        private final int height;

        public ThumbnailSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    /**
     * Example: url("apps", 7, "icon", 200, 200) gives IMAGE_HOST +
     * "public/image/apps/7/zh/img.png?ratio=icon&width=200&height=200".
     */
    private static String url(String kind, int id, String ratio, int width, int height) {
        return IMAGE_HOST + "public/image/" + kind + "/" + id + "/zh/img.png?ratio=" + ratio + "&width=" + width
                + "&height=" + height;
    }

    private static String kind(CmsItemable item) {
        // PhotoItemInfo is tested before AppItemInfo; any other CmsItemable is treated as an
        // album.
        return item instanceof PhotoItemInfo ? "photos" : item instanceof AppItemInfo ? "apps" : "albums";
    }

    public static String getIconUrl(AppItemInfo info) {
        return url("apps", info.id, "icon", 200, 200);
    }

    public static String getAppIconUrl(AppItemInfo info) {
        return getIconUrl(info);
    }

    /** Vertical poster (tile). */
    public static String getTileImageUrl(CmsItemable item) {
        return url(kind(item), item.getId(), "tile", 300, 420);
    }

    public static String getHorizontalImageUrl(CmsItemable item) {
        return url(kind(item), item.getId(), "list", 500, 271);
    }

    public static String getLogoUrl(CmsItemable item) {
        return getHorizontalImageUrl(item);
    }

    public static String getHorizontalPosterUrl(CmsItemable item) {
        return getHorizontalImageUrl(item);
    }

    public static String getVerticalPosterUrl(CmsItemable item) {
        return getTileImageUrl(item);
    }

    public static String getPosterUrl(PhotoItemInfo info) {
        return getPosterUrl(info.id);
    }

    /** A photo's large poster. */
    public static String getPosterUrl(int photoId) {
        return url("photos", photoId, "poster", 1000, 500);
    }

    public static String getPhotoUrl(PhotoItemInfo info) {
        return getHorizontalImageUrl(info);
    }

    /** A path relative to the image host made absolute; absolute URLs stay as they are. */
    public static String getImageUrl(String path) {
        // Null and empty paths are returned unchanged; a path containing "://" already has a
        // scheme.
        if (path == null || path.length() == 0 || path.contains("://")) {
            return path;
        }
        // IMAGE_HOST ends in a slash, so "a/b.png" and "/a/b.png" both give IMAGE_HOST +
        // "a/b.png".
        return IMAGE_HOST + (path.startsWith("/") ? path.substring(1) : path);
    }

    /** The size of the placeholder a thumbnail replaces (the list size when it has none). */
    public static ThumbnailSize getThumbnailSize(int resId) {
        // An unknown id throws, and a drawable without an intrinsic size (-1, for example a color)
        // has no size to use; both fall back to 500x271, the list image size.
        try {
            Drawable d = StoreApplication.appContext.getResources().getDrawable(resId);
            if (d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
                return new ThumbnailSize(d.getIntrinsicWidth(), d.getIntrinsicHeight());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ThumbnailSize(500, 271);
    }
}
