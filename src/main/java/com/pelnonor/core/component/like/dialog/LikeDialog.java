/*
 * Shows a short-lived like popup in a reusable dialog, either as a GIF loaded from a URL that
 * GifConfig saved or as a static icon with rotate and scale animations. show rebuilds the content
 * view on every call and branches on GifConfig.HAS_GIF. The GIF path hides the static views and
 * closes the dialog after a fixed delay through the handler. The static path closes it when the
 * rotation ends, and a failed GIF load falls back to the static path.
 */
package com.pelnonor.core.component.like.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.orhanobut.logger.Logger;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.pelnonor.core.R;
import com.pelnonor.core.base.BaseApplication;
import com.pelnonor.core.component.gif.GifConfig;
import com.pelnonor.core.component.gif.GifPrefs;
import com.pelnonor.core.glide.ImageLoader;

public class LikeDialog {
    private Context context;
    private Dialog dialog;
    private Runnable dismissTask;
    /**
     * Bound to the looper of the thread that constructs this dialog; runs the delayed dismissal of
     * the GIF path.
     */
    private Handler handler = new Handler();

    /**
     * Indexed by getRealLikeIndex, which keeps non-GIF ids within 0..4.
     */
    private int[] likeIcons = {R.drawable.classlist_classroom_zan_picture_awesome,
            R.drawable.classlist_classroom_zan_picture_love,
            R.drawable.classlist_classroom_zan_picture_great,
            R.drawable.classlist_classroom_zan_picture_wow,
            R.drawable.classlist_classroom_zan_picture_fighting};

    public LikeDialog(Activity activity) {
        this.context = activity;
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public void show(int likeId) {
        // Closing a popup that is still visible lets a new like replace it instead of stacking on
        // it.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }

        // Inflated fresh each time, so animations and visibility changes from an earlier show do
        // not carry over.
        View view = LayoutInflater.from(context).inflate(R.layout.zan_layout2, null);
        final ImageView iv_light = view.findViewById(R.id.iv_light);
        final ImageView iv_content = view.findViewById(R.id.iv_content);
        final ImageView iv_gif_content = view.findViewById(R.id.iv_gif_content);
        int realLikeId = getRealLikeIndex(likeId);
        Logger.t("LikeDialog").d("showLikeIcon:%d_%d", likeId, realLikeId);
        dialog.setContentView(view);
        // A transparent window background leaves only the images visible, not the default dialog
        // frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (!GifConfig.HAS_GIF) {
            iv_content.setImageDrawable(ContextCompat.getDrawable(context, likeIcons[realLikeId]));
            playAnimation(dialog, iv_light, iv_content);
        } else {
            showGifIcon(dialog, iv_light, iv_gif_content, iv_content, realLikeId);
        }

        dialog.show();
    }

    private void showGifIcon(Dialog dialog, ImageView iv_light, ImageView iv_gif_content, ImageView iv_content, int realLikeId) {
        iv_light.setVisibility(View.GONE);
        iv_content.setVisibility(View.GONE);
        // Defaults to 0 when GifConfig has stored no count; the cast relies on GIF_COUNT having
        // been written as an Integer.
        int gifCount = (int) GifPrefs.get(BaseApplication.getContext(), GifPrefs.GIF_COUNT, 0);
        // Maps the id onto the stored positions; for example, likeId 5 with 3 GIFs gives key "2".
        // With a count of 0 the id is used unchanged, and a key with no entry yields the empty
        // default string as the load model.
        int realId = gifCount > 0 ? realLikeId % gifCount : realLikeId;
        ImageLoader.with(context)
                .asGif()
                .centerInside()
                .listener(new RequestListener<GifDrawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException exception, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                        // fall back to the static icon animation
                        playAnimation(dialog, iv_light, iv_content);
                        // Returning false leaves the loader free to run its own error handling on
                        // the target after this fallback.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                        // Returning false lets the loader set the GIF into iv_gif_content as
                        // usual.
                        return false;
                    }
                })
                .load(GifPrefs.get(context, String.valueOf(realId), ""))
                .into(iv_gif_content);
        // The GIF path has no animation listener, so this 1000 ms timer is what closes the dialog;
        // keeping the task lets dismissDialog remove it from the handler.
        handler.postDelayed(dismissTask = () -> dismissDialog(dialog), 1000);
    }

    private void dismissDialog(Dialog dialog) {
        dialog.dismiss();
        handler.removeCallbacks(dismissTask);
    }

    private int getRealLikeIndex(int likeId) {
        // With GIFs the id is passed through unchanged, and showGifIcon reduces it modulo the
        // stored count.
        if (GifConfig.HAS_GIF) {
            return likeId;
        } else {
            if (likeId < 0) {
                likeId = 0;
            } else {
                Logger.t("LikeDialog").e("getRealLikeId:wrong param:%d", likeId);
                // For example, 7 becomes 2 and 5 becomes 0, keeping the index inside likeIcons.
                likeId = likeId % likeIcons.length;
            }
            return likeId;
        }
    }

    private void playAnimation(Dialog dialog, View iv_light, View iv_content) {
        iv_light.setVisibility(View.VISIBLE);
        iv_content.setVisibility(View.VISIBLE);
        Animation.AnimationListener animationListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                iv_light.clearAnimation();
                iv_content.clearAnimation();
                dialog.dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        };

        AnimationSet rotationAnimation = new AnimationSet(true);
        // Rotates from 0 to 100 degrees around the view centre, using a pivot at half of its own
        // width and height.
        Animation rotationSetAnimation = new RotateAnimation(0f, 100, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotationSetAnimation.setDuration(1500);
        // Only the 1500 ms rotation carries the listener, so the dialog closes 500 ms after the
        // 1000 ms scale has finished.
        rotationSetAnimation.setAnimationListener(animationListener);
        rotationAnimation.addAnimation(rotationSetAnimation);
        iv_light.startAnimation(rotationAnimation);
        AnimationSet scaleAnimation = new AnimationSet(true);
        // Grows the icon from zero to full size around its centre.
        Animation animation2 = new ScaleAnimation(0.0f, 1f, 0.0f, 1f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation2.setDuration(1000);
        scaleAnimation.addAnimation(animation2);
        iv_content.startAnimation(scaleAnimation);
    }
}
