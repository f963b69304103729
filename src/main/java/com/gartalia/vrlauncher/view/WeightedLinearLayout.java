/*
 * Widens to at least a fraction of the screen width when the parent lets it size itself up to a
 * limit: 0.9 of the width when the display is taller than wide, 0.45 otherwise.
 */
package com.gartalia.vrlauncher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;

public class WeightedLinearLayout extends LinearLayout {
	private float landscapeRatio;
	private float portraitRatio;

	/**
	 * The ratios stay 0 here, so the ratio check in onMeasure fails and this layout measures like
	 * a plain LinearLayout.
	 */
	public WeightedLinearLayout(Context context) {
		super(context);
	}

	public WeightedLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		portraitRatio = 0.9f;
		landscapeRatio = 0.45f;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
		boolean bPortrait = dm.widthPixels < dm.heightPixels;
		float ratio = bPortrait ? portraitRatio : landscapeRatio;
		boolean bRemeasure = false;
		int ws = View.MeasureSpec.getMode(widthMeasureSpec);

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int w = getMeasuredWidth();
		int h = getMeasuredHeight();

		// Fixing both sizes from the first pass keeps the height unchanged if a second pass is
		// needed.
		widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(w,
				View.MeasureSpec.EXACTLY);
		heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(h,
				View.MeasureSpec.EXACTLY);
		
		// On a 1080 px wide portrait screen the floor is 972 px, so a width of 600 px measured
		// under AT_MOST is remeasured at exactly 972.
		if (ws == View.MeasureSpec.AT_MOST && ratio > 0
				&& w < dm.widthPixels * ratio) {
			w = (int) (dm.widthPixels * ratio);
			widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(w,
					View.MeasureSpec.EXACTLY);
			bRemeasure = true;
		}

		if (bRemeasure) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
