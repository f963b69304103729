/*
 * Builds the flat row list for game and app results, keyed by position in the viewTypes and items
 * maps. Each non-empty section adds a heading row holding a localized title, then one row per
 * item. A null or empty section adds no heading and no rows. The keyword is stored last for
 * highlighting.
 */
package com.gartalia.vrlauncher.action.search.result;

import android.content.Context;

import com.gartalia.vrlauncher.model.AppItemInfo;
import com.gartalia.vrlauncher.model.VOSearch;
import com.valrador.vrstore.R;

public class GameAppSearchAdapter extends SearchResultAdapter {

    public GameAppSearchAdapter(Context context) {
        super(context);
    }

    @Override
    public void clearData(VOSearch searchData, String keyword) {
        super.clearData(searchData, keyword);

        // Rows go at keys from itemCount upward. For example, from 0, two games and one app give
        // keys 0 to 4 with types 0, 7, 3, 0, 7, and itemCount ends at 5.
        if (searchData.GAME != null && searchData.GAME.list.size() > 0) {
            int dataSize = searchData.GAME.list.size();
            viewTypes.put(itemCount, 0);
            items.put(itemCount++, context.getString(R.string.search_rec_type_game));
            for (int i = 0; i < dataSize; i++) {
                AppItemInfo appItem = searchData.GAME.list.get(i);
                // The first item of each section gets type 7. The rest get type 3 here and type 4
                // in the app section below.
                viewTypes.put(itemCount, i == 0 ? 7 : 3);
                items.put(itemCount, appItem);
                itemCount++;
            }
        }
        if (searchData.APP != null && searchData.APP.list.size() > 0) {
            int dataSize = searchData.APP.list.size();
            viewTypes.put(itemCount, 0);
            items.put(itemCount++, context.getString(R.string.search_rec_type_app));
            for (int i = 0; i < dataSize; i++) {
                AppItemInfo appItem = searchData.APP.list.get(i);
                viewTypes.put(itemCount, i == 0 ? 7 : 4);
                items.put(itemCount, appItem);
                itemCount++;
            }
        }
        this.keyword = keyword;
    }
}
