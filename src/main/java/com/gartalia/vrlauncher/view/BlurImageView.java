package com.gartalia.vrlauncher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The poster image of the photo detail screen.
 */
public class BlurImageView extends ImageView {

    /**
     * This draws exactly like an ImageView. The two-argument constructor is the one layout
     * inflation calls.
     */
    public BlurImageView(Context context) {
        super(context);
    }

    public BlurImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BlurImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
