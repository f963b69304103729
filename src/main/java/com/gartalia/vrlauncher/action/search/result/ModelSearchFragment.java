/*
 * Shows search results through a ModelSearchAdapter in the app layout, keeping the latest search
 * so it can be applied once the views exist.
 */
package com.gartalia.vrlauncher.action.search.result;

import android.text.TextUtils;

import com.gartalia.vrlauncher.model.VOSearch;
import com.valrador.vrstore.R;

public class ModelSearchFragment extends SearchResultFragment {


    public ModelSearchFragment() {
        layoutId  = R.layout.frg_search_app;
    }


    @Override
    public void onSearchUpdate(VOSearch data, String keyword) {
        searchData = data;
        this.keyword = keyword;
        if (adapter != null) {
            adapter.clearData(data, keyword);
            adapter.notifyDataSetChanged();
            isViewCreated();
        }
    }


    @Override
    protected void initViews() {
        super.initViews();
        adapter = new ModelSearchAdapter(context);
        recyclerView.setAdapter(adapter);
        // A search that arrived while adapter was still null was only stored, so it is replayed
        // here now that the adapter is attached to the recycler view.
        if (!TextUtils.isEmpty(keyword) && searchData != null) {
            onSearchUpdate(searchData, keyword);
        }
    }

    @Override
    protected boolean isViewCreated() {
        if (super.isViewCreated()) {
            setEmptyVisible(adapter.getItemCount() == 0);
            return true;
        }
        return false;
    }


}
