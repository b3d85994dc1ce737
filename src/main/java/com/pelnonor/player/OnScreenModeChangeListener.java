package com.pelnonor.player;

/**
 * Called when a VideoPlayer enters (true) or leaves (false) full screen.
 */
public interface OnScreenModeChangeListener {

    void onScreenModeChanged(boolean fullScreen);
}
