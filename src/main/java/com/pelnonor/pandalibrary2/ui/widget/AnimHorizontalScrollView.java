/*
 * Uses AnimTextView's shared fade helpers, so the strip fades in from transparent when hidden and,
 * after fading out, is set GONE.
 */
package com.pelnonor.pandalibrary2.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * A horizontal strip that fades in and out.
 */
public class AnimHorizontalScrollView extends HorizontalScrollView {
    /**
     * Milliseconds for each fade.
     */
    private static final long DURATION = 300;

    public AnimHorizontalScrollView(Context context) {
        super(context);
    }

    public AnimHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showAnim() {
        AnimTextView.fadeIn(this, DURATION);
    }

    public void hideAnim() {
        AnimTextView.fadeOut(this, DURATION);
    }
}
