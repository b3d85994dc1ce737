package com.pelnonor.pandalibrary.zoomlibrary;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A frame that pinch-zooms and pans its content (scale between min 1 and max 3) and hands
 * double taps to its listeners. While not zoomed, swipes go to the parent pager; while zoomed,
 * the parent gets them only when allowed (at the content edge, or always when scaled).
 */
public class ZoomLayout extends FrameLayout {
    private float scale = 1f;
    private float minScale = 1f;
    private float maxScale = 3f;
    private float translateX;
    private float translateY;
    private boolean allowParentInterceptOnEdge = true;
    private boolean allowParentInterceptOnScaled;
    private final List<OnDoubleTapListener> tapListeners = new ArrayList<>();
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    private ValueAnimator animator;

    public interface OnDoubleTapListener {
        boolean onDoubleTap(ZoomLayout view, FocusPoint focusPoint);
    }

    /**
     * A point in this layout's coordinates.
     */
    public static class FocusPoint {
        private final float x;
        private final float y;

        FocusPoint(float x, float y) {
            this.x = x;
            this.y = y;
        }

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }
    }

    public ZoomLayout(Context context) {
        this(context, null);
    }

    public ZoomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                requestParentIntercept(false);
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                applyScale(scale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (scale <= minScale || scaleDetector.isInProgress()) {
                    return false;
                }
                float wantedX = translateX - distanceX;
                translateX = clampX(wantedX);
                translateY = clampY(translateY - distanceY);
                boolean atEdge = translateX != wantedX;
                requestParentIntercept(allowParentInterceptOnScaled || (atEdge && allowParentInterceptOnEdge));
                invalidate();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                FocusPoint point = new FocusPoint(e.getX(), e.getY());
                for (OnDoubleTapListener listener : tapListeners) {
                    if (listener.onDoubleTap(ZoomLayout.this, point)) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    public void setAllowParentInterceptOnEdge(boolean allow) {
        allowParentInterceptOnEdge = allow;
    }

    public void setAllowParentInterceptOnScaled(boolean allow) {
        allowParentInterceptOnScaled = allow;
    }

    public void addListener(OnDoubleTapListener listener) {
        tapListeners.add(listener);
    }

    public float getScale() {
        return scale;
    }

    public float getMinScale() {
        return minScale;
    }

    public float getMaxScale() {
        return maxScale;
    }

    public void setScale(float scale, boolean animate) {
        setScale(scale, getWidth() / 2f, getHeight() / 2f, animate);
    }

    /**
     * Zooms to scale keeping the point (focusX, focusY) where it is on screen.
     */
    public void setScale(float scale, final float focusX, final float focusY, boolean animate) {
        if (animator != null) {
            animator.cancel();
        }
        if (!animate) {
            applyScale(scale, focusX, focusY);
            return;
        }
        animator = ValueAnimator.ofFloat(this.scale, FloatMath.clamp(minScale, scale, maxScale));
        animator.setDuration(200);
        animator.addUpdateListener(animation -> applyScale((float) animation.getAnimatedValue(), focusX, focusY));
        animator.start();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            requestParentIntercept(scale <= minScale || allowParentInterceptOnScaled);
        }
        scaleDetector.onTouchEvent(ev);
        gestureDetector.onTouchEvent(ev);
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.save();
        canvas.translate(translateX, translateY);
        canvas.scale(scale, scale);
        super.dispatchDraw(canvas);
        canvas.restore();
    }

    private void applyScale(float newScale, float focusX, float focusY) {
        newScale = FloatMath.clamp(minScale, newScale, maxScale);
        float ratio = newScale / scale;
        translateX = focusX - (focusX - translateX) * ratio;
        translateY = focusY - (focusY - translateY) * ratio;
        scale = newScale;
        translateX = clampX(translateX);
        translateY = clampY(translateY);
        invalidate();
    }

    private float clampX(float x) {
        return FloatMath.clamp(getWidth() - getWidth() * scale, x, 0);
    }

    private float clampY(float y) {
        return FloatMath.clamp(getHeight() - getHeight() * scale, y, 0);
    }

    private void requestParentIntercept(boolean allow) {
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(!allow);
        }
    }
}
