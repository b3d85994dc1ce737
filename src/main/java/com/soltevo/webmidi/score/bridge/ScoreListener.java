/*
 * Receives events raised by the page script. JsBridge wraps an implementation with
 * JsCallbackProxy.of, and the Events annotation maps EventType.SYNC to onSync by method name.
 * endRecord, onTrack and startRecord have empty default bodies, so implementations may leave them
 * out.
 */
package com.soltevo.webmidi.score.bridge;

import com.soltevo.webmidi.score.annotation.Event;
import com.soltevo.webmidi.score.annotation.Events;
import com.soltevo.webmidi.score.bridge.payload.DeviceChange;
import com.soltevo.webmidi.score.bridge.payload.EraserEvent;
import com.soltevo.webmidi.score.bridge.payload.ErrorInfo;
import com.soltevo.webmidi.score.bridge.payload.FlagInfo;
import com.soltevo.webmidi.score.bridge.payload.NewRecord;
import com.soltevo.webmidi.score.bridge.payload.SessionInfo;
import com.soltevo.webmidi.score.bridge.payload.TrackEvent;
import com.soltevo.webmidi.score.bridge.payload.VideoInfo;
import com.soltevo.webmidi.score.core.callback.EventType;

/**
 * 乐谱数据处理监听器
 */
@Events({
        // The method is given as a string, so it must match the onSync declaration below exactly.
        @Event(type = EventType.SYNC, method = "onSync"),
})
public interface ScoreListener {
    /**
     * 文档加载回调
     */
    void onDocumentLoad();

    /**
     * 加载乐谱回调
     */
    void onLoadScore(String eventData);

    /**
     * 加载涂鸦回调
     */
    void onLoadGraffiti();


    /**
     * 光标位置回调
     */
    void onCursorPosition(int index);

    /**
     * 播放视频回调
     */
    void onPlayVideo(VideoInfo videoInfo);

    /**
     * 画板控制回调
     */
    void onShowBoard(FlagInfo flagInfo);

    /**
     * 处理js发来的同步事件
     */
    boolean onSync(String uuid);

    // Receives a DeviceChange payload parsed from the page's event.
    void onDeviceChange(DeviceChange deviceChange);

    void onEraser(EraserEvent eraserEvent);

    void onError(ErrorInfo errorInfo);

    // Empty by default, so implementations that don't handle the end of a recording session need
    // not override it.
    default void endRecord(SessionInfo info) {
    }

    ;

    // Receives a scoring result whose per-category values are in NewRecord.RecordScore.
    void onNewRecord(NewRecord score);

    // Empty by default, so tracking events are ignored unless an implementation overrides it.
    default void onTrack(TrackEvent event) {
    }

    ;

    default void startRecord() {
    }

}
