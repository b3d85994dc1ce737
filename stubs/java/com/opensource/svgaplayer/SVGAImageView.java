/*
 * Replacement for SVGAPlayer 2.6.x: SVGAImageView, an ImageView that plays the SVGA drawable it
 * holds; startAnimation() steps the frames at the movie's frame rate, over and over.
 */
package com.opensource.svgaplayer;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

public class SVGAImageView extends ImageView {

    private ValueAnimator animator;

    public SVGAImageView(Context context) {
        super(context);
    }

    public SVGAImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SVGAImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** startAnimation(). */
    public void startAnimation() {
        // Here the frames loop without end and the constructors ignore the XML attributes, unlike
        // the library's view, which honours its loops count and reads attributes such as source
        // and autoPlay.
        stopAnimation();
        Drawable drawable = getDrawable();
        if (!(drawable instanceof SVGADrawable)) {
            return;
        }
        final SVGADrawable svga = (SVGADrawable) drawable;
        SVGAVideoEntity movie = svga.getVideoItem();
        if (movie.frames <= 1 || movie.fps <= 0) {
            svga.setCurrentFrame(0);
            return;
        }
        animator = ValueAnimator.ofInt(0, movie.frames - 1);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(movie.frames * 1000L / movie.fps);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(a -> svga.setCurrentFrame((Integer) a.getAnimatedValue()));
        animator.start();
    }

    private void stopAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAnimation();
        super.onDetachedFromWindow();
    }
}
