/*
 * Static helpers for approximate equality within a fixed 0.001 tolerance and for clamping a value
 * into a range.
 */
package com.pelnonor.core.component.staff.staff.widget.zoomview;

public class MathUtils {
    public static final float FLOAT_EPSILON = 0.001f;
    public static final double DOUBLE_EPSILON = 0.001;

    public static boolean isEqual(float a, float b) {
        return isEqual(a, b, FLOAT_EPSILON);
    }

    public static boolean isEqual(float a, float b, float epsilon) {
        // The exact compare makes equal infinities, and NaN against NaN, count as equal, where the
        // subtraction would give NaN and fail the tolerance test.
        return Float.compare(a, b) == 0 || Math.abs(a-b) <= epsilon;
    }

    public static boolean isEqual(double a, double b) {
        return isEqual(a, b, DOUBLE_EPSILON);
    }

    public static boolean isEqual(double a, double b, double epsilon) {
        return Double.compare(a, b) == 0 || Math.abs(a-b) <= epsilon;
    }

    /**
     * The argument order is lower bound, value, upper bound: clamp(0, 5, 3) gives 3 and clamp(0,
     * -2, 3) gives 0. If the lower bound exceeds the upper, the lower bound wins.
     */
    public static float clamp(float a, float b, float limit) {
        return Math.max(a, Math.min(b, limit));
    }

    public static long clamp(long a, long b, long limit) {
        return Math.max(a, Math.min(b, limit));
    }

    public static int clamp(int a, int b, int limit) {
        return Math.max(a, Math.min(b, limit));
    }

    public static double clamp(double a, double b, double limit) {
        return Math.max(a, Math.min(b, limit));
    }
}
