/*
 * Replaces RelativeLayout's pressed-state propagation: setPressed goes only to children with
 * duplicateParentState enabled, and other children keep their own pressed state.
 */
package com.gartalia.vrlauncher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 重写RelateLayout，使子View都能获取到父View的pressed状态
 */
public class DuplicateParentStateAwareRelateLayout extends RelativeLayout
{

	public DuplicateParentStateAwareRelateLayout(Context context)
	{
		super(context);
	}

	public DuplicateParentStateAwareRelateLayout(Context context,
			AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public DuplicateParentStateAwareRelateLayout(Context context,
			AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected void dispatchSetPressed(boolean pressed)
	{
		// The superclass implementation is not called, so this loop is the only propagation.
		for (int i = 0; i < getChildCount(); i++)
		{
			if (getChildAt(i).isDuplicateParentStateEnabled())
			{
				getChildAt(i).setPressed(pressed);
			}
		}
	}

}
