package com.jcodecraeer.xrecyclerview;

/*
 * Stand-in for the XRecyclerView library (com.jcodecraeer.xrecyclerview), which is not served.
 * A RecyclerView that wraps the app's adapter with the project's ValraDorRefreshHeader (pull to
 * refresh), header views and a load-more footer, and switches an empty view by the item count.
 * Only the members the app calls.
 */

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.valrador.vrstore.R;

import java.util.ArrayList;
import java.util.List;

public class XRecyclerView extends RecyclerView {

    /** onRefresh: the list was pulled down; onLoadMore: its end was reached. */
    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }

    private static final float DRAG_RATE = 2f;
    private static final int TYPE_REFRESH_HEADER = -1;
    private static final int TYPE_FOOTER = -2;
    private static final int TYPE_HEADER_BASE = -100;

    private ValraDorRefreshHeader refreshHeader;
    private View footerView;
    private final List<View> headerViews = new ArrayList<View>();
    private LoadingListener listener;
    private View emptyView;
    private Adapter inner;
    private WrapAdapter wrapAdapter;
    private boolean loadingMore;
    private boolean noMore;
    private float lastY = -1;

    private final AdapterDataObserver observer = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            wrapAdapter.notifyDataSetChanged();
            checkEmpty();
        }

        @Override
        public void onItemRangeChanged(int start, int count) {
            wrapAdapter.notifyItemRangeChanged(start + headersCount(), count);
        }

        @Override
        public void onItemRangeInserted(int start, int count) {
            wrapAdapter.notifyItemRangeInserted(start + headersCount(), count);
            checkEmpty();
        }

        @Override
        public void onItemRangeRemoved(int start, int count) {
            wrapAdapter.notifyItemRangeRemoved(start + headersCount(), count);
            checkEmpty();
        }

        @Override
        public void onItemRangeMoved(int from, int to, int count) {
            wrapAdapter.notifyItemMoved(from + headersCount(), to + headersCount());
        }
    };

    public XRecyclerView(Context context) {
        this(context, null);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        refreshHeader = new ValraDorRefreshHeader(context);
        footerView = LayoutInflater.from(context).inflate(R.layout.listview_footer, null, false);
        footerView.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        footerView.setVisibility(View.GONE);
    }

    public void setLoadingListener(LoadingListener listener) {
        this.listener = listener;
    }

    public void addHeaderView(View header) {
        headerViews.add(header);
        if (wrapAdapter != null) {
            wrapAdapter.notifyDataSetChanged();
        }
    }

    /** The empty view shows, and the list hides, while the adapter has no items. */
    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        checkEmpty();
    }

    /** true: the last page is loaded, load-more stops; false: more pages remain. */
    public void setNoMore(boolean noMore) {
        this.noMore = noMore;
        loadingMore = false;
        footerView.setVisibility(View.GONE);
    }

    /** Ends the refresh and the load-more indicators. */
    public void complete() {
        if (refreshHeader.getState() == ValraDorRefreshHeader.STATE_REFRESHING) {
            refreshHeader.refreshComplete();
        }
        loadingMore = false;
        footerView.setVisibility(View.GONE);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (inner != null) {
            inner.unregisterAdapterDataObserver(observer);
        }
        inner = adapter;
        wrapAdapter = new WrapAdapter();
        super.setAdapter(wrapAdapter);
        adapter.registerAdapterDataObserver(observer);
        applySpanLookup();
        checkEmpty();
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        super.setLayoutManager(layout);
        applySpanLookup();
    }

    private void applySpanLookup() {
        if (getLayoutManager() instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) getLayoutManager();
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return wrapAdapter != null && wrapAdapter.isItem(position) ? 1 : grid.getSpanCount();
                }
            });
        }
    }

    private int headersCount() {
        return 1 + headerViews.size();
    }

    private void checkEmpty() {
        if (emptyView != null && inner != null) {
            boolean empty = inner.getItemCount() == 0;
            emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
            setVisibility(empty ? View.GONE : View.VISIBLE);
        }
    }

    private boolean isOnTop() {
        return refreshHeader.getParent() != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (lastY == -1) {
            lastY = ev.getRawY();
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                if (isOnTop() && !loadingMore) {
                    refreshHeader.onMove(dy / DRAG_RATE);
                    if (refreshHeader.getVisibleHeight() > 0
                            && refreshHeader.getState() < ValraDorRefreshHeader.STATE_REFRESHING) {
                        return false;
                    }
                }
                break;
            default:
                lastY = -1;
                if (isOnTop() && !loadingMore && refreshHeader.releaseAction() && listener != null) {
                    listener.onRefresh();
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state != SCROLL_STATE_IDLE || listener == null || loadingMore || noMore || wrapAdapter == null
                || refreshHeader.getState() >= ValraDorRefreshHeader.STATE_REFRESHING) {
            return;
        }
        int last = -1;
        for (int i = 0; i < getChildCount(); i++) {
            last = Math.max(last, getChildAdapterPosition(getChildAt(i)));
        }
        if (last >= wrapAdapter.getItemCount() - 1) {
            loadingMore = true;
            footerView.setVisibility(View.VISIBLE);
            listener.onLoadMore();
        }
    }

    private static class FixedHolder extends ViewHolder {
        FixedHolder(View view) {
            super(view);
            // One view per header or footer: it is never handed to another position.
            setIsRecyclable(false);
        }
    }

    /** Refresh header, header views, the app's items, footer. */
    private class WrapAdapter extends Adapter<ViewHolder> {

        boolean isItem(int position) {
            return position >= headersCount() && position < headersCount() + inner.getItemCount();
        }

        @Override
        public int getItemCount() {
            return headersCount() + inner.getItemCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_REFRESH_HEADER;
            }
            if (position < headersCount()) {
                return TYPE_HEADER_BASE - (position - 1);
            }
            if (position == getItemCount() - 1) {
                return TYPE_FOOTER;
            }
            return inner.getItemViewType(position - headersCount());
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_REFRESH_HEADER) {
                return new FixedHolder(refreshHeader);
            }
            if (viewType == TYPE_FOOTER) {
                return new FixedHolder(footerView);
            }
            if (viewType <= TYPE_HEADER_BASE) {
                return new FixedHolder(headerViews.get(TYPE_HEADER_BASE - viewType));
            }
            return inner.onCreateViewHolder(parent, viewType);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(ViewHolder holder, int position) {
            if (isItem(position)) {
                inner.onBindViewHolder(holder, position - headersCount());
            }
        }
    }
}
