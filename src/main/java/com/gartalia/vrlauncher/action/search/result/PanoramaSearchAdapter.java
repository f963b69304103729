/*
 * Turns a search result into rows holding only panorama content. clearData keeps the panorama
 * items of the ALBUM, LIGHTALBUM and MODEL lists. buildPanoramaItems appends them to the inherited
 * items and viewTypes maps at position itemCount. Header rows get type 0 and every content row,
 * video or photo, gets type 6.
 */
package com.gartalia.vrlauncher.action.search.result;

import android.content.Context;

import com.gartalia.vrlauncher.model.CmsVedioBaseInfo;
import com.gartalia.vrlauncher.model.PhotoItemInfo;
import com.gartalia.vrlauncher.model.StereoMode;
import com.gartalia.vrlauncher.model.VOSearch;
import com.valrador.vrstore.R;

import java.util.ArrayList;

public class PanoramaSearchAdapter extends SearchResultAdapter {
    public PanoramaSearchAdapter(Context context) {
        super(context);
    }

    @Override
    public void clearData(VOSearch data, String keyword) {
        // Called first so the rows below are appended after the superclass has handled the new
        // search. data must be non-null, as its lists are read directly.
        super.clearData(data, keyword);
        ArrayList<CmsVedioBaseInfo> panoramaAlbums = null;
        ArrayList<CmsVedioBaseInfo> panoramaLightAlbums = null;
        ArrayList<PhotoItemInfo> panoramaModels = null;
        if (data.ALBUM != null && data.ALBUM.list.size() > 0) {
            panoramaAlbums = new ArrayList<>();
            for (int i = 0, size = data.ALBUM.list.size(); i < size; i++) {
                CmsVedioBaseInfo item = data.ALBUM.list.get(i);
                if (StereoMode.isPanorama(item.getMode())) {
                    panoramaAlbums.add(item);
                }
            }
        }
        if (data.LIGHTALBUM != null && data.LIGHTALBUM.list.size() > 0) {
            panoramaLightAlbums = new ArrayList<>();
            for (int i = 0, size = data.LIGHTALBUM.list.size(); i < size; i++) {
                CmsVedioBaseInfo item = data.LIGHTALBUM.list.get(i);
                if (StereoMode.isPanorama(item.getMode())) {
                    panoramaLightAlbums.add(item);
                }
            }
        }
        // The MODEL list is filtered too, its PhotoItemInfo entries kept by the same panorama
        // check used for the videos.
        if (data.MODEL != null && data.MODEL.list.size() > 0) {
            panoramaModels = new ArrayList<>();
            for (int i = 0, size = data.MODEL.list.size(); i < size; i++) {
                PhotoItemInfo item = data.MODEL.list.get(i);
                if (StereoMode.isPanorama(item.getMode())) {
                    panoramaModels.add(item);
                }
            }
        }
        this.keyword = keyword;
        buildPanoramaItems(panoramaAlbums, panoramaLightAlbums, panoramaModels);
    }

    /**
     * Albums and light albums share one movie header: it is written before the albums, or before
     * the light albums when no panorama album exists. Example: zero albums, two light albums and
     * one model give the header at 0, light rows at 1 and 2, the gallery header at 3 and the model
     * at 4.
     */
    private void buildPanoramaItems(ArrayList<CmsVedioBaseInfo> panoramaAlbums, ArrayList<CmsVedioBaseInfo> panoramaLightAlbums, ArrayList<PhotoItemInfo> panoramaModels) {


        if (panoramaAlbums != null && panoramaAlbums.size() > 0) {
            int size = panoramaAlbums.size();
            viewTypes.put(itemCount, 0);
            items.put(itemCount++, context.getString(R.string.search_rec_type_movie));
            for (int i = 0; i < size; i++) {
                CmsVedioBaseInfo cmsVedioBaseInfo = panoramaAlbums.get(i);
                viewTypes.put(itemCount, 6);
                items.put(itemCount++, cmsVedioBaseInfo);
            }
        }
        if (panoramaLightAlbums != null && panoramaLightAlbums.size() > 0) {
            int size = panoramaLightAlbums.size();
            // The video header is added here when no album came before the light ones.
            if (panoramaAlbums == null || panoramaAlbums.size() == 0) {
                viewTypes.put(itemCount, 0);
                items.put(itemCount++, context.getString(R.string.search_rec_type_movie));
            }
            for (int i = 0; i < size; i++) {
                CmsVedioBaseInfo cmsVedioBaseInfo = panoramaLightAlbums.get(i);
                viewTypes.put(itemCount, 6);
                items.put(itemCount++, cmsVedioBaseInfo);
            }
        }
        // Photo rows get the same type 6 as video rows, so only the stored object, PhotoItemInfo
        // rather than CmsVedioBaseInfo, tells them apart.
        if (panoramaModels != null && panoramaModels.size() > 0) {
            int size = panoramaModels.size();
            viewTypes.put(itemCount, 0);
            items.put(itemCount++, context.getString(R.string.search_rec_type_gallery));
            for (int i = 0; i < size; i++) {
                PhotoItemInfo photoItemInfo = panoramaModels.get(i);
                viewTypes.put(itemCount, 6);
                items.put(itemCount++, photoItemInfo);
            }
        }
    }


}
