/*
 * Builds the game CMS page: the base page fragment delivers a module to onModuleLoaded, which
 * binds the first component to the header and hands the rest to a private CmsAdapter. That adapter
 * flattens the components into rows keyed by position, records a view type for each row, and
 * inflates the two item kinds with their staggered-grid spans. It also listens to the download
 * engine and rebinds every row when the task list changes. release removes that listener and is
 * called both when the adapter is replaced and in onDestroy.
 */
package com.gartalia.vrlauncher.action.game;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.gartalia.common.util.ClassLogger;
import com.gartalia.sweedee.downloadinterface.DownloadEngine;
import com.gartalia.sweedee.model.DownloadInfo;
import com.gartalia.vrlauncher.action.cms.AppTaskViewHolder;
import com.gartalia.vrlauncher.action.cms.CmsViewHolder;
import com.gartalia.vrlauncher.action.cms.GenreViewHolder;
import com.gartalia.vrlauncher.action.home.CmsPageFragment;
import com.gartalia.vrlauncher.model.AppItemInfo;
import com.gartalia.vrlauncher.model.CmsModuleInfo;
import com.gartalia.vrlauncher.model.CmsModuleInfo.CmsComponent;
import com.valrador.vrstore.R;

import java.util.ArrayList;
import java.util.List;

import org.lucasr.twowayview.widget.StaggeredGridLayoutManager;

public class GameRecommendFragment extends CmsPageFragment {
    private ClassLogger logger = new ClassLogger(GameRecommendFragment.class);
	private CmsAdapter adapter;
	private Handler handler = new Handler();
	
	@Override
	protected void onModuleLoaded(CmsModuleInfo module) {
		if(module == null || module.data == null || module.data.isEmpty()){
			return;
		}
		
		CmsComponent header = module.data.get(0);
		cmsHeader.bind(header);
		
		// The header row is the adapter's position 0: the adapter is set even with no other component.
		int size = module.data.size();
		List<CmsComponent> items = new ArrayList<>();
		items.addAll(module.data.subList(1, size));

		// The old adapter's download listener is removed before a new adapter replaces it, so each
		// module load leaves one registered listener.
		if(adapter != null) {
		    adapter.release();
		}
		adapter = new CmsAdapter(context, items, footerView);
		recyclerView.setAdapter(adapter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (adapter != null) {
			adapter.release();
		}
	}

	@Override
	protected int getPageType() {
		return 2;
	}

	@Override
	protected String getCmsType() {
		return "game";
	}
	
	private class CmsAdapter extends com.gartalia.vrlauncher.action.cms.CmsAdapter {
        private List<AppItemInfo> appItems;
        private DownloadEngine downloadEngine = DownloadEngine.getInstance();
        /**
         * A task-list change rebinds every row; single-task state changes are ignored.
         */
        private DownloadEngine.DownloadListener downloadListener = new DownloadEngine.DownloadListener() {
            @Override
            public void onTaskListChanged(List<DownloadInfo> downloadInfoList) {
                notifyDataSetChanged();
            }

            @Override
            public void onTaskStateChanged(int taskId, int state, String fileName, String filePath) {
            }
        };

        public CmsAdapter(Context context, List<CmsComponent> items, View footerView) {
            super(context, items, footerView);
            logger.debug("mOnDownloadChangeListener=" + downloadListener);
            downloadEngine.addListener(downloadListener);
        }

        public void release() {
            downloadEngine.removeListener(downloadListener);
        }

        /**
         * Row 0 is the header (type 4). Each component then gets a title row, type 8 for the first
         * and 7 for the rest, followed by one row per content item, type 2 in the first component
         * and 3 after. Two components with 3 and 2 items give header 0, title 1, items 2 to 4,
         * title 5 and items 6 to 7, and itemCount ends at 8.
         */
        @Override
        protected void buildItems(List<CmsComponent> items) {
            itemTypes.put(itemCount, 4);
            this.items.put(itemCount, null);
            itemCount = 1;

            appItems = new ArrayList<>();

            int moduleOffset;
            int moduleNum = items.size();
            // header one line layout.
            for(moduleOffset = 0; moduleOffset < moduleNum; moduleOffset++) {
                ArrayList<CmsModuleInfo.CmsItem> contents = items.get(moduleOffset).contents;

                // cms one line item layout.
                if (moduleOffset == 0) {
                    itemTypes.put(itemCount, 8);
                } else {
                    itemTypes.put(itemCount, 7);
                }

                this.items.put(itemCount, items.get(moduleOffset));
                itemCount += 1;

                for(CmsModuleInfo.CmsItem mCmsItem : contents) {

                    if (moduleOffset == 0) {
                        itemTypes.put(itemCount, 2);
                    } else {
                        itemTypes.put(itemCount, 3);
                    }

                    logger.debug("mCmsItem=" + mCmsItem.item + ",mListInfo=" + appItems);
                    // Every content item is cast to AppItemInfo, and appItems gathers them in row
                    // order.
                    appItems.add((AppItemInfo) mCmsItem.item);

                    this.items.put(itemCount, mCmsItem);
                    itemCount++;
                }
            }
        }

        @Override
        public CmsViewHolder createItemHolder(ViewGroup parent, int viewType) {
            logger.debug("viewType=" + viewType);
            switch (viewType) {
                case 2: {
                    View view = inflater.inflate(R.layout.item_hotgame_gridview_one, parent, false);

                    StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
                    // Items of the first component take a span of 4 and later ones a span of 12 in
                    // the twowayview staggered grid.
                    lp.span = 4;
                    view.setLayoutParams(lp);

                    return new GenreViewHolder(view, handler);
                }
                case 3: {
                    View view = inflater.inflate(R.layout.item_game_list_recoment, parent, false);
                    StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams)view.getLayoutParams();
                    lp.span = 12;
                    view.setLayoutParams(lp);

                    return new AppTaskViewHolder(view, handler);
                }
                default:
                    // Every other view type, including the header and title rows, is created by
                    // the base adapter.
                    return super.createItemHolder(parent, viewType);
            }
        }
    }
}
