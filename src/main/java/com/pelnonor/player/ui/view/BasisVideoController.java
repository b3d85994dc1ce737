/*
 * Builds the overlay that a VideoPlayer shows over its picture and forwards taps to that player.
 * The thumb and the play button both call togglePlay, while the sound and full screen buttons call
 * the player directly. The player calls back onPlayStateChanged and onScreenModeChanged, so the
 * labels follow its state. An OrientationEventListener feeds onDeviceTurned, which uses two flags
 * to decide when turning the device enters or leaves full screen. That listener runs only while
 * the view is attached and orientation is enabled.
 */
package com.pelnonor.player.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnonor.pandateacher.R;
import com.pelnonor.player.VideoPlayer;

/**
 * Controls drawn over a VideoPlayer: the cover picture, play/pause, sound and full screen. With
 * orientation enabled, turning the device sideways while playing enters full screen and turning it
 * back leaves it.
 */
public class BasisVideoController extends FrameLayout {

    private final ImageView thumb;
    private final TextView playView;
    private final TextView muteView;
    private final TextView fullScreenView;
    private final OrientationEventListener orientationListener;
    private VideoPlayer player;
    private boolean enableOrientation = true;
    /**
     * Set when turning the device entered full screen, so only turning it back leaves it.
     */
    private boolean turnedFullScreen;
    /**
     * Set when the user leaves full screen by hand, so turning sideways enters it again only after upright.
     */
    private boolean waitForUpright;

    public BasisVideoController(Context context) {
        super(context);
        thumb = new ImageView(context);
        thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
        thumb.setOnClickListener(v -> togglePlay());
        addView(thumb, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        LinearLayout bar = new LinearLayout(context);
        bar.setBackgroundColor(0x66000000);
        playView = addButton(bar, R.string.player_play, v -> togglePlay());
        muteView = addButton(bar, R.string.player_mute, v -> player.toggleMute());
        fullScreenView = addButton(bar, R.string.player_full_screen, v -> {
            if (player.isFullScreen()) {
                player.stopFullScreen();
                // Set after leaving full screen, so a device still held sideways does not at once
                // send the player back into full screen.
                waitForUpright = true;
            } else {
                player.startFullScreen();
            }
        });
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        orientationListener = new OrientationEventListener(context) {
            @Override
            public void onOrientationChanged(int orientation) {
                onDeviceTurned(orientation);
            }
        };
    }

    private TextView addButton(LinearLayout bar, int textRes, View.OnClickListener listener) {
        TextView button = new TextView(getContext());
        button.setText(textRes);
        button.setTextColor(Color.WHITE);
        button.setGravity(Gravity.CENTER);
        // 8 dp converted to pixels; with density 2.0 that gives 16 px on every side.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        button.setPadding(padding, padding, padding, padding);
        button.setOnClickListener(listener);
        // Width 0 and weight 1 on each button make the three share the bar equally.
        bar.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        return button;
    }

    public void setPlayer(VideoPlayer player) {
        this.player = player;
    }

    public ImageView getThumb() {
        return thumb;
    }

    public void showThumb(boolean show) {
        thumb.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * Whether turning the device switches full screen; off while the player is out of sight.
     */
    public void setEnableOrientation(boolean enable) {
        enableOrientation = enable;
        updateOrientationListener();
    }

    public void onPlayStateChanged(int playState) {
        playView.setText(playState == VideoPlayer.STATE_PLAYING ? R.string.player_pause : R.string.player_play);
        if (playState == VideoPlayer.STATE_PLAYING) showThumb(false);
        // Uses player, which VideoPlayer.setController sets before any state can arrive. The sound
        // label is refreshed here on each play state change.
        muteView.setText(player.isMuted() ? R.string.player_unmute : R.string.player_mute);
    }

    public void onScreenModeChanged(boolean fullScreen) {
        fullScreenView.setText(fullScreen ? R.string.player_exit_full_screen : R.string.player_full_screen);
        // Cleared on every way out of full screen, by button or by turning, so a later upright
        // reading does not call stopFullScreen again.
        if (!fullScreen) turnedFullScreen = false;
    }

    private void togglePlay() {
        if (player.isPlaying()) {
            player.pause();
        } else {
            player.start();
        }
    }

    private void onDeviceTurned(int orientation) {
        // ORIENTATION_UNKNOWN comes while the device lies flat, and it changes nothing.
        if (player == null || orientation == OrientationEventListener.ORIENTATION_UNKNOWN) return;
        // Angles are degrees: within 30 of 90 or 270 counts as sideways, and within 30 of 0 counts
        // as upright. A reading such as 45 or 180 is neither and leaves everything as it is.
        boolean sideways = (orientation > 60 && orientation < 120) || (orientation > 240 && orientation < 300);
        boolean upright = orientation < 30 || orientation > 330;
        // Cleared before the checks below, so the first upright reading after a manual exit lets
        // turning enter full screen again.
        if (upright) waitForUpright = false;
        // Entering by turning needs the video to be playing; a paused or stopped video stays in
        // its frame.
        if (sideways && !waitForUpright && player.isPlaying() && !player.isFullScreen()) {
            player.startFullScreen();
            turnedFullScreen = true;
        } else if (upright && turnedFullScreen) {
            player.stopFullScreen();
        }
    }

    private void updateOrientationListener() {
        // canDetectOrientation is false on devices without a suitable sensor, so the listener
        // stays off there.
        if (enableOrientation && isAttachedToWindow() && orientationListener.canDetectOrientation()) {
            orientationListener.enable();
        } else {
            orientationListener.disable();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Full screen moves the player, and this view with it, between parents. Detach and attach
        // therefore run again, and the listener is switched off and back on here.
        updateOrientationListener();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Turned off whatever the flag says, so no orientation callbacks arrive while the view is
        // off the window.
        orientationListener.disable();
    }
}
