package com.gartalia.vrlauncher.action.more;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class TaskCustomListView extends ListView {
    public TaskCustomListView(Context context, AttributeSet attrs) {
        super( context, attrs );
    }

    @Override
    protected void onMeasure( int widthMeasureSpec , int heightMeasureSpec ) {
        // Measure with an effectively unbounded height so all rows are laid out.
        int expandSpec = MeasureSpec.makeMeasureSpec( Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST );
        super.onMeasure( widthMeasureSpec , expandSpec );
    }
}
