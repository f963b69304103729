package com.gartalia.vrlauncher.action.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gartalia.vrlauncher.model.CmsModuleInfo;
import com.gartalia.vrlauncher.view.EmptyView;

/**
 * A CMS page loading the module named by its CMS type through MessageDispatcher (message 101);
 * a module with data reaches onModuleLoaded on the main thread, else the empty view shows.
 * cmsHeader and footerView are the banner and its row view (list position 0).
 */
public abstract class CmsPageFragment extends CmsListFragment implements BaseModuleFragment.OnModuleLoadedListener {
    protected CmsHeader cmsHeader;
    protected View footerView;
    private boolean listening;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent builds header and headerView; they are only aliased here under the names
        // subclasses use.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        cmsHeader = header;
        footerView = headerView;
        return view;
    }

    @Override
    protected void loadData() {
        // loadData runs again on every retry and sign-in. The flag registers this fragment only
        // once, so each answer arrives once.
        if (!listening) {
            listening = true;
            addListener(this);
        }
        load();
    }

    @Override
    public void onModuleLoaded(int loadStatus, CmsModuleInfo module) {
        // Only status 0 with a non-empty module replaces the page and hides the empty view.
        if (loadStatus == 0 && module != null && module.data != null && !module.data.isEmpty()) {
            emptyView.setState(EmptyView.ViewState.Gone);
            onModuleLoaded(module);
        } else if (isDataEmpty() || loadStatus == 0) {
            emptyView.setState(EmptyView.ViewState.Empty);
        }
    }

    protected abstract void onModuleLoaded(CmsModuleInfo module);

    /** 0 home, 1 movies, 2 games. */
    protected abstract int getPageType();

    /** The CMS module key, e.g. "game". */
    protected abstract String getCmsType();

    @Override
    protected String getModuleKey() {
        return getCmsType();
    }

    @Override
    protected int getModuleType() {
        return getPageType();
    }
}
