/*
 * Draws its children through one scale-then-translate matrix and routes touches so that children
 * see content coordinates while the gesture detectors see layout coordinates. Touch input goes
 * from dispatchTouchEvent to the detectors, then to applyScale, pan or fling. Each of these
 * changes scale or translateX/translateY, clamps the translation and rebuilds matrix and inverse
 * in updateMatrix. dispatchDraw applies matrix and dispatchToChildren applies inverse, so the two
 * must be rebuilt together. Flings advance in computeScroll, driven by redraws, and setScale's
 * animator calls applyScale on each frame.
 */
package com.pelnonor.core.component.staff.staff.widget.zoomview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A FrameLayout whose children are shown zoomed and panned as one picture: pinch to zoom, drag to
 * pan, fling, and double-tap listeners. Children get touches in their own, unzoomed coordinates.
 * While the doodle view is enabled every touch goes to the children, with no pan or zoom, and the
 * parent may not take the gesture.
 */
public class ZoomLayout extends FrameLayout {

    public interface OnDoubleTapListener {
        boolean onDoubleTap(ZoomLayout view, TouchPoint touchPoint);
    }

    /**
     * A point in this layout's coordinates.
     */
    public static class TouchPoint {
        private final float x;
        private final float y;

        public TouchPoint(float x, float y) {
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

    private static final long ANIMATION_MS = 200;

    /**
     * Maps content to layout coordinates: a content point p appears at p·scale + translate.
     * inverse undoes this, and touches for the children are mapped through it.
     */
    private final Matrix matrix = new Matrix();
    private final Matrix inverse = new Matrix();
    private final List<OnDoubleTapListener> doubleTapListeners = new ArrayList<>();
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    private ScrollerCompat scroller;
    private ValueAnimator animator;

    private float minScale = 1f;
    private float maxScale = 3f;
    private float scale = 1f;
    private float translateX;
    private float translateY;
    private boolean allowParentInterceptOnEdge = true;
    private boolean allowParentInterceptOnScaled = false;
    private boolean doodleViewEnable = false;

    public ZoomLayout(Context context) {
        this(context, null);
    }

    public ZoomLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZoomLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        scroller = ScrollerCompat.getScroller(context);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                applyScale(scale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A new touch stops a running fling at once, so the content doesn't keep sliding
                // under the finger.
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX/Y are the previous position minus the current one, so they are negated
                // to move the content with the finger.
                pan(-distanceX, -distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                fling((int) velocityX, (int) velocityY);
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                TouchPoint point = new TouchPoint(e.getX(), e.getY());
                boolean handled = false;
                // The list is copied so a listener may add listeners during the callback. Every
                // listener is called even after one returns true, and the result is true if any
                // did. The point is in layout coordinates, not content coordinates, because the
                // detector sees unmapped events.
                for (OnDoubleTapListener listener : new ArrayList<>(doubleTapListeners)) {
                    handled |= listener.onDoubleTap(ZoomLayout.this, point);
                }
                return handled;
            }
        });
    }

    public void setAllowParentInterceptOnEdge(boolean allow) {
        this.allowParentInterceptOnEdge = allow;
    }

    public void setAllowParentInterceptOnScaled(boolean allow) {
        this.allowParentInterceptOnScaled = allow;
    }

    public void addOnDoubleTapListener(OnDoubleTapListener listener) {
        doubleTapListeners.add(listener);
    }

    /**
     * While enabled, touches are for the doodle view under the finger, not for pan and zoom.
     */
    public void setDoodleViewEnable(boolean enable) {
        this.doodleViewEnable = enable;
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
     * Zooms about the focus point (layout coordinates), which stays where it is on screen.
     */
    public void setScale(float newScale, final float focusX, final float focusY, boolean animate) {
        // Cancelling first keeps an older animation from writing its scale frames over the new
        // one.
        if (animator != null) {
            animator.cancel();
        }
        final float target = MathUtils.clamp(minScale, newScale, maxScale);
        if (!animate) {
            applyScale(target, focusX, focusY);
            return;
        }
        // The animation starts from the current scale, and every frame re-anchors on the same
        // focus point, so that point stays put for the whole animation.
        animator = ValueAnimator.ofFloat(scale, target);
        animator.setDuration(ANIMATION_MS);
        animator.addUpdateListener(animation -> applyScale((float) animation.getAnimatedValue(), focusX, focusY));
        animator.start();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // In doodle mode the parent is told on ACTION_DOWN not to intercept, and no event reaches
        // the detectors, so scale and translation stay fixed while drawing.
        if (doodleViewEnable) {
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                requestParentDisallowIntercept(true);
            }
            return dispatchToChildren(ev);
        }
        // Only single-finger events go to the children; once a second finger lands, only the
        // detectors see the events. The method returns true in every case, so this layout keeps
        // receiving the rest of the gesture.
        boolean childHandled = ev.getPointerCount() == 1 && dispatchToChildren(ev);
        scaleDetector.onTouchEvent(ev);
        gestureDetector.onTouchEvent(ev);
        return true | childHandled;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.save();
        // Children draw in content coordinates; concatenating matrix shows them scaled and
        // shifted, and save/restore keeps the transform off anything drawn afterwards.
        canvas.concat(matrix);
        super.dispatchDraw(canvas);
        canvas.restore();
    }

    @Override
    public void computeScroll() {
        // Runs on each redraw. While the fling lasts, updateMatrix calls invalidate, which
        // schedules the next frame, so the fling keeps advancing until the scroller reports it is
        // done.
        if (scroller.computeScrollOffset()) {
            translateX = scroller.getCurrX();
            translateY = scroller.getCurrY();
            updateMatrix();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The allowed translation range depends on width and height, so the translation is
        // re-clamped when the size changes.
        clampTranslation();
        updateMatrix();
    }

    private boolean dispatchToChildren(MotionEvent ev) {
        // The event is copied before transform because the original still goes to the detectors in
        // layout coordinates; the copy is recycled after dispatch.
        MotionEvent mapped = MotionEvent.obtain(ev);
        mapped.transform(inverse);
        boolean handled = super.dispatchTouchEvent(mapped);
        mapped.recycle();
        return handled;
    }

    private void applyScale(float newScale, float focusX, float focusY) {
        newScale = MathUtils.clamp(minScale, newScale, maxScale);
        // The content point under the focus stays under it.
        float contentX = (focusX - translateX) / scale;
        float contentY = (focusY - translateY) / scale;
        scale = newScale;
        // Example: at scale 1 and translation 0, a focus x of 100 gives contentX 100. At new scale
        // 2, translateX becomes 100 − 100·2 = −100, so content x 100 is still drawn at layout x
        // 100.
        translateX = focusX - contentX * scale;
        translateY = focusY - contentY * scale;
        clampTranslation();
        updateMatrix();
    }

    private void pan(float dx, float dy) {
        float oldX = translateX;
        float oldY = translateY;
        translateX += dx;
        translateY += dy;
        clampTranslation();
        // atEdge means the clamp undid the whole horizontal move while the drag is mainly
        // horizontal, e.g. dragging right when translateX is already at its upper bound 0.
        boolean atEdge = MathUtils.isEqual(oldX, translateX) && Math.abs(dx) > Math.abs(dy);
        boolean scaled = scale > minScale && !MathUtils.isEqual(scale, minScale);
        // At minimum scale the parent may always take the gesture. When zoomed, it may do so only
        // if both allow flags are set and the content is at a horizontal edge. With the default
        // allowParentInterceptOnScaled false, a zoomed layout keeps every drag.
        boolean parentMayTake = !scaled
                || (allowParentInterceptOnScaled && allowParentInterceptOnEdge && atEdge);
        requestParentDisallowIntercept(!parentMayTake);
        updateMatrix();
    }

    private void fling(int velocityX, int velocityY) {
        // These fling limits match clampTranslation's range: for width 400 at scale 2, x may go
        // from −400 to 0.
        int minX = (int) (getWidth() - getWidth() * scale);
        int minY = (int) (getHeight() - getHeight() * scale);
        scroller.fling((int) translateX, (int) translateY, velocityX, velocityY, minX, 0, minY, 0, 0, 0);
        postInvalidateOnAnimation();
    }

    private void clampTranslation() {
        // The bounds passed are w − w·scale and 0. At scale 2 on width 400, translateX is held
        // between −400 and 0, so the content keeps covering the layout with no gap at either side.
        // At scale 1 both bounds are 0 and panning has no effect.
        translateX = MathUtils.clamp(getWidth() - getWidth() * scale, translateX, 0f);
        translateY = MathUtils.clamp(getHeight() - getHeight() * scale, translateY, 0f);
    }

    private void updateMatrix() {
        // Scale is applied before translate, matching the formula applyScale uses. inverse is
        // rebuilt here so that touch mapping never lags behind the drawing.
        matrix.reset();
        matrix.postScale(scale, scale);
        matrix.postTranslate(translateX, translateY);
        matrix.invert(inverse);
        invalidate();
    }

    private void requestParentDisallowIntercept(boolean disallow) {
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(disallow);
        }
    }
}
