/*
 * Fills the result rows for model searches. It skips each entry whose mode StereoMode reports as
 * panorama, and appends each remaining entry as one row of view type 5, with no heading row. The
 * keyword is stored for highlighting.
 */
package com.gartalia.vrlauncher.action.search.result;

import android.content.Context;

import com.gartalia.vrlauncher.model.PhotoItemInfo;
import com.gartalia.vrlauncher.model.StereoMode;
import com.gartalia.vrlauncher.model.VOSearch;

import java.util.ArrayList;

public class ModelSearchAdapter extends SearchResultAdapter {
    public ModelSearchAdapter(Context context) {
        super(context);
    }

    @Override
    public void clearData(VOSearch searchData, String keyword) {
        super.clearData(searchData, keyword);

        ArrayList<PhotoItemInfo> modelList = null;
        if (searchData.MODEL != null && searchData.MODEL.list.size() > 0) {
            modelList = new ArrayList<>();
            int dataSize = searchData.MODEL.list.size();
            for (int i = 0; i < dataSize; i++) {
                PhotoItemInfo photoItemInfo = searchData.MODEL.list.get(i);

                // For example, three models with one panorama yield two rows. If all of them are
                // panoramas, modelList stays empty and no row is added.
                if (!StereoMode.isPanorama(photoItemInfo.getMode())) {
                    modelList.add(photoItemInfo);
                }
            }
        }

        if(modelList != null && modelList.size() > 0){
            int dataSize = modelList.size();
            for (int i=0; i<dataSize; i++) {
                PhotoItemInfo photoItemInfo = modelList.get(i);
                viewTypes.put(itemCount, 5);
                items.put(itemCount, photoItemInfo);
                itemCount++;
            }
        }
        this.keyword = keyword;
    }
}
