/*
 * Finds the activity's views by id, assigns them to its fields and wires click listeners. A tap on
 * the video surface calls showVideoControll, the pause icon calls togglePlayState, and both close
 * icons call openFullScreen. unbind undoes all of this and can succeed only once.
 */
package com.pelnonor.pandalibrary2.ui.video;

import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelnonor.pandalibrary.R;

public class FullScreenVideoActivity_ViewBinding implements Unbinder {
    private FullScreenVideoActivity target;
    /**
     * The clicked views are kept so unbind can remove their listeners. iv_close_video has no field
     * in the activity and is held only here.
     */
    private View playerView;
    private View pauseButton;
    private View closeButton;
    private View closeVideoButton;

    /**
     * Each required lookup throws, naming the quoted field or method, if the id is missing from
     * the layout or the view has the wrong type. The debouncing listeners drop further clicks
     * until a re-enable posted to the main thread has run.
     */
    @UiThread
    public FullScreenVideoActivity_ViewBinding(FullScreenVideoActivity target, View source) {
        this.target = target;

        View view;
        playerView = Utils.findRequiredView(source, R.id.view_player, "field 'videoView' and method 'showVideoControll'");
        target.videoView = Utils.castView(playerView, R.id.view_player, "field 'videoView'", SurfaceView.class);
        playerView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.showVideoControll();
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_pause, "field 'ivPause' and method 'togglePlayState'");
        target.ivPause = Utils.castView(view, R.id.iv_pause, "field 'ivPause'", ImageView.class);
        pauseButton = view;
        pauseButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.togglePlayState();
            }
        });
        target.tvProgress = Utils.findRequiredViewAsType(source, R.id.tv_progress, "field 'tvProgress'", TextView.class);
        target.seekBar = Utils.findRequiredViewAsType(source, R.id.sb_progress, "field 'seekBar'", SeekBar.class);
        target.tvDuration = Utils.findRequiredViewAsType(source, R.id.tv_duration, "field 'tvDuration'", TextView.class);
        view = Utils.findRequiredView(source, R.id.iv_close, "field 'ivClose' and method 'openFullScreen'");
        target.ivClose = Utils.castView(view, R.id.iv_close, "field 'ivClose'", ImageView.class);
        closeButton = view;
        closeButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.openFullScreen();
            }
        });
        target.overlayLayout = Utils.findRequiredViewAsType(source, R.id.rl_overlay, "field 'overlayLayout'", RelativeLayout.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
        // This view has no field; it only gets the click, which also finishes the activity.
        view = Utils.findRequiredView(source, R.id.iv_close_video, "method 'openFullScreen'");
        closeVideoButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.openFullScreen();
            }
        });
    }

    /**
     * A second call throws IllegalStateException because the first call clears target. It nulls
     * every bound field and removes each click listener, so the views stop calling into the
     * activity.
     */
    @Override // butterknife.Unbinder
    @CallSuper
    public void unbind() {
        FullScreenVideoActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.videoView = null;
            target.ivPause = null;
            target.tvProgress = null;
            target.seekBar = null;
            target.tvDuration = null;
            target.ivClose = null;
            target.overlayLayout = null;
            target.progressBar = null;
            playerView.setOnClickListener(null);
            playerView = null;
            pauseButton.setOnClickListener(null);
            pauseButton = null;
            closeButton.setOnClickListener(null);
            closeButton = null;
            closeVideoButton.setOnClickListener(null);
            closeVideoButton = null;
        }
    }
}
