/*
 * A ViewPager whose paging by touch can be turned off with setSwipeDisabled; while the flag is set
 * it neither intercepts nor handles touch events. Swiping works at first, because the flag starts
 * out false.
 */
package de.evdezo.boeffla_config_v2;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

// A ViewPager whose swiping between pages can be switched off.
public class CustomViewPager extends ViewPager
{
	private boolean mSwipeDisabled = false;

	public CustomViewPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setSwipeDisabled(boolean disabled)
	{
		mSwipeDisabled = disabled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event)
	{
		// Returning false here leaves the touches to the child views, so controls inside a page
		// keep working while swiping is off.
		return !mSwipeDisabled && super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		return !mSwipeDisabled && super.onTouchEvent(event);
	}
}
