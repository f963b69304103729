/*
 * Leaves pages at or left of centre unscaled and in place, while a page coming in from the right
 * is held in place, shrunk and faded; pages past position 1 are left unchanged.
 */
package com.zenvavio.page.transform;

import android.view.View;

public class ZoomOutPageTransformer extends BasePageTransformer{

    @Override
    protected void onTransform(View view, float position) {
        final float height = view.getHeight();
        final float width = view.getWidth();

        if (position <= 0) {
            view.setTranslationX(0);
            view.setScaleX(1);
            view.setScaleY(1);
        } else if (position <= 1) {
            // Scale goes from 1 at position 0 to 0.75 at position 1; position 0.5 gives 0.875 and
            // alpha 0.5.
            float scale = 0.75f + (1 - Math.abs(position)) * 0.25f;
            view.setAlpha(1 - position);
            view.setPivotY(0.5f * height);
            // Shifting by -position*width cancels the page's own horizontal offset, so it stays at
            // the same spot.
            view.setTranslationX(-position * width);
            view.setScaleX(scale);
            view.setScaleY(scale);
        }
    }

    @Override
    protected boolean isTransformEnabled() {
        return true;
    }
}
