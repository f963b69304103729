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
        super.clearData(data, keyword);
        ArrayList<CmsVedioBaseInfo> flatAlbums = null;
        ArrayList<CmsVedioBaseInfo> flatLightAlbums = null;
        ArrayList<PhotoItemInfo> panoramaModels = null;
        if (data.ALBUM != null && data.ALBUM.list.size() > 0) {
            flatAlbums = new ArrayList<>();
            for (int i = 0, size = data.ALBUM.list.size(); i < size; i++) {
                CmsVedioBaseInfo item = data.ALBUM.list.get(i);
                if (StereoMode.isPanorama(item.getMode())) {
                    flatAlbums.add(item);
                }
            }
        }
        if (data.LIGHTALBUM != null && data.LIGHTALBUM.list.size() > 0) {
            flatLightAlbums = new ArrayList<>();
            for (int i = 0, size = data.LIGHTALBUM.list.size(); i < size; i++) {
                CmsVedioBaseInfo item = data.LIGHTALBUM.list.get(i);
                if (StereoMode.isPanorama(item.getMode())) {
                    flatLightAlbums.add(item);
                }
            }
        }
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
        buildPanoramaItems(flatAlbums, flatLightAlbums, panoramaModels);
    }

    private void buildPanoramaItems(ArrayList<CmsVedioBaseInfo> flatAlbums, ArrayList<CmsVedioBaseInfo> flatLightAlbums, ArrayList<PhotoItemInfo> panoramaModels) {


        if (flatAlbums != null && flatAlbums.size() > 0) {
            int size = flatAlbums.size();
            viewTypes.put(itemCount, 0);
            items.put(itemCount++, context.getString(R.string.search_rec_type_movie));
            for (int i = 0; i < size; i++) {
                CmsVedioBaseInfo cmsVedioBaseInfo = flatAlbums.get(i);
                viewTypes.put(itemCount, 6);
                items.put(itemCount++, cmsVedioBaseInfo);
            }
        }
        if (flatLightAlbums != null && flatLightAlbums.size() > 0) {
            int size = flatLightAlbums.size();
            // The video header is added here when no album came before the light ones.
            if (flatAlbums == null || flatAlbums.size() == 0) {
                viewTypes.put(itemCount, 0);
                items.put(itemCount++, context.getString(R.string.search_rec_type_movie));
            }
            for (int i = 0; i < size; i++) {
                CmsVedioBaseInfo cmsVedioBaseInfo = flatLightAlbums.get(i);
                viewTypes.put(itemCount, 6);
                items.put(itemCount++, cmsVedioBaseInfo);
            }
        }
        if (panoramaModels != null && panoramaModels.size() > 0) {
            int size = panoramaModels.size();
            viewTypes.put(itemCount, 0);
            items.put(itemCount++, context.getString(R.string.search_rec_type_gallery));
            for (int i = 0; i < size; i++) {
                PhotoItemInfo cmsVedioBaseInfo = panoramaModels.get(i);
                viewTypes.put(itemCount, 6);
                items.put(itemCount++, cmsVedioBaseInfo);
            }
        }
    }


}
