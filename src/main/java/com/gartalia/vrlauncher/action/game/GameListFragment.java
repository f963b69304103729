/*
 * Shows a paged list of apps of the kind named by getListType, "GAME" by default, in an
 * XRecyclerView with pull-to-refresh and load-more. Every request asks for 20 items, and replies
 * arrive on handler, which stores the page in pageInfo and either replaces the list (a page
 * starting at 0) or appends to it. Subclasses change the list kind and the header row by
 * overriding getListType and showsHeader. A retry tap, or a successful wallet change while the
 * list is empty, reloads from the first item.
 */
package com.gartalia.vrlauncher.action.game;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.gartalia.vrlauncher.BaseFragment;
import com.gartalia.vrlauncher.StoreApplication;
import com.gartalia.vrlauncher.action.home.AppListAdapter;
import com.gartalia.vrlauncher.manager.MessageDispatcher;
import com.gartalia.vrlauncher.model.AppItemInfo;
import com.gartalia.vrlauncher.model.AppPageInfo;
import com.gartalia.vrlauncher.util.CommonUtils;
import com.gartalia.vrlauncher.view.EmptyView;
import com.valrador.vrstore.R;

import java.util.List;

public class GameListFragment extends BaseFragment implements StoreApplication.OnWalletChangeListener {
	private View rootView = null;
	private XRecyclerView recyclerView;
	private AppListAdapter adapter = null;
	private ProgressDialog loadingDialog = null;
	private EmptyView emptyView = null;
	
	private AppPageInfo pageInfo;
	
	/**
	 * arg1 of 0 marks a successful reply; anything else shows the empty view, and complete() ends
	 * the refresh or load-more indicator in both cases.
	 */
	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			CommonUtils.dismissProgressDialog(loadingDialog);
			switch (msg.what) {
			// app list response
			case MessageDispatcher.MSG_APP_LIST:
				if(msg.arg1 == 0){
					pageInfo = (AppPageInfo) msg.obj;
					appendItems(pageInfo.start != 0, pageInfo.list);
					emptyView.setState(EmptyView.ViewState.Gone);
				}else{
					emptyView.setState(EmptyView.ViewState.Empty);
				}
				recyclerView.complete();
				break;
			}
		}
	};
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Detaching the cached rootView from its old parent lets onCreateView return the same view
		// tree later.
		ViewGroup mViewGroup = (ViewGroup) rootView.getParent();
		if (mViewGroup != null) {
			mViewGroup.removeView(rootView);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView != null) {
			return reuseRootView(rootView);
		}
		
		rootView = inflater.inflate(R.layout.fragment_model, container, false);
		recyclerView = (XRecyclerView) rootView.findViewById(R.id.recyclerview);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
		mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(mLayoutManager);
		
		recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads from offset 0 and passes false as the first request
                // flag, while the first load and retry pass true.
                loadPage(false);
            }

            @Override
            public void onLoadMore() {
                if (pageInfo == null) {
                    return;
                }

                // The next request starts at the current item count: with total 45 and 40 rows
                // shown it asks for 20 items from offset 40, and once the count reaches total
                // nothing is sent.
                if(pageInfo.total > adapter.getItemCount()) {
                    MessageDispatcher.getInstance().requestAppList(
                            false,
                            getListType(),
                            adapter.getItemCount(),
                            20,
                            handler);
                }
            }
        });
		
        adapter = new AppListAdapter(context, showsHeader());
		recyclerView.setAdapter(adapter);

		emptyView = (EmptyView) rootView.findViewById(R.id.empty_view);
		emptyView.setEmptyText(R.string.no_network_movie).setEmptyImage(R.drawable.image_empty_nonet);
		emptyView.setState(EmptyView.ViewState.Loading);
		recyclerView.setEmptyView(emptyView);
		emptyView.setRetryListener(new EmptyView.RetryListener() {
			@Override
			public void onRetry() {
				emptyView.setState(EmptyView.ViewState.Loading);
                loadPage(true);
			}
		});
		
		StoreApplication.walletManager.addListener(this);
		
		loadPage(true);
		return rootView;
	}

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        adapter.removeListener();
        StoreApplication.walletManager.removeListener(this);
    }

    @Override
	public void onChange(boolean success, StoreApplication.OnWalletChangeListener.ChangeInfo info) {
		if(success){
			// Reloads only when the list is still empty, so a wallet change never discards rows
			// already shown.
			if(adapter.getItemCount() == 0) {
			    loadPage(true);
			}
		}
	}
	
	/**
	 * For example, total 45 with 40 rows keeps load-more enabled, and 45 rows marks the list as
	 * having no more.
	 */
	private void appendItems(boolean append, List<AppItemInfo> items) {
		adapter.addItems(append, items);
		if(adapter.getItemCount() < pageInfo.total) {
			recyclerView.setNoMore(false);
		}
		else{
			recyclerView.setNoMore(true);
		}
	}

    protected void loadPage(boolean loading) {
        MessageDispatcher.getInstance().requestAppList(loading, getListType(), 0, 20, handler);
    }

    protected String getListType() {
        return "GAME";
    }

    protected boolean showsHeader() {
        return true;
    }
}
