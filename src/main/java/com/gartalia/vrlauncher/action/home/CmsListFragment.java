package com.gartalia.vrlauncher.action.home;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gartalia.vrlauncher.StoreApplication;
import com.gartalia.vrlauncher.model.CmsModuleInfo;
import com.gartalia.vrlauncher.view.EmptyView;
import com.valrador.vrstore.R;

import org.lucasr.twowayview.TwoWayLayoutManager;
import org.lucasr.twowayview.widget.StaggeredGridLayoutManager;

/**
 * A CMS page: a banner header at list position 0 and the module's sections below it, on a 12-lane
 * grid (cards span 12, 6 or 4 lanes). Shows Loading, then the list or the empty view; Retry and a
 * login while nothing is shown load again. Subclasses load and show the module.
 */
public abstract class CmsListFragment extends BaseModuleFragment implements StoreApplication.OnWalletChangeListener {
    protected View rootView;
    protected RecyclerView recyclerView;
    protected CmsHeader header;
    /** The header's row view; it carries the grid's layout params, spanning all lanes. */
    protected View headerView;
    protected EmptyView emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A fragment that outlives its view keeps rootView; it goes back through reuseRootView,
        // and no new load starts.
        if (rootView != null) {
            return reuseRootView(rootView);
        }
        rootView = inflater.inflate(R.layout.fragment_cms_list, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.cms_list);
        // A vertical staggered grid of 12 lanes, so cards spanning 12, 6 or 4 lanes give one, two
        // or three per row.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(TwoWayLayoutManager.Orientation.VERTICAL, 12, 12));
        header = new CmsHeader(context);
        headerView = header;
        // The header is built in code rather than inflated, so the grid's own layout params are
        // set here, spanning the full width.
        headerView.setLayoutParams(new StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        emptyView = (EmptyView) rootView.findViewById(R.id.empty_view);
        emptyView.setEmptyText(R.string.no_network_movie).setEmptyImage(R.drawable.image_empty_nonet);
        emptyView.setRetryListener(new EmptyView.RetryListener() {
            @Override
            public void onRetry() {
                emptyView.setState(EmptyView.ViewState.Loading);
                loadData();
            }
        });
        StoreApplication.instance.addChangeListener(this);
        // Loading stays up until the subclass's answer sets the empty view to Gone or Empty.
        emptyView.setState(EmptyView.ViewState.Loading);
        loadData();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        StoreApplication.walletManager.removeListener(this);
    }

    /** Starts loading; the answer must reach the views on the main thread. */
    protected abstract void loadData();

    /** 0 home, 1 movies, 2 games. */
    protected abstract int getModuleType();

    protected void showModule(CmsModuleInfo moduleInfo) {
    }

    /**
     * A null module, null data and an empty section list all count as empty.
     */
    protected boolean isDataEmpty() {
        return moduleInfo == null || moduleInfo.data == null || moduleInfo.data.isEmpty();
    }

    @Override
    public void onChange(boolean login, ChangeInfo info) {
        // Only a sign-in while nothing is shown reloads. A page that already shows data is left
        // alone, and sign-outs are ignored.
        if (login && isDataEmpty()) {
            loadData();
        }
    }
}
