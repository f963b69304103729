package com.gartalia.vrlauncher.view.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.valrador.vrstore.R;

import org.lucasr.twowayview.widget.TwoWayView;

/**
 * SwipeRefreshLayout that also fires a load-more callback when its TwoWayView child
 * shows its last item and the user has dragged upward by at least the touch slop while mode is
 * TYPE_PULLUP.
 */
public class RefreshAndMoreLayout extends SwipeRefreshLayout {
    /**
     * Raw screen Y of the last ACTION_DOWN and the latest ACTION_MOVE (ACTION_DOWN sets both);
     * setLoading(false) resets both to 0.
     */
    private int downY, upY;
    private TwoWayView listView;
    private int touchSlop;
    private OnLoadMoreListener loadMoreListener;
    private Mode mode = Mode.TYPE_NORMAL;
    private View footerView;
    /**
     * Blocks a second load-more until setLoading(false) is called.
     */
    private boolean loading = false;

    public enum Mode {
        TYPE_NORMAL, TYPE_PULLUP,
    }

    public RefreshAndMoreLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Inflated once and reused; setLoading adds it to this layout and removes it again.
        footerView = LayoutInflater.from(context).inflate(R.layout.listview_footer, null, false);
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The parent measures only the list and its spinner; the footer is measured here.
        if (footerView.getParent() == this) {
            footerView.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.AT_MOST));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The footer lies over the bottom of the list while loading.
        if (footerView.getParent() == this) {
            footerView.layout(0, b - t - footerView.getMeasuredHeight(), r - l, b - t);
        }
        // The child is only known after layout, so the list is found lazily and only once.
        if (listView == null) {
            setupListView();
        }
    }

    private void setupListView() {
        // The parent adds its own spinner view first, so the list is the first TwoWayView child.
        for (int i = 0; i < getChildCount() && listView == null; i++) {
            View child = getChildAt(i);
            if (child instanceof TwoWayView) {
                listView = (TwoWayView) child;
                listView.setOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(RecyclerView view, int scrollState) {
                    }

                    @Override
                    public void onScrolled(RecyclerView view, int dx, int dy) {
                        onListScrolled(view, 0, dx, dy);
                    }
                });
            }
        }
    }

    /**
     * Positions are recorded before the event is passed on, so the check on ACTION_UP sees the
     * full drag.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = (int) ev.getRawY();
                upY = downY;
                break;
            case MotionEvent.ACTION_UP:
                if (shouldLoadMore()) {
                    loadMore();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                upY = (int) ev.getRawY();
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean shouldLoadMore() {
        // Cheap checks come first; the drag distance is checked last.
        return mode == Mode.TYPE_PULLUP && isLastItemVisible() && !loading && isPullDistanceEnough();
    }

    private boolean isLastItemVisible() {
        return listView != null && listView.getAdapter() != null && listView.getLastVisiblePosition() == listView.getAdapter().getItemCount() - 1;
    }

    private boolean isPullDistanceEnough() {
        // Up is negative Y, so an upward drag gives a positive value, e.g. 500 - 460 = 40 against
        // a slop of 24.
        return downY - upY >= touchSlop;
    }

    private void loadMore() {
        if (loadMoreListener != null) {
            // Set before the callback so scroll events raised by the callback cannot trigger a
            // second load.
            setLoading(true);
            loadMoreListener.onLoadMore();
        }
    }

    public void setLoading(boolean isLoading) {
        this.loading = isLoading;
        if (loading) {
            // A refresh and a load-more share the one footer; it is added only while unattached.
            if (footerView.getParent() == null) {
                addView(footerView);
            }
        } else {
            removeView(footerView);
            downY = 0;
            upY = 0;
        }

    }

    /**
     * Refresh and load-more share one state: starting a refresh also shows the footer, and
     * stopping it clears loading only once the list is known.
     */
    @Override
    public void setRefreshing(boolean refreshing) {
        super.setRefreshing(refreshing);
        if (!refreshing) {
            if (listView != null) {
                setLoading(refreshing);
            }
        } else {
            setLoading(refreshing);
        }
    }

    public void onListScrolled(RecyclerView parent, int orientation, int dx, int dy) {
        if (shouldLoadMore()) {
            loadMore();
        }
    }

    /**
     * 刷新加载回调接口
     */
    public interface OnLoadMoreListener {
        /**
         * 加载更多
         */
        public void onLoadMore();
    }
}
