/*
 * Shows game and app search results in a list and keeps their download buttons current. Search
 * data can arrive before the views exist. onSearchUpdate stores it, and initViews replays it once
 * the adapter and list are built. initViews registers a download listener and onDestroy removes
 * it. While it is registered, each change to the download task list redraws every row, so each app
 * row reads its task state again.
 */
package com.gartalia.vrlauncher.action.search.result;

import android.text.TextUtils;

import com.gartalia.sweedee.downloadinterface.DownloadEngine;
import com.gartalia.sweedee.model.DownloadInfo;
import com.gartalia.vrlauncher.model.VOSearch;
import com.valrador.vrstore.R;

import java.util.List;

public class AppSearchFragment extends SearchResultFragment {

    public AppSearchFragment() {
        super();
        layoutId = R.layout.frg_search_app;
    }

    @Override
    public void onSearchUpdate(VOSearch searchData, String keyword) {
        // Stored even while the adapter is null, so initViews can replay the latest search once
        // the list exists.
        this.searchData = searchData;
        this.keyword = keyword;
        if (adapter != null) {

            adapter.clearData(searchData, keyword);
            adapter.notifyDataSetChanged();

            // Called for its effect: once the view exists, it shows the empty view when the
            // rebuilt list has no rows.
            isViewCreated();
        }
    }

    @Override
    protected void initViews() {
        super.initViews();

        adapter = new GameAppSearchAdapter(context);
        recyclerView.setAdapter(adapter);

        downloadEngine = DownloadEngine.getInstance();
        downloadEngine.addListener(downloadListener);

        // Replays a search that arrived before the views were built. An empty keyword or null data
        // leaves the new adapter as it starts.
        if (!TextUtils.isEmpty(keyword) && searchData != null) {
            onSearchUpdate(searchData, keyword);
        }
    }

    @Override
    protected boolean isViewCreated() {

        // The adapter's count is read only after the base check passes. A search with no game or
        // app rows shows the empty view.
        if (super.isViewCreated()) {
            setEmptyVisible(adapter.getItemCount() == 0);
            return true;
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Relies on initViews having run, because that is where downloadEngine is fetched and the
        // listener is added.
        downloadEngine.removeListener(downloadListener);
    }

    private DownloadEngine downloadEngine;
    private DownloadEngine.DownloadListener downloadListener = new DownloadEngine.DownloadListener() {

        @Override
        public void onTaskListChanged(List<DownloadInfo> infos) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onTaskStateChanged(int taskId, int state, String tag, String filePath) {

        }
    };
}
