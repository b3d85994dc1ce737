/*
 * ViewPager whose swiping can be turned off at runtime through canScroll. When it is off, the
 * pager neither intercepts touches nor pages. IllegalArgumentException from the base touch
 * handling is caught and printed instead of being passed on.
 */
package com.pelnonor.pandalibrary.classroom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class PandaViewPager extends ViewPager {
    private boolean canScroll = true;

    public PandaViewPager(Context context) {
        super(context);
    }

    public PandaViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isCanScroll() {
        return canScroll;
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    /**
     * Returning false while scrolling is off lets child views receive every touch.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            if (canScroll) {
                return super.onInterceptTouchEvent(ev);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returns true to consume the event without paging, so it is not handed up to the parent.
        if (!canScroll){
            return true;
        }
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return false;
    }
}
