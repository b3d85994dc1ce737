/*
 * Connects the app to a score page through a single JsBridge, built in the constructor from the
 * script evaluator and an adapter around the app's listener. App calls go out through getJsInvoke.
 * The page's messages reach the object returned by getJavascriptInterface, and the bridge hands
 * them to ListenerAdapter, which passes them on to the ScoreEventListener. injectWebScoreJs
 * installs the page's callback and must run again on each page load. release hands the bridge's
 * teardown down, and no method here stops later calls after it.
 */
package com.soltevo.webmidi.score;

import com.soltevo.webmidi.score.bridge.JsApi;
import com.soltevo.webmidi.score.bridge.ScoreEventListener;
import com.soltevo.webmidi.score.bridge.ScoreListener;
import com.soltevo.webmidi.score.bridge.model.DeviceChangeInfo;
import com.soltevo.webmidi.score.bridge.model.EraserInfo;
import com.soltevo.webmidi.score.bridge.model.RecordInfo;
import com.soltevo.webmidi.score.bridge.model.ScoreError;
import com.soltevo.webmidi.score.bridge.model.ShowBoardInfo;
import com.soltevo.webmidi.score.bridge.model.TrackInfo;
import com.soltevo.webmidi.score.bridge.payload.DeviceChange;
import com.soltevo.webmidi.score.bridge.payload.EraserEvent;
import com.soltevo.webmidi.score.bridge.payload.ErrorInfo;
import com.soltevo.webmidi.score.bridge.payload.FlagInfo;
import com.soltevo.webmidi.score.bridge.payload.NewRecord;
import com.soltevo.webmidi.score.bridge.payload.TrackEvent;
import com.soltevo.webmidi.score.bridge.payload.VideoInfo;
import com.soltevo.webmidi.score.core.JsBridge;
import com.soltevo.webmidi.score.core.JsonMessage;
import com.soltevo.webmidi.score.core.JsonUtils;
import com.soltevo.webmidi.score.core.invoke.JsEvaluator;

/**
 * Connects a web view's score page with the app: calls on getJsInvoke() are run as script through
 * the given evaluator, and the page's messages to the object getJavascriptInterface() come back as
 * events of the listener.
 */
public class ScoreController {

    /**
     * The only state: every public method delegates to this bridge, which is created once here and
     * never replaced.
     */
    private final JsBridge bridge;

    public ScoreController(JsEvaluator evaluator, ScoreEventListener listener) {
        // Wrapping the listener means it receives ScoreEventListener's model types rather than the
        // bridge's payload types.
        this.bridge = new JsBridge(evaluator, new ListenerAdapter(listener));
    }

    public JsApi getJsInvoke() {
        return bridge.getJsInvoke();
    }

    /**
     * Installs the page's window.native_callback; run it on every page that loads.
     */
    public void injectWebScoreJs() {
        bridge.injectJavaScriptCallback();
    }

    public Object getJavascriptInterface() {
        return bridge.getJsCallbackProxy();
    }

    public String getJavascriptInterfaceName() {
        // A fixed name taken from JsBridge, the same for every controller instance.
        return JsBridge.JS_INJECTED_NAME;
    }

    public void release() {
        bridge.release();
    }

    /**
     * Hands the bridge's page messages to the listener, each payload as its model.
     */
    private static class ListenerAdapter implements ScoreListener {
        private final ScoreEventListener listener;

        ListenerAdapter(ScoreEventListener listener) {
            this.listener = listener;
        }

        /**
         * Converts by a JSON round trip: the payload is serialized with toJsonString, and the
         * result is parsed as the target type through JsonUtils' shared Gson. Keys with the same
         * SerializedName carry over, so an EraserEvent with flag 1 becomes an EraserInfo with flag
         * 1. A field-less DeviceChange becomes "{}" and gives an empty DeviceChangeInfo. A null
         * payload returns null instead of throwing.
         */
        private static <T> T as(JsonMessage payload, Class<T> type) {
            return payload == null ? null : JsonUtils.fromJson(payload.toJsonString(), type);
        }

        @Override
        public void onDocumentLoad() {
            listener.onDocumentLoad();
        }

        @Override
        public void onLoadScore(String eventData) {
            listener.onLoadScore(eventData);
        }

        @Override
        public void onLoadGraffiti() {
            listener.onLoadGraffiti();
        }

        @Override
        public void onCursorPosition(int index) {
            listener.onCursorPosition(index);
        }

        /**
         * VideoInfo is passed on unchanged, because the listener takes this payload type itself.
         */
        @Override
        public void onPlayVideo(VideoInfo videoInfo) {
            listener.onPlayVideo(videoInfo);
        }

        @Override
        public void onShowBoard(FlagInfo flagInfo) {
            listener.onShowBoard(as(flagInfo, ShowBoardInfo.class));
        }

        @Override
        public boolean onSync(String uuid) {
            // The listener's boolean is returned as is, so the listener decides whether the bridge
            // counts the sync message as handled.
            return listener.onSync(uuid);
        }

        @Override
        public void onDeviceChange(DeviceChange deviceChange) {
            listener.onDeviceChange(as(deviceChange, DeviceChangeInfo.class));
        }

        @Override
        public void onEraser(EraserEvent eraserEvent) {
            listener.onEraser(as(eraserEvent, EraserInfo.class));
        }

        @Override
        public void onError(ErrorInfo errorInfo) {
            listener.onError(as(errorInfo, ScoreError.class));
        }

        @Override
        public void onNewRecord(NewRecord score) {
            listener.onNewRecord(as(score, RecordInfo.class));
        }

        @Override
        public void onTrack(TrackEvent event) {
            // ScoreEventListener gives onTrack an empty default, so track events are dropped by
            // any listener that does not override it.
            listener.onTrack(as(event, TrackInfo.class));
        }
    }
}
