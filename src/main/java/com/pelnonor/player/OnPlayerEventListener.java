package com.pelnonor.player;

/**
 * Reports what the viewer does with the controls and every play state change of a VideoPlayer.
 */
public interface OnPlayerEventListener {

    /**
     * event is one of VideoPlayer.EVENT_*, e.g. EVENT_MUTE after the sound was turned off.
     */
    void onEvent(int event);

    /**
     * playState is one of VideoPlayer.STATE_*: 3 playing, 4 paused, -1 error.
     */
    void onPlayStateChanged(int playState);
}
