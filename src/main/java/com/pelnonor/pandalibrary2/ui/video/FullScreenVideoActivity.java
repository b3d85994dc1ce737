/*
 * Plays one video URL full screen on a SurfaceView through VideoPlayer2, with an overlay holding
 * play/pause, close buttons, a seek bar and time labels. initView starts an async prepare. When it
 * completes, onVideoPrepared sizes the surface, seeks, plays and sets the seek bar range to the
 * duration in ms. onPause saves the position and the playing state, and onResume restores them. A
 * ProgressUpdater posted on a Handler moves the seek bar every 10 ms, and each move refreshes the
 * elapsed-time label through onProgressChanged.
 */
package com.pelnonor.pandalibrary2.ui.video;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.pelnonor.core.mvp.BasePresenter;
import com.pelnonor.core.util.DensityUtil;
import com.pelnonor.pandalibrary.R;
import com.pelnonor.pandalibrary.base.BaseActivity;

/**
 * <p>用途描述：全屏视频播放页</p>
 */

public class FullScreenVideoActivity extends BaseActivity
        implements SurfaceHolder.Callback, SeekBar.OnSeekBarChangeListener {

    @BindView(R.id.view_player)   SurfaceView        videoView;
    @BindView(R.id.iv_pause)      ImageView          ivPause;
    @BindView(R.id.tv_progress)   TextView           tvProgress;
    @BindView(R.id.sb_progress)   SeekBar            seekBar;
    @BindView(R.id.tv_duration)   TextView           tvDuration;
    @BindView(R.id.iv_close)      ImageView          ivClose;
    @BindView(R.id.rl_overlay)    RelativeLayout     overlayLayout;
    @BindView(R.id.progress_bar)  ProgressBar        progressBar;
    private   VideoPlayer2     player;
    private   String           videoUrl;
    /**
     * Position in ms to restore. It comes from the intent at first and from onPause after that.
     */
    private   int              videoPosition;
    private   Handler          handler;
    private   ProgressUpdater  progressUpdater;
    /**
     * Whether onResume should start playback. It is true at first, then holds the playing state
     * saved by onPause.
     */
    private   boolean          resumePlaying = true;

    /**
     * Passes only video_url, so initView's read of video_position falls back to 0 and playback
     * starts from the beginning.
     */
    public static void start(Context context, String videoUrl) {
        Intent intent = new Intent(context, FullScreenVideoActivity.class);
        intent.putExtra("video_url", videoUrl);
        context.startActivity(intent);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_full_screen_video;
    }

    @Override
    protected void initView() {
        // The spinner stays visible until onVideoPrepared hides it.
        progressBar.setVisibility(View.VISIBLE);
        Intent intent = getIntent();
        videoUrl = intent.getStringExtra("video_url");
        videoPosition = intent.getIntExtra("video_position", 0);
        playVideo(videoUrl, videoPosition);
    }


    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    /**
     * Bound to taps on the video surface. It toggles the overlay, and when the overlay becomes
     * visible it hides again after 2 s.
     */
    @OnClick
    public void showVideoControll() {
        setOverlayVisible(false);
    }

    /**
     * Does nothing until playVideo has created the player. After pausing, the icon is set to
     * ic_video_pause_full; after playing, to ic_video_play_full.
     */
    @OnClick
    public void togglePlayState() {
        if (player == null) {
            return;
        }
        if (player.isPlaying()) {
            player.pause();
            ivPause.setImageResource(R.drawable.ic_video_pause_full);
        } else {
            player.play();
            ivPause.setImageResource(R.drawable.ic_video_play_full);
        }
    }

    /**
     * Bound to both close icons; it only finishes the activity.
     */
    @OnClick
    public void openFullScreen() {
        finish();
    }

    /**
     * Seeks to the saved position and plays only if the video was playing when paused. Then
     * restarts the progress updater, replacing any earlier one.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (player != null) {
            player.seekTo(videoPosition);
            if (resumePlaying) {
                player.play();
            }
        }
        startProgressUpdates();
    }


    /**
     * Saving the playing state keeps a video the user paused paused after resume. The progress
     * updater is not stopped here; it keeps posting until onResume replaces it or onDestroy
     * removes it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // The position is saved whether playing or paused.
        if (player != null) {
            resumePlaying = player.isPlaying();
            videoPosition = player.getCurrentPosition();
            if (resumePlaying) {
                player.pause();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // release nulls the player's MediaPlayer. Removing the pending updater stops its
        // reposting.
        player.release();
        if (handler != null) {
            handler.removeCallbacks(progressUpdater);
        }
        progressUpdater = null;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            player.setDisplay(holder);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        tvProgress.setText(formatTime(player.getCurrentPosition()));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        setOverlayVisible(true);
    }

    @Override
    @SensorsDataInstrumented
    public void onStopTrackingTouch(SeekBar seekBar) {
        player.seekTo(seekBar.getProgress());
        setOverlayVisible(false);
        SensorsDataAutoTrackHelper.trackViewOnClick(seekBar);
    }

    /**
     * Registers the surface callback before the surface exists so that surfaceCreated can attach
     * the player. The prepared listener captures videoPosition, so the first play starts there.
     */
    private void playVideo(String videoUrl, int videoPosition) {
        setOverlayVisible(false);
        SurfaceHolder surfaceHolder = videoView.getHolder();
        surfaceHolder.addCallback(this);
        surfaceHolder.setKeepScreenOn(true);
        player = new VideoPlayer2();
        seekBar.setOnSeekBarChangeListener(this);
        player.setSource(this, videoUrl);
        MediaPlayer mediaPlayer = player.getPlayer();
        if (mediaPlayer == null) {
            return;
        }
        mediaPlayer.setOnPreparedListener((mp) -> onVideoPrepared(videoPosition, mediaPlayer));
    }

    /**
     * Runs when the async prepare completes. Setting the seek bar max to the duration keeps
     * progress and seekTo in the same ms units.
     */
    private void onVideoPrepared(int videoPosition, MediaPlayer mediaPlayer) {
        adjustVideoSize(mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight());
        player.seekTo(videoPosition);
        player.play();
        progressBar.setVisibility(View.GONE);
        seekBar.setMax(player.getDuration());
        tvDuration.setText(formatTime(player.getDuration()));
    }

    /**
     * Fits the video to the screen and keeps its aspect ratio by dividing both sides by the larger
     * of the width and height ratios. For example, a 1280x720 video on a 2400x1080 screen gives sx
     * 0.533, sy 0.667 and scale 0.667, so the surface becomes 1920x1080, centered. If both sizes
     * are 0, the scale is 0, the divisions give NaN and the size becomes 0x0.
     */
    private void adjustVideoSize(int videoWidth, int videoHeight) {
        float sx = ((float) videoWidth / (float) DensityUtil.getScreenWidth(this));
        float sy = ((float) videoHeight / DensityUtil.getFullScreenHeight(this));
        float maxScale = Math.max(sx, sy);
        int lpWidth = (int) Math.ceil((float) videoWidth / (float) maxScale);
        int lpHeight = (int) Math.ceil((float) videoHeight / (float) maxScale);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(lpWidth, lpHeight);
        lp.gravity = Gravity.CENTER;
        videoView.setLayoutParams(lp);

        videoView.getHolder().setFixedSize(lpWidth, lpHeight);
    }

    /**
     * With forceShow true, the overlay always shows and no hide is scheduled. With forceShow
     * false, it toggles: visible goes to GONE, and hidden goes to VISIBLE with a hide posted 2000
     * ms later. Hides posted earlier are not cancelled.
     */
    private void setOverlayVisible(boolean forceShow) {
        Boolean visible = overlayLayout.getVisibility() == View.VISIBLE;
        overlayLayout.setVisibility((forceShow || !visible) ? View.VISIBLE : View.GONE);
        if (!forceShow && overlayLayout.getVisibility() == View.VISIBLE) {
            overlayLayout.postDelayed(this::hideOverlay, 2000);
        }
    }

    /**
     * The null check covers a delayed hide that runs after unbind has cleared the view.
     */
    private void hideOverlay() {
        if (overlayLayout != null)
            overlayLayout.setVisibility(View.GONE);
    }

    /**
     * Converts ms to mm:ss in whole seconds, and minutes do not roll into hours. For example,
     * 125500 ms gives 02:05 and 3725000 ms gives 62:05.
     */
    private String formatTime(long timestamp) {
        timestamp /= 1000;
        long min = timestamp / 60;
        long sec = timestamp % 60;
        return String.format("%02d:%02d", min, sec);
    }

    private void startProgressUpdates() {
        // stop the updater of an earlier resume so only one keeps running
        if (handler != null) {
            handler.removeCallbacks(progressUpdater);
        }
        // The Handler binds to the calling thread's looper, which here is the main thread in
        // onResume.
        handler = new Handler();
        progressUpdater = new ProgressUpdater();
        handler.post(progressUpdater);
    }

    /**
     * Every 10 ms of uptime, sets the seek bar to the player's position; setProgress then triggers
     * onProgressChanged, which refreshes the time label. It reposts itself even when the player is
     * null.
     */
    private class ProgressUpdater implements Runnable {
        @Override
        public void run() {
            if (player != null && seekBar != null)
                seekBar.setProgress(player.getCurrentPosition());
            handler.postAtTime(this, SystemClock.uptimeMillis() + 10);
        }
    }
}
