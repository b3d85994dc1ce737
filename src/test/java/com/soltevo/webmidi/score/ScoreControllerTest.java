package com.soltevo.webmidi.score;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.soltevo.webmidi.score.bridge.ScoreCallback;
import com.soltevo.webmidi.score.bridge.ScoreEventListener;
import com.soltevo.webmidi.score.bridge.model.DeviceChangeInfo;
import com.soltevo.webmidi.score.bridge.model.EraserInfo;
import com.soltevo.webmidi.score.bridge.model.RecordInfo;
import com.soltevo.webmidi.score.bridge.model.ScoreError;
import com.soltevo.webmidi.score.bridge.model.ShowBoardInfo;
import com.soltevo.webmidi.score.bridge.model.TrackInfo;
import com.soltevo.webmidi.score.bridge.payload.VideoInfo;
import com.soltevo.webmidi.score.core.callback.JsCallbackProxy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScoreControllerTest {

    private final List<String> scripts = new ArrayList<>();
    private final List<ScoreCallback<String>> callbacks = new ArrayList<>();
    private final List<Object> events = new ArrayList<>();
    private boolean syncHandled;
    private ScoreController controller;

    @Before
    public void setUp() {
        controller = new ScoreController((js, cb) -> {
            scripts.add(js);
            callbacks.add(cb);
        }, new RecordingListener());
    }

    private void pageSends(String json) throws Exception {
        ((JsCallbackProxy) controller.getJavascriptInterface()).native_callback(json);
    }

    @Test
    public void pageEventReachesTheListenerAsItsModel() throws Exception {
        pageSends("{\"type\":\"event\",\"name\":\"onNewRecord\",\"obj\":{\"id\":\"7\",\"score_id\":\"s9\","
                + "\"score\":{\"final\":88.5,\"pitch\":90,\"rhythm_speed\":70}}}");

        assertEquals(1, events.size());
        RecordInfo record = (RecordInfo) events.get(0);
        assertEquals("7", record.id);
        assertEquals("s9", record.scoreId);
        assertEquals(88.5, record.score.finalScore, 0.001);
        assertEquals(70, record.score.rhythmSpeed, 0.001);
    }

    @Test
    public void eventsWithScalarOrNoArgument() throws Exception {
        pageSends("{\"type\":\"event\",\"name\":\"onCursorPosition\",\"obj\":12}");
        pageSends("{\"type\":\"event\",\"name\":\"onDocumentLoad\"}");

        assertEquals(12, events.get(0));
        assertEquals("onDocumentLoad", events.get(1));
    }

    @Test
    public void syncGoesToOnSyncFirstAndByNameOnlyWhenNotHandled() throws Exception {
        String sync = "{\"type\":\"sync\",\"method\":\"onCursorPosition\",\"obj\":3}";
        syncHandled = true;
        pageSends(sync);
        assertEquals(1, events.size());
        assertEquals("sync:" + sync, events.get(0));

        syncHandled = false;
        pageSends(sync);
        assertEquals(3, events.size());
        assertEquals(3, events.get(2));
    }

    @Test
    public void errorMessageIsOnlyLoggedAndReleasedControllerDropsScripts() throws Exception {
        pageSends("{\"type\":\"error\",\"message\":{\"text\":\"x\"},\"stack\":{}}");
        assertTrue(events.isEmpty());

        controller.release();
        assertEquals("window.native_callback = null;", scripts.get(0));
        controller.getJsInvoke().stopAudio();
        assertEquals(1, scripts.size());
    }

    @Test
    public void jsCallsBecomeTheScriptTheEvaluatorRuns() {
        controller.injectWebScoreJs();
        assertTrue(scripts.get(0).contains("window." + controller.getJavascriptInterfaceName() + ".native_callback(data)"));

        controller.getJsInvoke().stopAudio();
        assertEquals("window.native_invoke('{\"method\":\"stopAudio\",\"seq\":0}');", scripts.get(1));
        assertNull(callbacks.get(1));

        controller.getJsInvoke().loadScore("it's");
        assertEquals("window.native_invoke('{\"method\":\"loadScore\",\"seq\":0,\"args\":[\"it\\\\u0027s\"]}');", scripts.get(2));
    }

    @Test
    public void replyOfAJsCallReachesItsCallbackAndIsNotSentAsArgument() {
        List<Integer> replies = new ArrayList<>();
        controller.getJsInvoke().getTagCount(replies::add);

        assertEquals("window.native_invoke('{\"method\":\"getTeacherStatus\",\"seq\":0,\"args\":[]}');", scripts.get(0));
        assertNotNull(callbacks.get(0));
        callbacks.get(0).accept("4");
        assertEquals(1, replies.size());
        assertEquals(Integer.valueOf(4), replies.get(0));
        assertFalse(scripts.get(0).contains("{}"));
    }

    private class RecordingListener implements ScoreEventListener {
        @Override public void onDocumentLoad() { events.add("onDocumentLoad"); }
        @Override public void onLoadScore(String eventData) { events.add(eventData); }
        @Override public void onLoadGraffiti() { events.add("onLoadGraffiti"); }
        @Override public void onCursorPosition(int index) { events.add(index); }
        @Override public void onPlayVideo(VideoInfo videoInfo) { events.add(videoInfo); }
        @Override public void onShowBoard(ShowBoardInfo showBoard) { events.add(showBoard); }
        @Override public boolean onSync(String data) { events.add("sync:" + data); return syncHandled; }
        @Override public void onDeviceChange(DeviceChangeInfo deviceChange) { events.add(deviceChange); }
        @Override public void onEraser(EraserInfo eraser) { events.add(eraser); }
        @Override public void onError(ScoreError error) { events.add(error); }
        @Override public void onNewRecord(RecordInfo record) { events.add(record); }
        @Override public void onTrack(TrackInfo track) { events.add(track); }
    }
}
