/*
 * Float helpers for comparing within a tolerance and clamping to a range.
 */
package com.pelnonor.pandalibrary.zoomlibrary;

public class FloatMath {

    public static boolean approxEquals(float f1, float f2) {
        return approxEquals(f1, f2, 0.001f);
    }

    public static boolean approxEquals(float f1, float f2, float eps) {
        // Float.compare is checked first because equal infinities subtract to NaN and would
        // otherwise fail the tolerance test.
        return Float.compare(f1, f2) == 0 || Math.abs(f1 - f2) <= eps;
    }

    public static float clamp(float minValue, float value, float maxValue) {
        // When minValue is greater than maxValue, the result is always minValue.
        return Math.max(minValue, Math.min(value, maxValue));
    }
}
