package com.gartalia.vrlauncher.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The screens' tab strip: the design library's TabLayout, one tab per pager page with the
 * adapter's page titles. A pager adapter that listens to page changes is registered on the pager
 * when the strip is bound to it.
 */
public class TabLayout extends android.support.design.widget.TabLayout {

    public TabLayout(Context context) {
        super(context);
    }

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setupWithViewPager(ViewPager viewPager) {
        // super builds one tab per page from the adapter titles before the listener below is
        // added.
        super.setupWithViewPager(viewPager);
        // Only an adapter that is also a page-change listener is registered on the pager.
        if (viewPager != null && viewPager.getAdapter() instanceof ViewPager.OnPageChangeListener) {
            ViewPager.OnPageChangeListener l = (ViewPager.OnPageChangeListener) viewPager.getAdapter();
            // Removing it first keeps a single registration when the strip is bound to the same
            // pager again.
            viewPager.removeOnPageChangeListener(l);
            viewPager.addOnPageChangeListener(l);
        }
    }
}
