/*
 * Contract for a video component that adds to ChannelControl: switching local and remote video, an
 * integer video mode, access to both SurfaceViews, playing and fullscreen state, and a refresh
 * request.
 */
package com.pelnonor.pandalibrary.classroom;

import android.view.SurfaceView;

public interface VideoController extends ChannelControl {
	void setLocalEnabled(boolean enabled);

	void setRemoteEnabled(boolean enabled);

	void setVideoMode(int mode);

	SurfaceView getLocalView();

	SurfaceView getRemoteView();

	void setPlaying(boolean enabled);

	boolean isPlaying();

	void setFullScreen(boolean isFullScreen);

	void refresh();


	/**
	 * Callbacks for start, stop, received text, stream availability per attribute, refresh and
	 * video toggles, plus a query for whether a text is supported.
	 */
	interface VideoEventListener {
		void onStarted();

		void onStopped();

		void onTextReceived(String text);

		void onStreamStatus(String attr, boolean available);

		void onRefresh();

		void onVideoToggled(boolean available);

		boolean isSupported(String text);
	}
}
