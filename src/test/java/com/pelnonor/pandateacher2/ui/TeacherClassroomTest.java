package com.pelnonor.pandateacher2.ui;

import static com.pelnonor.core.TestServer.json;
import static com.pelnonor.core.TestServer.logSince;
import static com.pelnonor.core.TestServer.startSignedIn;
import static com.pelnonor.core.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.pelnonor.core.component.core.ComponentMessenger;
import com.pelnonor.core.util.PreferenceUtils;
import com.pelnonor.stub.BackendRunner;
import com.pelnonor.stub.BackendServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.engineio.client.transports.WebSocket;

/**
 * J12/J13: the live classroom started as the class detail starts it: the AV stand-in joins and the video layout
 * comes up; the data channel authenticates and joins the class's room on the socket.io relay, where a second
 * socket.io client plays the student.
 */
@RunWith(BackendRunner.class)
public class TeacherClassroomTest {

    private static final String RELAY = "https://app.service.example:9443";

    private BackendServer server;
    private Application app;
    private ActivityController<TeacherClassroomActivity> controller;
    private Socket student;
    private final List<String> studentGot = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() throws Exception {
        server = startSignedIn();
        app = RuntimeEnvironment.getApplication();
        // what the main screen saves from the remote config: the classroom reports its alarms there (an empty
        // address throws on the socket's event thread before "authenticate" goes out)
        PreferenceUtils.put(app, "stat_service", "https://app.service.example/");
    }

    @After
    public void tearDown() {
        if (student != null) student.close();
        if (controller != null) controller.pause().stop().destroy();
    }

    /** The extras ClassDetailActivity hands on from enterClassroom's reply for class 3005. */
    private TeacherClassroomActivity enter() {
        Intent intent = new Intent(app, TeacherClassroomActivity.class)
                .putExtra("schedule_id", 3005)
                .putExtra("duration", 50)
                .putExtra("video_mode", 0)
                .putExtra("teacher_id", "1001")
                .putExtra("user_id", "2002")
                .putExtra("channel_profile", 1)
                .putExtra("data_channel", 1)
                .putExtra("video_profile", 0)
                .putExtra("start_time", String.valueOf(System.currentTimeMillis() / 1000))
                .putStringArrayListExtra("socket_io_data", new ArrayList<>(Arrays.asList(RELAY, "/socket.io", "schedule-3005")))
                .putExtra("isFirst", false)
                .putExtra("isEvaluation", 0)
                .putExtra("is_regular_course", 1)
                .putExtra("course_id", "3");
        controller = Robolectric.buildActivity(TeacherClassroomActivity.class, intent).setup();
        return controller.get();
    }

    private static SurfaceView surfaceIn(View view) {
        if (view instanceof SurfaceView) return (SurfaceView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                SurfaceView found = surfaceIn(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void entersClass_avJoinLaysOutTheVideoWindows() {
        int from = server.log.size();
        TeacherClassroomActivity activity = enter();
        ViewGroup cameras = activity.findViewById(com.pelnonor.pandalibrary.R.id.camera_container);
        waitFor(() -> cameras.getChildCount() == 2);
        assertNotNull("the local camera's view is in the layout", surfaceIn(cameras));
        assertTrue(logSince(server, from).contains("GET /teacher_app/auth/im_token"));
        assertTrue(logSince(server, from).contains("GET /app/tune/ustList schedule_id=3005"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void dataChannelJoinsRoom_studentShowsAsPeer_ringAndLikeReachStudent() throws Exception {
        int from = server.log.size();
        TeacherClassroomActivity activity = enter();
        waitFor(() -> logSince(server, from).contains("classroom relay: t_1001 joins room 3005"));
        List<Integer> uiEvents = Collections.synchronizedList(new ArrayList<>());
        ComponentMessenger.UiEventListener presenter = activity.getPresenter();
        ComponentMessenger.setUiEventListener((event, data) -> {
            uiEvents.add(event);
            presenter.onUiEvent(event, data);
        });

        String token = json(app, "/teacher_app/auth/im_token?dataChannel=1").get("im_token").getAsString();
        IO.Options options = new IO.Options();
        options.transports = new String[]{WebSocket.NAME};
        options.path = "/socket.io";
        options.query = "ssid=schedule-3005";
        student = IO.socket(RELAY, options);
        student.on(Socket.EVENT_CONNECT, a -> student.emit("authenticate", obj("{\"uid\":\"s_2002\",\"token\":\"" + token + "\"}")))
                .on("authenticate", a -> student.emit("join", obj("{\"roomId\":\"3005\"}")))
                .on("join", a -> studentGot.add("join " + a[0]))
                .on("remote_join", a -> studentGot.add("remote_join " + a[0]))
                .on("msg", a -> studentGot.add("msg " + a[0]));
        student.connect();
        waitFor(() -> studentGot.contains("join {\"status\":0}"));
        assertTrue("the student hears the teacher is in the room", studentGot.contains("remote_join {\"uid\":\"t_1001\"}"));
        waitFor(() -> uiEvents.contains(231)); // the teacher's screen hears the student joined,
        waitFor(() -> uiEvents.contains(223)); // reloads the staff and syncs the doodles kept by the relay
        assertTrue(logSince(server, from).contains("classroom relay: sync room 3005 from 0"));

        activity.findViewById(com.pelnonor.pandalibrary.R.id.tv_menu_bells).performClick();
        waitFor(() -> envelope(1001) != null);
        JSONObject ring = envelope(1001);
        assertEquals("t_1001", ring.getString("2"));
        assertEquals(1001, ring.getJSONArray("3").getJSONObject(0).getInt("1"));

        activity.findViewById(com.pelnonor.pandalibrary.R.id.tv_menu_like).performClick();
        waitFor(() -> envelope(1000) != null);
        int likeId = envelope(1000).getJSONArray("3").getJSONObject(0).getInt("12");
        assertTrue(likeId >= 1 && likeId <= 5);
        waitFor(() -> logSince(server, from).contains("POST /teacher_app/schedule/presentation schedule_id=3005 -> ok"));

        student.emit("leave");
        waitFor(() -> uiEvents.contains(232)); // and that the student left
        assertFalse(activity.isFinishing());
    }

    private JSONObject envelope(int msgId) {
        synchronized (studentGot) {
            for (String line : studentGot) {
                if (!line.startsWith("msg ")) continue;
                JSONObject json = obj(line.substring(4));
                if (json.optInt("1") == msgId) return json;
            }
        }
        return null;
    }

    private static JSONObject obj(String text) {
        try {
            return new JSONObject(text);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
