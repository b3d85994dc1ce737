package com.pelnonor.core;

import butterknife.internal.DebouncingOnClickListener;

import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;

/**
 * ButterKnife's click debounce is one static switch that a click turns off and a task posted to the main looper
 * turns on again. Robolectric drops that task when a test ends right after a click, which would leave every
 * ButterKnife click of the later tests dead; this resetter (robolectric.properties) turns it on between tests.
 */
@Implements(value = DebouncingOnClickListener.class, isInAndroidSdk = false)
public class ShadowDebouncingOnClickListener {
    @Resetter
    public static void reset() {
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
    }
}
