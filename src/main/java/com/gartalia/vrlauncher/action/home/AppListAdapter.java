/*
 * RecyclerView adapter that shows a list of app items and redraws every row whenever the shared
 * download engine reports a change to its task list. Each row is inflated from one layout, and the
 * constructor's grid flag picks the holder class that binds it. The adapter registers its download
 * listener in the constructor, and the owner calls removeListener when the list is no longer used.
 * Rows come only from addItems, which either replaces or extends the backing list.
 */
package com.gartalia.vrlauncher.action.home;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gartalia.sweedee.downloadinterface.DownloadEngine;
import com.gartalia.sweedee.model.DownloadInfo;
import com.gartalia.vrlauncher.action.cms.AppTaskViewHolder;
import com.gartalia.vrlauncher.action.cms.CmsViewHolder;
import com.gartalia.vrlauncher.action.cms.RankingViewHolder;
import com.gartalia.vrlauncher.model.AppItemInfo;
import com.valrador.vrstore.R;

import java.util.ArrayList;
import java.util.List;

public class AppListAdapter extends RecyclerView.Adapter<CmsViewHolder> {
    private final LayoutInflater inflater;
    private List<AppItemInfo> items = new ArrayList<>();
    private DownloadEngine downloadEngine;
    private boolean gridMode = false;
    /**
     * Main-looper handler shared by every holder this adapter creates, so work they post runs on
     * the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private DownloadEngine.DownloadListener downloadListener = new DownloadEngine.DownloadListener() {
        @Override
        public void onTaskListChanged(List<DownloadInfo> infos) {
            // Any change to the download task list rebinds every visible row instead of locating
            // the affected one.
            notifyDataSetChanged();
        }

        @Override
        public void onTaskStateChanged(int state, int taskId, String filePath, String fileName) {
        }
    };

    public AppListAdapter(Context context, boolean gridMode) {
        this.inflater = LayoutInflater.from(context);
        this.gridMode = gridMode;
        downloadEngine = DownloadEngine.getInstance();
        // Registration happens for every new adapter; removeListener is its only counterpart.
        downloadEngine.addListener(downloadListener);
    }

    public void removeListener() {
        downloadEngine.removeListener(downloadListener);
    }

    /**
     * The view type is ignored, so every row in one adapter uses the same holder class, chosen
     * once by gridMode.
     */
    public CmsViewHolder createHolder(ViewGroup parent, int type) {
        View view = inflater.inflate(R.layout.item_game_list_layout, parent, false);
        if (gridMode) {
            return new RankingViewHolder(view, handler);
        } else {
            return new AppTaskViewHolder(view, handler);
        }
    }

    public void bindHolder(CmsViewHolder holder, int position) {
        holder.bind(getItem(position), position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside 0 to getItemCount() minus 1.
     */
    public AppItemInfo getItem(int position) {
        return items.get(position);
    }

    @Override
    public void onBindViewHolder(CmsViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public CmsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * A null list is ignored and triggers no refresh. Example: with 3 items, addItems(true, two)
     * gives 5 rows, while addItems(false, two) gives 2.
     */
    public void addItems(boolean append, List<AppItemInfo> items) {
        if (items != null) {
            if (!append)
                this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

}
