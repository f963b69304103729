package com.gartalia.vrlauncher.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.gartalia.vrlauncher.view.widget.RefreshAndMoreLayout;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.valrador.vrstore.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lucasr.twowayview.TwoWayLayoutManager;
import org.lucasr.twowayview.widget.StaggeredGridLayoutManager;
import org.lucasr.twowayview.widget.TwoWayView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ListWidgetsTest {

    private Activity activity;
    private FrameLayout root;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = new FrameLayout(activity);
        // A fixed 300 by 400 content area makes the pixel positions asserted below exact.
        activity.setContentView(root, new ViewGroup.LayoutParams(300, 400));
    }

    @Test
    public void xRecyclerViewShowsHeaderAndEmptyViewAndCallsLoadMoreAndRefresh() {
        XRecyclerView list = new XRecyclerView(activity);
        EmptyView empty = new EmptyView(activity);
        root.addView(list, new FrameLayout.LayoutParams(300, 400));
        root.addView(empty);
        list.setLayoutManager(new GridLayoutManager(activity, 2, GridLayoutManager.VERTICAL, false));
        final int[] calls = new int[2];
        list.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                calls[0]++;
            }

            @Override
            public void onLoadMore() {
                calls[1]++;
            }
        });
        // Starts with no rows so the empty view shows. Spans are read only under a staggered grid,
        // so the empty array is never indexed here.
        Rows rows = new Rows(0, new int[0]);
        list.setAdapter(rows);
        TextView header = new TextView(activity);
        list.addHeaderView(header);
        // Setting the empty view while there are no rows shows it and hides the list.
        list.setEmptyView(empty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, list.getVisibility());

        rows.count = 20;
        rows.notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, empty.getVisibility());
        assertSame(list, header.getParent());
        // The header takes the full 300 px width even though the grid has two columns.
        assertEquals(300, header.getWidth());
        // Item 0 follows the refresh header and the header view.
        assertEquals("0", ((TextView) list.findViewHolderForAdapterPosition(2).itemView).getText());

        // Items fill positions 2 to 21, so 22 is past the last item; reaching it calls onLoadMore
        // once.
        list.smoothScrollToPosition(22);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1, calls[1]);
        // The load-more is ended before the refresh gesture below.
        list.setNoMore(true);
        list.complete();

        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        // A 300 px downward drag from the top pulls out the refresh header, and onRefresh is
        // called once on release.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 150, 50, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 150, 200, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_MOVE, 150, 350, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 150, 350, 0));
        assertEquals(1, calls[0]);
    }

    @Test
    public void staggeredGridLaysItemsOutBySpan() {
        TwoWayView grid = new TwoWayView(activity);
        root.addView(grid, new FrameLayout.LayoutParams(300, 400));
        grid.setLayoutManager(new StaggeredGridLayoutManager(TwoWayLayoutManager.Orientation.VERTICAL, 2, 3));
        // One full-width row, then items of one lane each, every one going where the lanes end highest.
        grid.setAdapter(new Rows(5, new int[]{2, 1, 1, 1, 1}, 100, 50, 80, 60, 500));
        shadowOf(Looper.getMainLooper()).idle();

        // Item 0 spans both lanes and ends at 100. Items 1 (height 50) and 2 (height 80) start at
        // 100 in lanes 0 and 150. Lane 0 ends first, at 150, so item 3 goes there. Lane 1 then
        // ends at 180 against 210, so item 4 starts at 180.
        assertPlace(grid, 0, 0, 0, 300);
        assertPlace(grid, 1, 0, 100, 150);
        assertPlace(grid, 2, 150, 100, 150);
        assertPlace(grid, 3, 0, 150, 150);
        assertPlace(grid, 4, 150, 180, 150);
        // Item 4 starts at 180, inside the 400 px view, so all five are visible.
        assertEquals(4, grid.getLastVisiblePosition());

        // Every child moves up by the 30 px scrolled.
        grid.scrollBy(0, 30);
        assertPlace(grid, 0, 0, -30, 300);
    }

    @Test
    public void refreshStartedDuringALoadMoreShowsTheOneFooter() {
        RefreshAndMoreLayout layout = new RefreshAndMoreLayout(activity, null);
        root.addView(layout, new FrameLayout.LayoutParams(300, 400));
        layout.setLoading(true); // as a load-more does
        layout.setRefreshing(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, layout.getChildCount()); // the refresh spinner and the footer
    }

    /**
     * The position must be laid out, or findViewHolderForAdapterPosition returns null.
     */
    private static void assertPlace(RecyclerView list, int position, int left, int top, int width) {
        View v = list.findViewHolderForAdapterPosition(position).itemView;
        assertEquals(left, v.getLeft());
        assertEquals(top, v.getTop());
        assertEquals(width, v.getWidth());
    }

    /** Text rows, inflated with their parent as the screens' adapters do; spans and heights per row. */
    static class Rows extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        int count;
        final int[] spans;
        final int[] heights;

        Rows(int count, int[] spans, int... heights) {
            this.count = count;
            this.spans = spans;
            this.heights = heights;
        }

        @Override
        public int getItemCount() {
            return count;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflating with the parent but without attaching gives the layout manager's own
            // LayoutParams, which the span cast below relies on.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_footer, parent, false);
            return new RecyclerView.ViewHolder(v) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText(String.valueOf(position));
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            // Rows past the heights array are 100 px high.
            lp.height = position < heights.length ? heights[position] : 100;
            if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                ((StaggeredGridLayoutManager.LayoutParams) lp).span = spans[position];
            }
        }
    }
}
