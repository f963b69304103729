package com.gartalia.vrlauncher.action.movie;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.gartalia.vrlauncher.BaseActionBarActivity;
import com.gartalia.vrlauncher.action.cms.CmsItemViewHolder;
import com.gartalia.vrlauncher.manager.MessageDispatcher;
import com.gartalia.vrlauncher.model.CmsModuleInfo.CmsItem;
import com.gartalia.vrlauncher.model.CmsVedioBaseInfo;
import com.gartalia.vrlauncher.model.SortHotWordInfo;
import com.gartalia.vrlauncher.model.VideoType;
import com.gartalia.vrlauncher.view.CategoryView;
import com.gartalia.vrlauncher.view.EmptyView;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.valrador.vrstore.R;

import java.util.ArrayList;
import java.util.List;

/**
 * An album catalogue (extra "SortHotWordInfo"): one CategoryView row per filter of the entry, and
 * the albums of its first link narrowed by the checked conditions (each condition's link is a
 * query part), paged with load-more. Panorama catalogues show wide cards, others posters.
 */
public class MovieCatalogActivity extends BaseActionBarActivity {
    /**
     * Message kind the page handler accepts; request() passes it to the dispatcher and the relay
     * keeps it, so anything else is dropped.
     */
    private static final int MSG_PAGE = 1;
    /**
     * Rows per request. Load-more asks from albums.size(), so full pages give starts of 0, 18, 36
     * and so on.
     */
    private static final int PAGESIZE = 18;

    /** One page of albums as the catalogue sends it. */
    static class AlbumPage {
        /**
         * Number of albums matching the whole query. Load-more stops once the list holds this
         * many.
         */
        int total;
        /**
         * Offset of this page. A page at 0 replaces the list instead of adding to it.
         */
        int start;
        ArrayList<CmsVedioBaseInfo> list;
    }

    private SortHotWordInfo entry;
    private boolean isPanorama;
    /**
     * One slot per filter, at the same index as entry.filters. 0 adds nothing to the query; n adds
     * the link of condition n-1.
     */
    private int[] checked;
    private final List<CmsItem> albums = new ArrayList<>();
    private XRecyclerView listView;
    private EmptyView emptyView;
    private RecyclerView.Adapter adapter;
    /** Bumped on every new query, so a late answer of an older one is dropped. */
    private int query;

    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // arg2 carries the query number stamped in request(), so an answer to a query that
            // reload() has since replaced is ignored.
            if (msg.what != MSG_PAGE || msg.arg2 != query) {
                return;
            }
            AlbumPage page = (AlbumPage) msg.obj;
            // Only an arg1 of 0 with a list counts as a page; anything else ends paging below.
            if (msg.arg1 == 0 && page != null && page.list != null) {
                // The first page replaces the list, so a filter change or refresh does not append
                // to the old results.
                if (page.start == 0) {
                    albums.clear();
                }
                for (CmsVedioBaseInfo info : page.list) {
                    // Each album is wrapped as an ALBUM item so CmsItemViewHolder can bind it like
                    // a CMS card.
                    CmsItem item = new CmsItem();
                    item.type = new VideoType();
                    item.type.value = "ALBUM";
                    item.item = info;
                    albums.add(item);
                }
                adapter.notifyDataSetChanged();
                // Example: total 40. After two pages the list holds 36 < 40, so more is allowed.
                // The third page brings 4 more, making 40, and paging stops.
                listView.setNoMore(albums.size() >= page.total);
                emptyView.setState(albums.isEmpty() ? EmptyView.ViewState.Empty : EmptyView.ViewState.Gone);
            } else {
                if (albums.isEmpty()) {
                    emptyView.setState(EmptyView.ViewState.Empty);
                }
                listView.setNoMore(true);
            }
            // Runs on every path, so the refresh or load-more state always ends.
            listView.complete();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movie_catalog);
        // The extra is keyed by the class's simple name and must be present; setTitle reads it
        // right away.
        entry = (SortHotWordInfo) getIntent().getSerializableExtra(SortHotWordInfo.class.getSimpleName());
        isPanorama = getIntent().getBooleanExtra("isPanorama", false);
        setTitle(entry.title);

        emptyView = (EmptyView) findViewById(R.id.empty_view);
        emptyView.setEmptyText(R.string.no_network_movie).setEmptyImage(R.drawable.image_empty_nonet);
        emptyView.setRetryListener(new EmptyView.RetryListener() {
            @Override
            public void onRetry() {
                reload();
            }
        });
        listView = (XRecyclerView) findViewById(R.id.catalog_list);
        // Two wide columns for panorama, three poster columns otherwise, matching the layout
        // chosen in onCreateViewHolder.
        listView.setLayoutManager(new GridLayoutManager(this, isPanorama ? 2 : 3));
        adapter = new RecyclerView.Adapter<CmsItemViewHolder>() {
            @Override
            public CmsItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                int layout = isPanorama ? R.layout.item_homemovie_gridview : R.layout.item_homemovie_vertical;
                return new CmsItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false),
                        !isPanorama);
            }

            @Override
            public void onBindViewHolder(CmsItemViewHolder holder, int position) {
                holder.bind(albums.get(position), position);
            }

            @Override
            public int getItemCount() {
                return albums.size();
            }
        };
        listView.setAdapter(adapter);
        listView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                reload();
            }

            @Override
            public void onLoadMore() {
                // The next offset is the count already shown, which is right as long as each page
                // came back full.
                request(albums.size());
            }
        });
        // Must run before reload(): request() reads checked, which addFilters creates.
        addFilters();
        reload();
    }

    /**
     * Builds one row per filter. Null filters give none, and checked then has length 0.
     */
    private void addFilters() {
        List<SortHotWordInfo.ConditionInfo> filters = entry.filters == null
                ? new ArrayList<SortHotWordInfo.ConditionInfo>() : entry.filters;
        checked = new int[filters.size()];
        LinearLayout container = (LinearLayout) findViewById(R.id.catalog_filters);
        for (int i = 0; i < filters.size(); i++) {
            SortHotWordInfo.ConditionInfo filter = filters.get(i);
            List<String> labels = new ArrayList<>();
            for (SortHotWordInfo.LinkInfo condition : filter.conditions) {
                labels.add(condition.label);
            }
            CategoryView row = new CategoryView(this);
            row.textColorResId = R.color.movie_filter_text;
            row.textSize = 14;
            row.itemSpacing = 12;
            row.labelSpacing = 8;
            row.title = filter.label;
            row.addFilterRow(labels);
            // A filter without conditions gets no row. Its checked slot stays 0, so it adds
            // nothing to the query.
            if (labels.isEmpty()) {
                continue;
            }
            // The tag is the filter's index, read back in the listener to know which slot of
            // checked to write.
            row.setTag(i);
            // Selected before the listener is set, so this initial choice does not start a
            // request.
            row.selectFirst();
            row.setOnItemCheckedListener(new CategoryView.OnItemCheckedListener() {
                @Override
                public void onItemChecked(RadioGroup radioGroup, int checkedId) {
                    // the button's tag: 0 is "All", n the filter's condition n-1
                    checked[(Integer) radioGroup.getTag()] = (Integer) radioGroup.findViewById(checkedId).getTag();
                    // Any change starts a new query from offset 0.
                    reload();
                }
            });
            container.addView(row);
        }
    }

    /**
     * Raising query makes answers still in flight stale, so they are dropped in handleMessage.
     */
    private void reload() {
        emptyView.setState(EmptyView.ViewState.Loading);
        query++;
        request(0);
    }

    private void request(int start) {
        // Built as the entry's first link, then "&" plus each chosen condition's link, then
        // paging. Example, second page: "<link>&<condition link>&start=18&rows=18".
        StringBuilder url = new StringBuilder(entry.links.get(0).link);
        for (int i = 0; i < checked.length; i++) {
            if (checked[i] > 0) {
                url.append('&').append(entry.filters.get(i).conditions.get(checked[i] - 1).link);
            }
        }
        url.append("&start=").append(start).append("&rows=").append(PAGESIZE);
        // Captured now, so the answer carries the query it was sent for even if reload() runs
        // meanwhile.
        final int q = query;
        MessageDispatcher.getInstance().request(url.toString(), AlbumPage.class, MSG_PAGE, false, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Relayed with what and arg1 unchanged and the query number in arg2.
                handler.obtainMessage(msg.what, msg.arg1, q, msg.obj).sendToTarget();
            }
        });
    }
}
