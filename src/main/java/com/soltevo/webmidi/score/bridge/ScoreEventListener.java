package com.soltevo.webmidi.score.bridge;

import com.soltevo.webmidi.score.bridge.model.DeviceChangeInfo;
import com.soltevo.webmidi.score.bridge.model.EraserInfo;
import com.soltevo.webmidi.score.bridge.model.RecordInfo;
import com.soltevo.webmidi.score.bridge.model.ScoreError;
import com.soltevo.webmidi.score.bridge.model.ShowBoardInfo;
import com.soltevo.webmidi.score.bridge.model.TrackInfo;
import com.soltevo.webmidi.score.bridge.payload.VideoInfo;

/**
 * Events of the score page, as ScoreController hands them on.
 */
public interface ScoreEventListener {

    void onDocumentLoad();

    void onLoadScore(String eventData);

    void onLoadGraffiti();

    void onCursorPosition(int index);

    void onPlayVideo(VideoInfo videoInfo);

    void onShowBoard(ShowBoardInfo showBoard);

    /**
     * Gets every sync message as raw JSON first; true means it is handled.
     */
    boolean onSync(String data);

    void onDeviceChange(DeviceChangeInfo deviceChange);

    void onEraser(EraserInfo eraser);

    void onError(ScoreError error);

    void onNewRecord(RecordInfo record);

    default void onTrack(TrackInfo track) {
    }
}
