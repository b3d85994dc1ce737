package com.pelnonor.pandalibrary.base.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.pelnonor.pandalibrary.classroom.PandaViewPager;

/**
 * A pager the user cannot swipe: pages change only through setCurrentItem (the tab bar).
 */
public class NonSwipeableViewPager extends PandaViewPager {

    public NonSwipeableViewPager(Context context) {
        super(context);
        setCanScroll(false);
    }

    public NonSwipeableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCanScroll(false);
    }
}
