/*
 * Plays a video with one MediaPlayer per playback and draws the picture on a TextureView that init
 * adds under the controller. start, pause and stopPlayback move playState through the STATE_*
 * values. Each of them goes through setPlayState, which informs the controller first and then the
 * event listener. The Surface is made when the texture becomes available and is handed to
 * whichever MediaPlayer exists then, or to the next one start creates. Full screen moves the view
 * from its parent into the activity's content view, then puts it back at the same index with the
 * saved layout params.
 */
package com.pelnonor.player;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pelnonor.player.ui.view.BasisVideoController;

import java.io.IOException;

/**
 * Plays one video address with MediaPlayer on a TextureView; a controller set on it draws the
 * controls above the picture. Full screen moves the player into the activity's content view in
 * landscape.
 */
public class VideoPlayer extends FrameLayout implements TextureView.SurfaceTextureListener {

    /**
     * Play states reported to the controller and to OnPlayerEventListener. Only STATE_PAUSED lets
     * start resume instead of preparing again.
     */
    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_COMPLETED = 5;

    /**
     * Event codes for onEvent; only toggleMute sends them.
     */
    public static final int EVENT_UNMUTE = 1001;
    public static final int EVENT_MUTE = 1002;

    private MediaPlayer mediaPlayer;
    private TextureView textureView;
    private Surface surface;
    private BasisVideoController controller;
    private String url;
    private int playState = STATE_IDLE;
    /**
     * Survives player changes, because start runs applyVolume on each new MediaPlayer before
     * preparing it.
     */
    private boolean muted;
    private boolean fullScreen;
    /**
     * Saved by startFullScreen and used by stopFullScreen to put the view back where it was.
     */
    private ViewGroup normalParent;
    private ViewGroup.LayoutParams normalParams;
    private int normalIndex;
    private OnPlayerEventListener playerEventListener;
    private OnScreenModeChangeListener screenModeChangeListener;

    public VideoPlayer(Context context) {
        this(context, null);
    }

    public VideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    /**
     * Adds the picture surface below the controller; a second call does nothing.
     */
    public void init() {
        if (textureView != null) return;
        textureView = new TextureView(getContext());
        textureView.setSurfaceTextureListener(this);
        // Index 0 keeps the texture below a controller, whether the controller was added before or
        // after.
        addView(textureView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * A new address stops what is playing; it starts when the viewer presses play.
     */
    public void setUrl(String url) {
        stopPlayback(true);
        this.url = url;
    }

    public void setController(BasisVideoController controller) {
        // Only one controller is kept, and the new one is appended last, so it lies above the
        // texture view.
        if (this.controller != null) removeView(this.controller);
        this.controller = controller;
        // The controller reads the player in onPlayStateChanged, so it must know the player before
        // any state change reaches it.
        controller.setPlayer(this);
        addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnPlayerEventListener(OnPlayerEventListener listener) {
        playerEventListener = listener;
    }

    public void setOnScreenModeChangeListener(OnScreenModeChangeListener listener) {
        screenModeChangeListener = listener;
    }

    /**
     * Resumes a paused video, otherwise prepares the address from the start.
     */
    public void start() {
        // Resuming reuses the existing MediaPlayer and keeps the position. Every other state, such
        // as COMPLETED or ERROR, builds a new player below and plays from the start.
        if (playState == STATE_PAUSED) {
            mediaPlayer.start();
            setPlayState(STATE_PLAYING);
            return;
        }
        // With no address, or a prepare or playback already running, another press does nothing.
        if (TextUtils.isEmpty(url) || playState == STATE_PREPARING || playState == STATE_PLAYING) return;
        releasePlayer();
        mediaPlayer = new MediaPlayer();
        // When preparing ends, the listeners see PREPARED and then PLAYING in a row, because
        // playback starts by itself.
        mediaPlayer.setOnPreparedListener(mp -> {
            setPlayState(STATE_PREPARED);
            mp.start();
            setPlayState(STATE_PLAYING);
        });
        mediaPlayer.setOnCompletionListener(mp -> setPlayState(STATE_COMPLETED));
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            setPlayState(STATE_ERROR);
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener and the state stays ERROR.
            return true;
        });
        try {
            mediaPlayer.setDataSource(url);
            // If no surface exists yet, the sound still starts and onSurfaceTextureAvailable
            // attaches the picture later.
            if (surface != null) mediaPlayer.setSurface(surface);
            applyVolume();
            mediaPlayer.prepareAsync();
            setPlayState(STATE_PREPARING);
        } catch (IOException | RuntimeException e) {
            setPlayState(STATE_ERROR);
        }
    }

    public void pause() {
        if (playState != STATE_PLAYING) return;
        mediaPlayer.pause();
        setPlayState(STATE_PAUSED);
    }

    public boolean isPlaying() {
        return playState == STATE_PLAYING;
    }

    public int getCurrentPlayState() {
        return playState;
    }

    /**
     * Stops and frees the media player; with showThumb the controller shows the cover again.
     */
    public void stopPlayback(boolean showThumb) {
        boolean wasActive = mediaPlayer != null;
        releasePlayer();
        // IDLE is reported only when a player existed, so setting an address on a fresh view
        // notifies nobody.
        if (wasActive) setPlayState(STATE_IDLE);
        if (showThumb && controller != null) controller.showThumb(true);
    }

    /**
     * Leaves full screen and frees the media player.
     */
    public void release() {
        if (fullScreen) stopFullScreen();
        releasePlayer();
        // Set directly, so neither the controller nor the listener hears of this change.
        playState = STATE_IDLE;
    }

    public boolean isMuted() {
        return muted;
    }

    public void toggleMute() {
        muted = !muted;
        applyVolume();
        if (playerEventListener != null) playerEventListener.onEvent(muted ? EVENT_MUTE : EVENT_UNMUTE);
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public void startFullScreen() {
        Activity activity = findActivity();
        // Does nothing when already in full screen, when no activity is found in the context
        // chain, or when the view has no parent.
        if (fullScreen || activity == null || getParent() == null) return;
        // Parent, params and index are read before removeView, since afterwards the view has no
        // parent to ask.
        normalParent = (ViewGroup) getParent();
        normalParams = getLayoutParams();
        normalIndex = normalParent.indexOfChild(this);
        normalParent.removeView(this);
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setScreenMode(true);
    }

    public void stopFullScreen() {
        Activity activity = findActivity();
        // Without a saved parent there is nowhere to return to. The activity is needed only for
        // the orientation request.
        if (!fullScreen || normalParent == null) return;
        ((ViewGroup) getParent()).removeView(this);
        // Reinserting at normalIndex keeps the sibling order the parent had before full screen.
        normalParent.addView(this, normalIndex, normalParams);
        if (activity != null) activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setScreenMode(false);
    }

    private void setScreenMode(boolean full) {
        fullScreen = full;
        // The controller updates its own labels before outside listeners run.
        if (controller != null) controller.onScreenModeChanged(full);
        if (screenModeChangeListener != null) screenModeChangeListener.onScreenModeChanged(full);
    }

    private void setPlayState(int state) {
        playState = state;
        if (controller != null) controller.onPlayStateChanged(state);
        if (playerEventListener != null) playerEventListener.onPlayStateChanged(state);
    }

    private void applyVolume() {
        if (mediaPlayer != null) {
            float volume = muted ? 0f : 1f;
            mediaPlayer.setVolume(volume, volume);
        }
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private Activity findActivity() {
        Context context = getContext();
        // Unwraps wrappers, such as a theme wrapper around the activity, until it reaches an
        // Activity; a plain application context ends with null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        surface = new Surface(surfaceTexture);
        // Covers a player created before the surface existed; start covers the opposite order.
        if (mediaPlayer != null) mediaPlayer.setSurface(surface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    /**
     * Moving in and out of full screen detaches the view; the picture goes on when the next
     * surface is available.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (mediaPlayer != null) mediaPlayer.setSurface(null);
        if (surface != null) {
            surface.release();
            surface = null;
        }
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
