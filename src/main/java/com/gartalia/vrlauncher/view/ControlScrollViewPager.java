/*
 * A ViewPager whose touch paging can be switched off: while scrollEnabled is false it neither
 * intercepts its children's touches nor handles its own, so swipes never change the page.
 */
package com.gartalia.vrlauncher.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ControlScrollViewPager extends ViewPager
{
	private boolean scrollEnabled = true;

	public ControlScrollViewPager(Context context)
	{
		super(context);
	}

	public ControlScrollViewPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setScrollEnabled(boolean scrollEnabled)
	{
		this.scrollEnabled = scrollEnabled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event)
	{
		if (scrollEnabled)
		{
			return super.onInterceptTouchEvent(event);
		}
		// Returning false leaves the whole gesture to the child views.
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// A touch no child consumed reaches the pager itself; it must not page either.
		return scrollEnabled && super.onTouchEvent(event);
	}
}
