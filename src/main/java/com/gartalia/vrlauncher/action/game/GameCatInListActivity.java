package com.gartalia.vrlauncher.action.game;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.gartalia.vrlauncher.BaseActionBarActivity;
import com.gartalia.vrlauncher.action.home.AppListAdapter;
import com.gartalia.vrlauncher.manager.MessageDispatcher;
import com.gartalia.vrlauncher.model.CmsAppCatalog;
import com.gartalia.vrlauncher.view.EmptyView;
import com.valrador.vrstore.R;

/**
 * The apps of one game category (extra "appdata" = GameCategoryFragment.CategoryItem), paged from
 * the category's link as CmsAppCatalog pages: pull to refresh, load more until the total.
 */
public class GameCatInListActivity extends BaseActionBarActivity {
    /**
     * Page size: each request asks for 20 rows, beginning at start.
     */
    private static final int ROWS = 20;

    private GameCategoryFragment.CategoryItem category;
    private XRecyclerView recyclerView;
    private EmptyView emptyView;
    private AppListAdapter adapter;
    private CmsAppCatalog catalog;

    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what != MessageDispatcher.MSG_APP_LIST) {
                return;
            }
            // Ends the refresh or load-more spinner on every reply, success or not.
            recyclerView.complete();
            if (msg.arg1 == 0) {
                catalog = (CmsAppCatalog) msg.obj;
                // The first argument is false only for start 0, which is the first page or a
                // refresh.
                adapter.addItems(catalog.start != 0, catalog.list);
                // For example, with total 45 the pages hold 20, 20 and 5 items, and load-more
                // stops at 45.
                recyclerView.setNoMore(adapter.getItemCount() >= catalog.total);
                emptyView.setState(adapter.getItemCount() == 0 ? EmptyView.ViewState.Empty : EmptyView.ViewState.Gone);
            } else if (adapter.getItemCount() == 0) {
                emptyView.setState(EmptyView.ViewState.Empty);
            } else {
                recyclerView.setNoMore(true);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        category = (GameCategoryFragment.CategoryItem) getIntent().getSerializableExtra("appdata");
        // Without a category link there is nothing to page.
        if (category == null || category.link == null) {
            finish();
            return;
        }
        setTitle(category.title);
        setContentView(R.layout.fragment_model);

        recyclerView = (XRecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new AppListAdapter(this, false);
        recyclerView.setAdapter(adapter);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                loadPage(0);
            }

            @Override
            public void onLoadMore() {
                // No request is made before the first page arrives or once every item is in.
                if (catalog != null && adapter.getItemCount() < catalog.total) {
                    // The next page starts at the count already shown, for example 40 after two
                    // pages.
                    loadPage(adapter.getItemCount());
                }
            }
        });

        emptyView = (EmptyView) findViewById(R.id.empty_view);
        emptyView.setEmptyText(R.string.no_network_movie).setEmptyImage(R.drawable.image_empty_nonet);
        emptyView.setState(EmptyView.ViewState.Loading);
        emptyView.setRetryListener(new EmptyView.RetryListener() {
            @Override
            public void onRetry() {
                emptyView.setState(EmptyView.ViewState.Loading);
                loadPage(0);
            }
        });
        loadPage(0);
    }

    private void loadPage(int start) {
        // The link may already have a query, and then the parameters join with "&". For example,
        // "link?cat=3" becomes "link?cat=3&start=20&rows=20".
        String url = category.link + (category.link.contains("?") ? "&" : "?") + "start=" + start + "&rows=" + ROWS;
        MessageDispatcher.getInstance().request(url, CmsAppCatalog.class, MessageDispatcher.MSG_APP_LIST, false, handler);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // adapter is null when onCreate returned early.
        if (adapter != null) {
            adapter.removeListener();
        }
    }
}
