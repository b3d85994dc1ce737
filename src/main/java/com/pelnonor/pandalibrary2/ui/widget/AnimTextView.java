/*
 * A TextView whose show and hide run short alpha fades. The static fadeIn and fadeOut are shared
 * with other widgets in the package. Once hideAndNeverShow sets neverShow, which nothing clears,
 * later showAnim calls are ignored.
 */
package com.pelnonor.pandalibrary2.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A hint text that fades in and out; once hidden for good it no longer shows.
 */
public class AnimTextView extends AppCompatTextView {
    private static final long DURATION = 300;
    private boolean neverShow;

    public AnimTextView(Context context) {
        super(context);
    }

    public AnimTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showAnim() {
        if (!neverShow) {
            fadeIn(this, DURATION);
        }
    }

    public void hideAnim() {
        fadeOut(this, DURATION);
    }

    public void hideAndNeverShow() {
        neverShow = true;
        hideAnim();
    }

    static void fadeIn(View view, long duration) {
        // Cancels any running fade first, so a fade-out under way stops before its end action
        // could hide the view.
        view.animate().cancel();
        // Starts from transparent only when hidden; a view already visible fades up from its
        // current alpha.
        if (view.getVisibility() != View.VISIBLE) {
            view.setAlpha(0f);
            view.setVisibility(View.VISIBLE);
        }
        view.animate().alpha(1f).setDuration(duration).start();
    }

    static void fadeOut(View view, long duration) {
        view.animate().cancel();
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Set GONE at the end, so the hidden view takes no layout space.
        view.animate().alpha(0f).setDuration(duration).withEndAction(() -> view.setVisibility(View.GONE)).start();
    }
}
