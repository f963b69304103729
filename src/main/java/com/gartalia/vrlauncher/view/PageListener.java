/*
 * Declares no methods of its own; implementers receive ViewPager page-change callbacks.
 */
package com.gartalia.vrlauncher.view;

import android.support.v4.view.ViewPager;

public interface PageListener extends ViewPager.OnPageChangeListener {
	
}
