/*
 * Stretches or shrinks each timed scroll by a settable factor applied to the requested duration.
 */
package com.gartalia.vrlauncher.view;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class ScaledScroller extends Scroller {
	private double scale = 1.0;

	public ScaledScroller(Context context, Interpolator interpolator) {
		super(context, interpolator);
	}

	public void setScale(double n) {
		scale = n;
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		super.startScroll(startX, startY, dx, dy, (int) (duration * scale));
	}
}
