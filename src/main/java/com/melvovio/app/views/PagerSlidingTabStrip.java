package com.melvovio.app.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The tabs above a ViewPager, one per page title.
 */
public class PagerSlidingTabStrip extends com.astuetz.PagerSlidingTabStrip {

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
