package org.lucasr.twowayview.widget;

/*
 * Stand-in for twowayview's TwoWayView (org.lucasr.twowayview.widget), which is not served:
 * a RecyclerView that reports its last visible adapter position.
 */

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class TwoWayView extends RecyclerView {

    public TwoWayView(Context context) {
        super(context);
    }

    /**
     * Ignores any XML layout manager, which twowayview's view creates.
     */
    public TwoWayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TwoWayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** The largest adapter position among the laid-out children, -1 when there is none. */
    public int getLastVisiblePosition() {
        int last = -1;
        for (int i = 0; i < getChildCount(); i++) {
            last = Math.max(last, getChildAdapterPosition(getChildAt(i)));
        }
        return last;
    }
}
