package org.lucasr.twowayview.widget;

/*
 * Stand-in for twowayview's StaggeredGridLayoutManager (org.lucasr.twowayview.widget), which is
 * not served. Vertical lanes (columns); each item covers LayoutParams.span neighbouring lanes and
 * goes where those lanes end highest, so items of different heights and spans pack up. Item places
 * are worked out from the top as far as the list is scrolled and kept until the data changes;
 * only the items in view are attached.
 */

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import org.lucasr.twowayview.TwoWayLayoutManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lays out vertically only and saves no state; twowayview's version also scrolls horizontally and
 * restores its scroll position after recreation.
 */
public class StaggeredGridLayoutManager extends TwoWayLayoutManager {

    public static class LayoutParams extends RecyclerView.LayoutParams {
        /** Number of lanes the item covers. */
        public int span = 1;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
            if (source instanceof LayoutParams) {
                span = ((LayoutParams) source).span;
            }
        }
    }

    private final int lanes;
    private final List<Rect> places = new ArrayList<Rect>();
    private int[] laneBottoms;
    private int laidOutWidth = -1;
    private int scrollY;
    private int pendingPosition = RecyclerView.NO_POSITION;

    /** numRows would be the lane count of a horizontal grid; this grid is vertical. */
    public StaggeredGridLayoutManager(Orientation orientation, int numColumns, int numRows) {
        super(orientation);
        lanes = Math.max(1, numColumns);
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(Context c, AttributeSet attrs) {
        return new LayoutParams(c, attrs);
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        return new LayoutParams(lp);
    }

    @Override
    public boolean checkLayoutParams(RecyclerView.LayoutParams lp) {
        return lp instanceof LayoutParams;
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    private void forgetPlaces() {
        places.clear();
        laneBottoms = null;
    }

    @Override
    public void onItemsChanged(RecyclerView recyclerView) {
        forgetPlaces();
    }

    @Override
    public void onItemsAdded(RecyclerView recyclerView, int positionStart, int itemCount) {
        forgetPlaces();
    }

    @Override
    public void onItemsRemoved(RecyclerView recyclerView, int positionStart, int itemCount) {
        forgetPlaces();
    }

    @Override
    public void onItemsUpdated(RecyclerView recyclerView, int positionStart, int itemCount) {
        forgetPlaces();
    }

    @Override
    public void onItemsMoved(RecyclerView recyclerView, int from, int to, int itemCount) {
        forgetPlaces();
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getWidth() != laidOutWidth || places.size() > state.getItemCount()) {
            forgetPlaces();
            laidOutWidth = getWidth();
        }
        if (pendingPosition != RecyclerView.NO_POSITION && state.getItemCount() > 0) {
            int position = Math.min(pendingPosition, state.getItemCount() - 1);
            placeUpTo(recycler, state, 0, position + 1);
            scrollY = places.get(position).top - getPaddingTop();
            pendingPosition = RecyclerView.NO_POSITION;
        }
        fill(recycler, state);
        // After a change the content may end higher than before.
        int over = scrollY - maxScroll(recycler, state);
        if (over > 0) {
            scrollY -= over;
            fill(recycler, state);
        }
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getChildCount() == 0) {
            return 0;
        }
        int target = Math.max(0, Math.min(scrollY + dy, dy > 0 ? maxScroll(recycler, state, scrollY + dy) : scrollY));
        int moved = target - scrollY;
        scrollY = target;
        fill(recycler, state);
        // Views that scrolled out of sight go back to the recycler.
        List<RecyclerView.ViewHolder> scrap = recycler.getScrapList();
        for (int i = scrap.size() - 1; i >= 0; i--) {
            recycler.recycleView(scrap.get(i).itemView);
        }
        return moved;
    }

    @Override
    public void scrollToPosition(int position) {
        pendingPosition = position;
        requestLayout();
    }

    @Override
    public int computeVerticalScrollOffset(RecyclerView.State state) {
        return scrollY;
    }

    @Override
    public int computeVerticalScrollExtent(RecyclerView.State state) {
        return getHeight();
    }

    @Override
    public int computeVerticalScrollRange(RecyclerView.State state) {
        return Math.max(getHeight(), contentBottom() + getPaddingBottom());
    }

    private int contentBottom() {
        int bottom = getPaddingTop();
        if (laneBottoms != null) {
            for (int b : laneBottoms) {
                bottom = Math.max(bottom, b);
            }
        }
        return bottom;
    }

    private int maxScroll(RecyclerView.Recycler recycler, RecyclerView.State state) {
        return maxScroll(recycler, state, scrollY);
    }

    /** The largest scroll offset, placing items as far as needed to see whether wanted is reached. */
    private int maxScroll(RecyclerView.Recycler recycler, RecyclerView.State state, int wanted) {
        placeUpTo(recycler, state, wanted + getHeight(), 0);
        return Math.max(0, contentBottom() + getPaddingBottom() - getHeight());
    }

    /**
     * Works out item places from the top until the lanes reach bottom and count items are placed,
     * or all items are.
     */
    private void placeUpTo(RecyclerView.Recycler recycler, RecyclerView.State state, int bottom, int count) {
        int laneWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / lanes;
        if (laneBottoms == null) {
            laneBottoms = new int[lanes];
            Arrays.fill(laneBottoms, getPaddingTop());
        }
        while (places.size() < state.getItemCount() && (minLaneBottom() < bottom || places.size() < count)) {
            View view = recycler.getViewForPosition(places.size());
            LayoutParams lp = (LayoutParams) view.getLayoutParams();
            int span = Math.max(1, Math.min(lp.span, lanes));
            // The lane group whose lowest end is highest takes the item.
            int start = 0;
            int top = Integer.MAX_VALUE;
            for (int i = 0; i + span <= lanes; i++) {
                int groupTop = 0;
                for (int j = i; j < i + span; j++) {
                    groupTop = Math.max(groupTop, laneBottoms[j]);
                }
                if (groupTop < top) {
                    top = groupTop;
                    start = i;
                }
            }
            int height = measure(view, span * laneWidth);
            int left = getPaddingLeft() + start * laneWidth;
            places.add(new Rect(left, top, left + span * laneWidth, top + height));
            for (int j = start; j < start + span; j++) {
                laneBottoms[j] = top + height;
            }
            recycler.recycleView(view);
        }
    }

    private int minLaneBottom() {
        int min = Integer.MAX_VALUE;
        for (int b : laneBottoms) {
            min = Math.min(min, b);
        }
        return min;
    }

    /** Measures the view at the given outer width; returns its outer height. */
    private int measure(View view, int width) {
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
        Rect decor = new Rect();
        calculateItemDecorationsForChild(view, decor);
        int horizontal = lp.leftMargin + lp.rightMargin + decor.left + decor.right;
        int vertical = lp.topMargin + lp.bottomMargin + decor.top + decor.bottom;
        view.measure(View.MeasureSpec.makeMeasureSpec(Math.max(0, width - horizontal), View.MeasureSpec.EXACTLY),
                getChildMeasureSpec(getHeight(), getHeightMode(), vertical, lp.height, true));
        return view.getMeasuredHeight() + vertical;
    }

    /** Attaches the items that lie in view, at their places less the scroll offset. */
    private void fill(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        if (state.getItemCount() == 0 || getWidth() == 0) {
            forgetPlaces();
            scrollY = 0;
            return;
        }
        placeUpTo(recycler, state, scrollY + getHeight(), 0);
        for (int p = 0; p < places.size(); p++) {
            Rect r = places.get(p);
            if (r.bottom <= scrollY || r.top >= scrollY + getHeight()) {
                continue;
            }
            View view = recycler.getViewForPosition(p);
            addView(view);
            measure(view, r.width());
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
            layoutDecorated(view, r.left + lp.leftMargin, r.top - scrollY + lp.topMargin,
                    r.right - lp.rightMargin, r.bottom - scrollY - lp.bottomMargin);
        }
    }
}
