/*
 * Shows the non-panorama video results in the video layout, rebuilding a FlatSearchAdapter on each
 * search update.
 */
package com.gartalia.vrlauncher.action.search.result;

import com.gartalia.vrlauncher.model.VOSearch;
import com.valrador.vrstore.R;

public class FlatSearchFragment extends SearchResultFragment {


    public FlatSearchFragment() {
        layoutId  = R.layout.frg_search_video;
    }

    @Override
    public void onSearchUpdate(VOSearch data, String keyword) {
        searchData = data;
        this.keyword = keyword;
        // Until initViews creates the adapter, an update is only stored in searchData and keyword.
        // After that, rows are rebuilt and isViewCreated is called for its side effect of toggling
        // the empty view.
        if (adapter != null) {
            adapter.clearData(data, keyword);
            adapter.notifyDataSetChanged();
            isViewCreated();
        }
    }

    @Override
    protected void initViews() {
        adapter = new FlatSearchAdapter(context);
        super.initViews();
    }

    @Override
    protected boolean isViewCreated() {
        if (super.isViewCreated()) {
            setEmptyVisible(adapter == null || adapter.getItemCount() == 0);
            return true;
        }
        return false;
    }
}
