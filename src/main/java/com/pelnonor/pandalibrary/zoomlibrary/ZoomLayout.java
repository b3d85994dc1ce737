package com.pelnonor.pandalibrary.zoomlibrary;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The library's zoom frame: core's ZoomLayout (pinch zoom, pan, double-tap listeners), with the
 * listener type and point type the library's callers name.
 */
public class ZoomLayout extends com.pelnonor.core.component.staff.staff.widget.zoomview.ZoomLayout {

    public interface OnDoubleTapListener {
        boolean onDoubleTap(ZoomLayout view, FocusPoint focusPoint);
    }

    /**
     * A point in this layout's coordinates.
     */
    public static class FocusPoint extends TouchPoint {
        FocusPoint(float x, float y) {
            super(x, y);
        }
    }

    public ZoomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addListener(OnDoubleTapListener listener) {
        addOnDoubleTapListener((view, point) -> listener.onDoubleTap(this, new FocusPoint(point.getX(), point.getY())));
    }
}
