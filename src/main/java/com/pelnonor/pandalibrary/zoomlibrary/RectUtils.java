/*
 * Converts between Rect or RectF and float arrays in left, top, right, bottom order. Every array
 * passed in must hold at least four elements.
 */
package com.pelnonor.pandalibrary.zoomlibrary;

import android.graphics.Rect;
import android.graphics.RectF;

public class RectUtils {

    public static void setRect(Rect rect, float[] coords) {
        setRect(rect, coords[0], coords[1], coords[2], coords[3]);
    }

    public static void setRect(RectF rect, float[] coords) {
        setRect(rect, coords[0], coords[1], coords[2], coords[3]);
    }

    public static void setRect(RectF rect, float l, float t, float r, float b) {
        // The RectF overload also rounds each edge to a whole number, so 1.5 becomes 2 and
        // fractional bounds are lost.
        rect.set(Math.round(l), Math.round(t), Math.round(r), Math.round(b));
    }

    public static void setRect(Rect rect, float l, float t, float r, float b) {
        rect.set(Math.round(l), Math.round(t), Math.round(r), Math.round(b));
    }

    /**
     * Writes into the caller's array without resizing it.
     */
    public static void copyToArray(float[] coords, Rect rect) {
        coords[0] = rect.left;
        coords[1] = rect.top;
        coords[2] = rect.right;
        coords[3] = rect.bottom;
    }

    public static void copyToArray(float[] coords, RectF rect) {
        coords[0] = rect.left;
        coords[1] = rect.top;
        coords[2] = rect.right;
        coords[3] = rect.bottom;
    }

}
