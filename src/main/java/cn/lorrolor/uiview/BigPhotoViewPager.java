/*
 * A ViewPager whose touch interception catches any exception from the standard logic, prints it
 * and reports the event as not intercepted, so the gesture goes on to the child views instead of
 * ending the app.
 */
package cn.lorrolor.uiview;

import android.content.Context;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 查看大图控件
 *
 */

public class BigPhotoViewPager extends ViewPager {
    public BigPhotoViewPager(Context context) {
        super(context);
    }

    public BigPhotoViewPager(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent paramMotionEvent) {
        boolean bool;
        try {
            bool = super.onInterceptTouchEvent(paramMotionEvent);
        } catch (Exception e) {
            e.printStackTrace();
            bool = false;
        }
        return bool;
    }
}
