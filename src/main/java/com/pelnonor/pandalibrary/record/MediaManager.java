/*
 * Keeps one static MediaPlayer shared by all callers. Each playSound releases the previous player
 * before creating a new one, so starting a recording stops the current one. The synchronous form
 * prepares and starts at once, while the other leaves starting to the caller's OnPreparedListener.
 * A setup failure is logged and the player released.
 */
package com.pelnonor.pandalibrary.record;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import java.io.File;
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

    /**
     * Prepares in the background; onPrepared starts the playback.
     */
    public static void playSound(String path, MediaPlayer.OnPreparedListener onPrepared,
                                 MediaPlayer.OnCompletionListener onCompletion, Context context) {
        release();
        player = new MediaPlayer();
        player.setOnPreparedListener(onPrepared);
        player.setOnCompletionListener(onCompletion);
        try {
            player.setDataSource(context, Uri.fromFile(new File(path)));
            // Nothing here starts playback, so the caller's onPrepared has to start the player it
            // receives.
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            Log.e("MediaManager", "play failed: " + path, e);
            release();
        }
    }

    public static boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    /**
     * With no player this does nothing, and isPlaying then returns false.
     */
    public static void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
