/*
 * Wraps one MediaPlayer that loops and plays on the music stream. Every method null-checks it, so
 * calls after release do nothing or return 0 or false. setSource only starts an async prepare, so
 * playback and the duration are meaningful only after the prepared callback, which is set through
 * getPlayer.
 */
package com.pelnonor.pandalibrary2.ui.video;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.SurfaceHolder;

import java.io.IOException;

public class VideoPlayer2 {
    private MediaPlayer mediaPlayer;

    public VideoPlayer2() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // Looping makes playback restart at the end instead of completing.
        mediaPlayer.setLooping(true);
    }

    public MediaPlayer getPlayer() {
        return mediaPlayer;
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    /**
     * Only IOException is caught and printed. prepareAsync returns at once.
     */
    public void setSource(Context context, String data) {
        if (mediaPlayer == null) {
            return;
        }
        try {
            mediaPlayer.setDataSource(context, Uri.parse(data));
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void seekTo(int position) {
        if (mediaPlayer != null)
            mediaPlayer.seekTo(position);
    }

    public void setDisplay(SurfaceHolder surfaceHolder) {
        if (mediaPlayer != null)
            mediaPlayer.setDisplay(surfaceHolder);
    }

    public int getDuration() {
        return mediaPlayer != null ? mediaPlayer.getDuration() : 0;
    }

    public int getCurrentPosition() {
        return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
    }

    /**
     * Starts only when not already playing; any exception is swallowed.
     */
    public void play() {
        try {
            if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                mediaPlayer.start();
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    public void pause() {
        try {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    /**
     * Stops if playing, then resets and releases. Nulling the field makes every later call a no-op
     * or return 0 or false.
     */
    public void release() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
