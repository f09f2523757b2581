package com.qualadex.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;

import com.google.android.material.tabs.TabLayout;

/**
 * A {@link TabLayout} who centers its tabs.
 */
public class CenteringTabLayout extends TabLayout {
	
	public CenteringTabLayout(Context context) {
		super(context);
	}
	
	public CenteringTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public CenteringTabLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		//Never intercept touches from children.
		return false;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Pad the tab strip so the first and last tabs can sit in the center.
		ViewGroup mTabStrip = (ViewGroup) getChildAt(0);
		View firstTab = mTabStrip.getChildAt(0);
		View lastTab = mTabStrip.getChildAt(mTabStrip.getChildCount() - 1);
		if (firstTab != null && lastTab != null) {
			int start = (getWidth()/2) - (firstTab.getWidth()/2);
			int end = (getWidth()/2) - (lastTab.getWidth()/2);
			ViewCompat.setPaddingRelative(mTabStrip, start, 0, end, 0);
		}
	}
}
