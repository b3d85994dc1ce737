/*
 * Shows a reminder dialog with a shaking hand image and plays a sound from the app assets. The
 * constructor builds the dialog with a transparent background and an endlessly repeating shake
 * animator on the hand image. doRing shows the dialog if it is hidden, starts the animation,
 * dismisses it after 3000 ms, and plays the sound on every call. The MediaPlayer is created on the
 * first ring and reused after that; release frees it.
 */
package com.pelnonor.core.component.ring.view;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;

import com.pelnonor.core.R;

import java.io.IOException;

public class RingDialogHelper {
    private ObjectAnimator animator;
    private Dialog dialog;
    private Context context;
    private MediaPlayer mediaPlayer;
    public RingDialogHelper(Activity activity) {
        context = activity;
        dialog = new Dialog(activity, R.style.zan_dialog);
        // ColorDrawable(0) is a fully transparent color, so only the inflated layout is visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.setCancelable(true);
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.layout_classroom_remind_view, null);
        animator = createShakeAnimator(dialogView.findViewById(R.id.iv_hand));
        // The shake repeats until the animator is cancelled.
        animator.setRepeatCount(ObjectAnimator.INFINITE);
        dialog.setContentView(dialogView);
    }

    public void doRing() {
        if (!dialog.isShowing()) {
            dialog.show();
            animator.start();
            // new Handler() uses the current thread's Looper; doRing is reached through
            // runOnUiThread, so the dismiss also runs on the UI thread. A call while the dialog is
            // showing schedules nothing new: rings at 0 ms and 1000 ms still close it at 3000 ms.
            new Handler().postDelayed(this::dismissDialog, 3000);
        }
        // The sound is played even when the dialog was already showing.
        playRingtone();
    }

    private void dismissDialog() {
        // The user may have cancelled the dialog already, since it is cancelable.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }

    /**
     * The first call sets up the player on the voice call stream with the asset "ring.aac" and
     * prepares it asynchronously; playback then starts in onAudioPrepared. Later calls reuse the
     * player and start it only if it is not already playing.
     */
    private void playRingtone() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
            AssetManager assets = context.getAssets();
            try {
                AssetFileDescriptor descriptor = assets.openFd("ring.aac");
                mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            } catch (IOException e) {
                e.printStackTrace();
            }
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(this::onAudioPrepared);
        } else {
            if (!mediaPlayer.isPlaying()) {
                // After playback has completed, start plays the sound again from the beginning.
                mediaPlayer.start();
            }
        }
    }

    private void onAudioPrepared(MediaPlayer mediaPlayer) {
        // Starts the field, which is the same player passed in.
        this.mediaPlayer.start();
    }

    /**
     * 动画：振动效果
     */
    private ObjectAnimator createShakeAnimator(View view) {
        // Each 1000 ms cycle grows the height from 1 to 1.1 at the midpoint in steps of 0.02 and
        // back again, while rotation flips between 20 and -20 degrees at every tenth. For example,
        // at fraction 0.5 the scale is 1.1 and the rotation is -20.
        ObjectAnimator shakeAnimator = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofKeyframe(View.SCALE_Y,
                        Keyframe.ofFloat(0f, 1f),
                        Keyframe.ofFloat(0.1f, 1.02f),
                        Keyframe.ofFloat(0.2f, 1.04f),
                        Keyframe.ofFloat(0.3f, 1.06f),
                        Keyframe.ofFloat(0.4f, 1.08f),
                        Keyframe.ofFloat(0.5f, 1.1f),
                        Keyframe.ofFloat(0.6f, 1.08f),
                        Keyframe.ofFloat(0.7f, 1.06f),
                        Keyframe.ofFloat(0.8f, 1.04f),
                        Keyframe.ofFloat(0.9f, 1.02f),
                        Keyframe.ofFloat(1, 1f)
                ),
                PropertyValuesHolder.ofKeyframe(View.ROTATION,
                        Keyframe.ofFloat(0f, 20f),
                        Keyframe.ofFloat(0.1f, -20f),
                        Keyframe.ofFloat(0.2f, 20f),
                        Keyframe.ofFloat(0.3f, -20f),
                        Keyframe.ofFloat(0.4f, 20f),
                        Keyframe.ofFloat(0.5f, -20f),
                        Keyframe.ofFloat(0.6f, 20f),
                        Keyframe.ofFloat(0.7f, -20f),
                        Keyframe.ofFloat(0.8f, 20f),
                        Keyframe.ofFloat(0.9f, -20f),
                        Keyframe.ofFloat(1, 20f)
                )
        );
        shakeAnimator.setDuration(1000);
        return shakeAnimator;
    }
}
