/*
 * A text banner that slides down from above when shown and slides back up when hidden, and hides
 * itself on a single tap or an upward fling. It listens to its own touches and passes them to a
 * GestureDetector that calls back into this same object. Every change to VISIBLE or GONE plays the
 * slide animation, whoever makes the call.
 */
package com.pelnonor.pandalibrary.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.pelnonor.pandalibrary.R;

/**
 * 顶部警告弹窗
 */
public class TopRemindView extends AppCompatTextView implements GestureDetector.OnGestureListener, View.OnTouchListener {

    private static final int FLING_MIN_VELOCITY = 0;
    /**
     * The minimum upward travel in pixels between the start and end of a fling; because the
     * velocity threshold is 0, any nonzero vertical speed passes.
     */
    private static final int FLING_MIN_DISTANCE = 50;

    private GestureDetector gestureDetector;

    public TopRemindView(Context context) {
        this(context, null);
    }

    public TopRemindView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TopRemindView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        gestureDetector = new GestureDetector(context, this);
        setOnTouchListener(this);
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Returning true claims the down event, so the detector receives the rest of the gesture
        // and taps and flings reach the callbacks below.
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        this.setVisibility(GONE);
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // e1.y minus e2.y is positive for an upward swipe; from y 300 to y 200 gives 100, which
        // exceeds 50 and hides the banner.
        if (e1.getY() - e2.getY() > FLING_MIN_DISTANCE && Math.abs(velocityY) > FLING_MIN_VELOCITY) {
            this.setVisibility(GONE);
        }
        return true;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // The slide covers the main_device_height dimension over 300 ms; a change to INVISIBLE
        // plays no animation.
        float height = getResources().getDimension(R.dimen.main_device_height);
        if (visibility == View.VISIBLE) {
            TranslateAnimation animation = new TranslateAnimation(0,0,-height,0);
            animation.setDuration(300);
            startAnimation(animation);
        }else if (visibility == View.GONE) {
            TranslateAnimation animation = new TranslateAnimation(0,0,0,-height);
            animation.setDuration(300);
            startAnimation(animation);
        }
    }
}
