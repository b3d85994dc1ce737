/*
 * Resizes an activity's content root to the visible window area so the layout follows the soft
 * keyboard. assistActivity attaches a global-layout listener to the first child of
 * android.R.id.content; on each layout pass the visible frame height is compared with the last one
 * seen, and when it differs the child's FrameLayout height is set and a new layout is requested.
 * The last height seen is kept in the instance that the listener holds.
 */
package com.pelnonor.pandalibrary.common.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * To use this class, simply invoke assistActivity() on an Activity that already has its content view set.
 */
public class AndroidBug5497Workaround
{
    public static void assistActivity (Activity activity)
    {
        // The instance is not stored anywhere; the layout listener registered in the constructor
        // holds it.
        new AndroidBug5497Workaround(activity);
    }

    private View contentView;
    private FrameLayout.LayoutParams contentParams;
    /**
     * Starts at 0, so the first layout pass with a visible area always applies a height.
     */
    private int usableHeightPrevious;

    private AndroidBug5497Workaround (Activity activity)
    {
        FrameLayout content = activity.findViewById(android.R.id.content);
        contentView = content.getChildAt(0);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                possiblyResizeChildOfContent();
            }
        });
        // The cast holds because the child sits directly inside the FrameLayout content view.
        contentParams = (FrameLayout.LayoutParams)contentView.getLayoutParams();
    }

    private void possiblyResizeChildOfContent ()
    {
        int usableHeightNow = computeUsableHeight();
        if( usableHeightNow != usableHeightPrevious ){
            int usableHeightSansKeyboard = contentView.getRootView().getHeight();
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            // E.g. a root of 2000 px with 1200 visible gives a difference of 800, which is above
            // 500, so the height becomes 1200; with 1950 visible the difference is 50, so the
            // height goes back to 2000.
            if(heightDifference > (usableHeightSansKeyboard / 4)){
                // keyboard probably just became visible
                contentParams.height = usableHeightSansKeyboard - heightDifference;

            }else{
                // keyboard probably just became hidden
                contentParams.height = usableHeightSansKeyboard;
            }

            contentView.requestLayout();
            // Stored only after a change is applied, so layout passes with an unchanged height do
            // nothing.
            usableHeightPrevious = usableHeightNow;
        }
    }

    private int computeUsableHeight ()
    {
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);
        // The height of the visible window frame, which shrinks when the keyboard covers the
        // bottom of the window.
        return (r.bottom - r.top);
    }
}
