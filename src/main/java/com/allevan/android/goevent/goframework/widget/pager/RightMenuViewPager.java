package com.allevan.android.goevent.goframework.widget.pager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The right menu's pager of pages (favourites, notifications), inflated from its layout.
 */
public class RightMenuViewPager extends ViewPager {

    public RightMenuViewPager(Context context) {
        super(context);
    }

    public RightMenuViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
