package com.pelnonor.pandalibrary.record;

import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;

/**
 * Plays one recording at a time.
 */
public class MediaManager {
    private static MediaPlayer player;

    public static void playSound(String path, MediaPlayer.OnCompletionListener listener) {
        release();
        player = new MediaPlayer();
        player.setOnCompletionListener(listener);
        try {
            player.setDataSource(path);
            player.prepare();
            player.start();
        } catch (IOException | RuntimeException e) {
            Log.e("MediaManager", "play failed: " + path, e);
            release();
        }
    }

    public static boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public static void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
