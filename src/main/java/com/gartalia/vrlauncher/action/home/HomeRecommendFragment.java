/*
 * Home recommendation page that requests home data from the load manager and shows it as a header
 * followed by a list of sections. onLoaded stores the returned module and either renders it
 * through showModule or switches the empty view. showModule binds the first component to the
 * header and hands the remaining components to an inner adapter. That adapter flattens the
 * components into position-indexed row types: a header row, a section row per component, and a
 * card per album or model item. A login event reloads the data when the page has none.
 */
package com.gartalia.vrlauncher.action.home;

import android.content.Context;
import android.view.View;

import com.gartalia.vrlauncher.StoreApplication;
import com.gartalia.vrlauncher.action.cms.CmsAdapter;
import com.gartalia.vrlauncher.manager.LoadManager;
import com.gartalia.vrlauncher.model.CmsModuleInfo;
import com.gartalia.vrlauncher.model.CmsModuleInfo.CmsComponent;
import com.gartalia.vrlauncher.model.CmsModuleInfo.CmsItem;
import com.gartalia.vrlauncher.view.EmptyView;

import java.util.ArrayList;
import java.util.List;

public class HomeRecommendFragment extends CmsListFragment implements LoadManager.OnLoadListener {

    @Override
    protected void loadData() {
        LoadManager.getInstance().request(LoadManager.LoadType.LoadHomeData, this);
    }

    @Override
    public void onChange(boolean login, StoreApplication.OnWalletChangeListener.ChangeInfo info) {
        if (login) {
            if (isDataEmpty()) {
                LoadManager.getInstance().reload();
            }
        }
    }

    @Override
    protected void showModule(CmsModuleInfo moduleInfo) {
        if (moduleInfo != null && moduleInfo.data != null && !moduleInfo.data.isEmpty()) {
            // the first component goes to the header, the rest to the list
            CmsComponent top = moduleInfo.data.get(0);
            header.bind(top);
            int size = moduleInfo.data.size();
            // The header row is the adapter's position 0, so the adapter is set even when no
            // section follows.
            List<CmsComponent> subs = new ArrayList<>();
            // subList returns a view backed by moduleInfo.data, so the components are copied into
            // a separate list before they go to the adapter.
            subs.addAll(moduleInfo.data.subList(1, size));
            recyclerView.setAdapter(new RecommendComponentAdapter(context, subs, headerView));
        }
    }

    private class RecommendComponentAdapter extends CmsAdapter {

        public RecommendComponentAdapter(Context context, List<CmsComponent> datas, View header) {
            super(context, datas, header);
        }

        @Override
        protected void buildItems(List<CmsComponent> datas) {
            // The header slot is written at the current itemCount with type 4 and a null item.
            // itemCount is then forced to 1, so sections always start at position 1.
            itemTypes.put(itemCount, 4);
            items.put(itemCount, null);
            itemCount = 1;

            int size = datas.size();
            for (int i = 0; i < size; i++) {
                CmsComponent component = datas.get(i);
                ArrayList<CmsItem> contents = component.contents;

                // Each component first takes a type 0 section row, followed by one card row per
                // accepted item.
                itemTypes.put(itemCount, 0);
                items.put(itemCount, datas.get(i));
                itemCount++;
                // Albums (ALBUM, ALBUM_DCSH) are movie cards, MODEL photo cards; other types are
                // skipped. Example: one component with 2 albums gives itemCount 4.
                for (CmsItem sub : contents) {
                    if (sub.type.value.startsWith("ALBUM")) {
                        itemTypes.put(itemCount, 1);
                    } else if (sub.type.value.equals("MODEL")) {
                        itemTypes.put(itemCount, 6);
                    } else {
                        continue;
                    }
                    items.put(itemCount, sub);
                    itemCount++;
                }
            }
        }
    }

    @Override
    public boolean onLoaded(int type, boolean fromcache, Object data) {
        // Any nonzero type counts as a failed load.
        boolean wasError = type != 0;
        if (!wasError) {
            // moduleInfo is replaced even when the new module has no components, so a later
            // failure no longer falls into the empty-state branch.
            moduleInfo = (CmsModuleInfo) data;
            if(moduleInfo.data.size() > 0){
                showModule(moduleInfo);
                emptyView.setState(EmptyView.ViewState.Gone);
            } else {
                emptyView.setState(EmptyView.ViewState.Empty);
            }
        } else if (!fromcache && moduleInfo == null) {
            emptyView.setState(EmptyView.ViewState.Empty);
        }
        return true;
    }

    @Override
    protected int getModuleType() {
        return 0;
    }

    @Override
    protected String getModuleKey() {
        return "quanjing_recoment";
    }
}
