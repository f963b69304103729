/*
 * Shows a paged two-column grid of photos for one gallery link, with pull-to-refresh and
 * load-more. onCreate reads title, href, poster, description, the panorama flag and the gallery
 * type from the intent, builds the views and requests the first page. Each request sends href plus
 * start and rows parameters to MessageDispatcher, whose reply arrives in mHandler. The handler
 * sets the no-more flag from start, count and total and passes the page to initData, which
 * replaces or extends mLists according to mLoadType. A tapped photo opens GalleryDetailActivity
 * for the 360 type, or UnityBridgeActivity otherwise.
 */
package com.gartalia.vrlauncher.action.gallery;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.gartalia.common.util.ClassLogger;
import com.gartalia.vrlauncher.BaseActionBarActivity;
import com.gartalia.vrlauncher.MainActivity;
import com.gartalia.vrlauncher.UnityBridgeActivity;
import com.gartalia.vrlauncher.manager.MessageDispatcher;
import com.gartalia.vrlauncher.model.GalleryRecommendList;
import com.gartalia.vrlauncher.model.GalleryStartParams;
import com.gartalia.vrlauncher.model.PhotoItemInfo;
import com.gartalia.vrlauncher.image.AppIconHelper;
import com.gartalia.vrlauncher.image.ImageOptionsBuilder;
import com.gartalia.vrlauncher.view.EmptyView;
import com.valrador.vrstore.R;

import java.util.ArrayList;

public class GalleryRecmdActivity extends BaseActionBarActivity {

    private static final String TAG = GalleryRecmdActivity.class.getSimpleName();
    /**
     * Sent as rows on every request; a refresh asks for items 0 to 15.
     */
    private static final int PAGESIZE = 16;

    private ClassLogger log = new ClassLogger(GalleryRecmdActivity.class);

    GalleryRecommendList mRecommendList;

    /**
     * All photos loaded so far; its size is the start offset of the next load-more request.
     */
    ArrayList<PhotoItemInfo> mLists;
    /**
     * Offset of the next request: 0 after a refresh, mLists.size() for a load-more.
     */
    int startIndex = 0;

    //列表展示类型
    enum LoadType {
        LOAD_DATA_FLASH, LOAD_DATA_MORE, LOAD_DATA_NULL
    }

    /**
     * Read by initData: LOAD_DATA_FLASH replaces mLists with the page, LOAD_DATA_MORE appends it.
     */
    LoadType mLoadType = LoadType.LOAD_DATA_FLASH;

    private DisplayImageOptions mOptions;
    private ImageLoader mImageLoader = ImageLoader.getInstance();

    /**
     * The href extra; appendFilterURL adds paging to it and item clicks pass it on unchanged.
     */
    String url;

    private EmptyView mEmptyView;

    private XRecyclerView mRecyclerView;

    private PhotoAdapter mAdapter;

    String title, poster;
    private String description;
    /**
     * type and isPanorama come from separate extras: type decides the header and the click target,
     * isPanorama decides the item layout.
     */
    GalleryType type;
    private boolean isPanorama;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        url = intent.getStringExtra("href");
        poster = intent.getStringExtra("poster");
        description = intent.getStringExtra("desc");
        isPanorama = intent.getBooleanExtra("isPanorama", false);
        // Throws IllegalStateException unless the caller added the type with GalleryType.putInto.
        type = GalleryType.fromIntent(intent);
        setTitle(title);
        log.debug("queryData title:" + title + "  url:" + url + " poster:" + poster + " type:"+type);
        // The layout must be set before initView looks up views, and initView must run before
        // mEmptyView is used below.
        setContentView(R.layout.activity_gallery_catlog);
        mLists = new ArrayList<>();
        initView();

        mEmptyView.setState(EmptyView.ViewState.Loading);
        queryData();
    }

    private void queryData() {
        MessageDispatcher.getInstance().getPhotoCatalogData(appendFilterURL(startIndex, PAGESIZE), mHandler);
    }

    /**
     * Example: start 32 and row 16 give url + "&start=32&rows=16"; the parameters are appended as
     * plain text after whatever url already holds.
     */
    private String appendFilterURL(int start, int row) {
        return url + "&start=" + start + "&rows=" + row;
    }


    private void initView() {
        mRecyclerView = (XRecyclerView) findViewById(R.id.all_gallery_list);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLongClickable(true);
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false));
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                doRefresh();
            }

            @Override
            public void onLoadMore() {
                doLoadMore();
            }
        });

        //banner

        if(type == GalleryType.GALLERY_TYPE_RECOMMEND) {
            View header = getLayoutInflater().inflate(R.layout.activity_gallery_header, null);

            mOptions = new ImageOptionsBuilder().forResource(R.drawable.default_gallery_recomment).build();
            mImageLoader.displayImage(poster, (ImageView) header.findViewById(R.id.iv_banner_poster), mOptions);

            ((TextView) header.findViewById(R.id.tv_title)).setText(title);
            ((TextView) header.findViewById(R.id.tv_desc)).setText(description);
            mRecyclerView.addHeaderView(header);
        }

        //加载错误提示
        mEmptyView = (EmptyView) findViewById(R.id.empty_view);
        mEmptyView.setEmptyText(R.string.no_network_movie).setEmptyImage(R.drawable.image_empty_nonet);
        mEmptyView.setRetryListener(new EmptyView.RetryListener() {
            @Override
            public void onRetry() {
                mEmptyView.setState(EmptyView.ViewState.Loading);
                queryData();
            }
        });


        // The adapter starts empty; rows appear once a successful reply reaches initData.
        mAdapter = new PhotoAdapter();
        mRecyclerView.setAdapter(mAdapter);

    }

    /**
     * An empty or null page shows the Empty state on a refresh; on load-more the rows already
     * loaded stay.
     */
    private void initData(ArrayList<PhotoItemInfo> lists) {
        if (lists == null || lists.size() == 0) {
            if (mLoadType == LoadType.LOAD_DATA_FLASH) {
                mEmptyView.setState(EmptyView.ViewState.Empty);
            }
            return;
        }

        mEmptyView.setState(EmptyView.ViewState.Gone);

        log.debug("initData mLists:" + mLists.size() +" mLoadType:"+mLoadType);

        if (mLoadType == LoadType.LOAD_DATA_FLASH) {
            mLists.clear();
            mLists.addAll(lists);
        } else {
            mLists.addAll(lists);
        }

        // setPhotos copies mLists into the adapter's own list, so notifyDataSetChanged must follow
        // for the grid to show the change.
        mAdapter.setPhotos(mLists);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Created without a Looper argument, so it is bound to the thread that builds the activity and
     * replies are handled there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The catalog response; arg1 0 means success.
                case MessageDispatcher.MSG_PHOTO_CATALOG:
                    if (msg.arg1 == 0) {
                        mRecommendList = (GalleryRecommendList) msg.obj;
                        // A null list counts as zero items.
                        int count = mRecommendList.list == null ? 0 : mRecommendList.list.size();
                        // Example: start 16, 16 items and total 40 give 32 < 40, so load-more
                        // stays on; with total 32 the list is marked as having no more.
                        if (count + mRecommendList.start < mRecommendList.total) {
                            mRecyclerView.setNoMore(false);
                        } else {
                            mRecyclerView.setNoMore(true);
                        }
                        initData(mRecommendList.list);

                    } else {
                        // On failure the Empty view appears only while nothing is shown; photos
                        // already loaded stay visible.
                        if (mAdapter.getItemCount() == 0) {
                            mEmptyView.setEmptyText(R.string.no_network_movie).setEmptyImageVisibility(View.VISIBLE);
                            mEmptyView.setState(EmptyView.ViewState.Empty);
                        }
                        mRecyclerView.setNoMore(true);
                    }
                    // Ends the refresh or load-more indicator after success and failure alike.
                    mRecyclerView.complete();
                    break;

                default:
                    break;
            }
        }
    };


    boolean hasRefresh = false;

    /**
     * Resets the offset and sets LOAD_DATA_FLASH so that the reply replaces the current list.
     */
    public void doRefresh() {
        log.debug("onRefresh");
        startIndex = 0;
        mLoadType = LoadType.LOAD_DATA_FLASH;
        queryData();
        hasRefresh = true;
    }

    public void doLoadMore() {
        log.debug("onLoad:" + mLists.size());
        //分页加载
        startIndex = mLists.size();
        mLoadType = LoadType.LOAD_DATA_MORE;
        queryData();
    }

    /**
     * Keeps its own copy of the photos plus a SparseArray indexing them by position; itemCount is
     * what getItemCount reports.
     */
    public class PhotoAdapter extends RecyclerView.Adapter {
        protected int itemCount = 0;
        protected SparseArray<Object> items = new SparseArray<>();

        ArrayList<PhotoItemInfo> photos = new ArrayList<>();
        private ImageLoader imageLoader = ImageLoader.getInstance();
        private LayoutInflater inflater;

        public PhotoAdapter() {
            inflater = LayoutInflater.from(GalleryRecmdActivity.this);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindViewHolder((PhotoViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public PhotoViewHolder createHolder(ViewGroup parent, int viewType) {
            View view;
            // Two item layouts exist; both must provide item_gallery_img_logo and
            // item_gallery_tv_title, which PhotoItemHolder looks up.
            if(isPanorama) {
                view = inflater.inflate(R.layout.item_gallery_360_catalog, parent, false);
            } else {
                view = inflater.inflate(R.layout.item_gallery_catalog, parent, false);
            }
            return new PhotoItemHolder(view);
        }

        public void bindViewHolder(PhotoViewHolder holder, final int position) {
            holder.bind(position);
        }

        /**
         * Both the list and the index are cleared before copying, so the adapter mirrors exactly
         * the list passed in.
         */
        public void setPhotos(ArrayList<PhotoItemInfo> photos) {
            this.photos.clear();
            items.clear();
            this.photos.addAll(photos);
            indexItems(this.photos);
        }

        /**
         * Example: three photos are put at keys 0, 1 and 2 and itemCount ends at 3.
         */
        private void indexItems(ArrayList<PhotoItemInfo> sections) {
            itemCount = 0;

            for (PhotoItemInfo item : sections) {
                items.put(itemCount, item);
                itemCount++;
            }
        }

        @Override
        public int getItemCount() {
            return itemCount;
        }

        /**
         * SparseArray.get gives null for a key that was never put; bind skips such a position.
         */
        public Object getItem(int position) {
            return items.get(position);
        }

        private class PhotoItemHolder extends PhotoViewHolder {
            private ImageLoader imageLoader = ImageLoader.getInstance();
            private DisplayImageOptions options;
            ImageView logoView;
            TextView titleView;

            public PhotoItemHolder(View itemView) {
                super(itemView);
                logoView = (ImageView) itemView.findViewById(R.id.item_gallery_img_logo);
                titleView = (TextView) itemView.findViewById(R.id.item_gallery_tv_title);
                options = new ImageOptionsBuilder().forResource(R.drawable.default_gallery_horizontal).build();
            }

            @Override
            public void bind(final int position) {
                final PhotoItemInfo info = (PhotoItemInfo) getItem(position);
                if (info != null) {
                    String poster = AppIconHelper.getPhotoUrl(info);
                    imageLoader.displayImage(poster, logoView, options);

                    titleView.setText(info.getTitle());

                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Chosen by the gallery type, not by isPanorama: 360 opens the detail
                            // screen, any other type goes to the Unity bridge.
                            if(type == GalleryType.GALLERY_TYPE_360) {
                                Intent intent = new Intent(GalleryRecmdActivity.this, GalleryDetailActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("info", info);
                                intent.putExtras(bundle);
                                intent.putExtra("picIndex", position);
                                intent.putExtra("link", url);
                                // The shared-element transition runs only if the detail screen's
                                // target view carries the same transition name.
                                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(GalleryRecmdActivity.this, new Pair<View, String>(logoView, "detail:header:image"));
                                ActivityCompat.startActivity(GalleryRecmdActivity.this, intent, options.toBundle());
                            }else{
                                Intent intent = new Intent(GalleryRecmdActivity.this, UnityBridgeActivity.class);
                                intent.putExtra(MainActivity.INTENT_PAR_TYPE, MainActivity.LAUNCHER_ACTION_GALLERY);

                                // The adapter position and href are packed with the online-launch
                                // constant, which is also sent as a separate "from" extra.
                                GalleryStartParams params = new GalleryStartParams(GalleryStartParams.GALLERY_LAUNCH_FROM_ONLINE, position, url);

                                intent.putExtra("from", GalleryStartParams.GALLERY_LAUNCH_FROM_ONLINE);
                                intent.putExtra(GalleryStartParams.class.getSimpleName(), params);
                                startActivity(intent);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Base for holders bound by position rather than by item; PhotoItemHolder fetches the item
     * through getItem.
     */
    public abstract class PhotoViewHolder extends RecyclerView.ViewHolder {

        public PhotoViewHolder(View itemView) {
            super(itemView);
        }

        public abstract void bind(int position);
    }
}
