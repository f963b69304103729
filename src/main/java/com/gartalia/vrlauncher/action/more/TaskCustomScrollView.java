/*
 * A ScrollView that can be inflated from layout XML, with its child-rectangle scroll calculation
 * replaced.
 */
package com.gartalia.vrlauncher.action.more;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class TaskCustomScrollView extends ScrollView {
    public TaskCustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Prevents automatic scrolling to a child that gains focus.
    @Override
    protected int computeScrollDeltaToGetChildRectOnScreen( Rect rect) {
        // With a zero delta, requests to bring a child rectangle on screen leave the scroll offset
        // where it is.
        return 0;
    }
}
