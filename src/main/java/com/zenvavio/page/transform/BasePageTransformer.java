package com.zenvavio.page.transform;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Base of the pager transformers: the pager's callback runs the subclass's transform while it is
 * enabled.
 */
public abstract class BasePageTransformer implements ViewPager.PageTransformer {

    @Override
    public final void transformPage(View page, float position) {
        // While disabled, pages are left untouched and keep whatever the last transform set.
        if (isTransformEnabled()) {
            onTransform(page, position);
        }
    }

    /** position: 0 is the current page, -1 one page to the left, 1 one page to the right. */
    protected abstract void onTransform(View page, float position);

    /**
     * Subclasses override this to switch the transform off; it is on by default.
     */
    protected boolean isTransformEnabled() {
        return true;
    }
}
