package com.pelnonor.pandateacher2.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import com.pelnonor.core.util.PreferenceUtils;
import com.soltevo.webmidi.score.ScoreController;
import com.soltevo.webmidi.score.bridge.Callback;
import com.soltevo.webmidi.score.core.callback.JsCallbackProxy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * J16: the student's AI-practice page and the score bridge between it and the app.
 */
@RunWith(RobolectricTestRunner.class)
public class AiPracticeActivityTest {

    private ActivityController<AiPracticeActivity> controller;
    private AiPracticeActivity page;
    private android.webkit.WebView view;

    @Before
    public void setUp() {
        Application app = ApplicationProvider.getApplicationContext();
        // Saved from the app config's "musvg" at start (IndexPresenter).
        PreferenceUtils.put(app, "musvg_host", "https://app.service.example/musvg");
        Activity classDetail = Robolectric.buildActivity(Activity.class).setup().get();
        AiPracticeActivity.start(classDetail, "42");
        Intent started = shadowOf(classDetail).getNextStartedActivity();
        controller = Robolectric.buildActivity(AiPracticeActivity.class, started).setup();
        page = controller.get();
        // Without the X5 core the tbs WebView runs on the system WebView.
        view = (android.webkit.WebView) page.webView.getView();
    }

    private static List<String> logged() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AiPracticeActivity")) lines.add(item.msg);
        return lines;
    }

    @Test
    public void scorePageTalksWithTheAppThroughTheBridge() throws Exception {
        assertEquals("https://app.service.example/musvg/record_list.html?studentId=42",
                shadowOf(view).getLastLoadedUrl());

        // Each page that loads gets window.native_callback, which hands its messages to the JsBridge object.
        shadowOf(view).getWebChromeClient().onReceivedTitle(view, "Practice");
        assertEquals("Practice", page.tvTitle.getText().toString());
        assertTrue(shadowOf(view).getLastEvaluatedJavascript().startsWith("window.native_callback = function(data)"));
        JsCallbackProxy bridge = (JsCallbackProxy) shadowOf(view).getJavascriptInterface("JsBridge");

        bridge.native_callback("{\"type\":\"event\",\"name\":\"onCursorPosition\",\"obj\":3}");
        bridge.native_callback("{\"type\":\"event\",\"name\":\"onError\",\"obj\":{\"message\":{\"text\":\"no score\"},\"stack\":{}}}");
        bridge.native_callback("{\"type\":\"sync\",\"method\":\"onDocumentLoad\"}");

        List<String> events = logged();
        assertTrue(events.toString(), events.contains("onCursorPosition: 3"));
        assertTrue(events.toString(), events.stream().anyMatch(line -> line.startsWith("onError: ")));
        // A sync message is offered to onSync first; as it is not taken there, it goes to its method.
        assertTrue(events.toString(), events.contains("onSync: {\"type\":\"sync\",\"method\":\"onDocumentLoad\"}"));
        assertTrue(events.toString(), events.contains("onDocumentLoad: "));

        // Leaving the page stops its audio through the bridge.
        controller.pause();
        assertEquals("window.native_invoke('{\"method\":\"stopAudio\",\"seq\":0}');",
                shadowOf(view).getLastEvaluatedJavascript());
    }

    @Test
    public void leavingThePageRemovesItsCallback() {
        controller.pause().stop().destroy();

        assertEquals("window.native_callback = null;", shadowOf(view).getLastEvaluatedJavascript());
    }

    @Test
    public void requestWithReplySendsItsArgumentsAndGetsTheReplyAsNumber() {
        List<String> scripts = new ArrayList<>();
        List<Callback<String>> replies = new ArrayList<>();
        ScoreController scoreController = new ScoreController((js, callback) -> {
            scripts.add(js);
            replies.add(callback);
        }, null);
        List<Integer> counts = new ArrayList<>();

        scoreController.getJsInvoke().getTagCount(counts::add);

        // The reply handler stays on this side; the page gets the method and no arguments.
        assertEquals("window.native_invoke('{\"method\":\"getTeacherStatus\",\"seq\":0,\"args\":[]}');", scripts.get(0));
        replies.get(0).accept("2");
        assertEquals(Collections.singletonList(2), counts);
    }
}
