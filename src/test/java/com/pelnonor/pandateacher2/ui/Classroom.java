package com.pelnonor.pandateacher2.ui;

import static com.pelnonor.core.TestServer.json;
import static com.pelnonor.core.TestServer.logSince;
import static com.pelnonor.core.TestServer.startSignedIn;
import static com.pelnonor.core.TestServer.waitFor;

import android.app.Application;
import android.content.Intent;

import com.pelnonor.core.component.core.ComponentMessenger;
import com.pelnonor.core.util.PreferenceUtils;
import com.pelnonor.pandateacher.ServiceFactory;
import com.pelnonor.pandateacher.timetable.api.TeacherApi;
import com.pelnonor.pandateacher.timetable.model.StatusModel;
import com.pelnonor.pandateacher.timetable.model.TeacherSchedulesListModel;
import com.pelnonor.stub.BackendServer;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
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
 * The classroom tests' common steps: the seed teacher signed in, class 3005 entered as ClassDetailActivity enters
 * it, and a second socket.io client on the relay playing the student. A test's rule: signs in before each test,
 * closes the student and the classroom after it.
 */
class Classroom extends ExternalResource {

    static final String RELAY = "https://app.service.example:9443";

    BackendServer server;
    Application app;
    ActivityController<TeacherClassroomActivity> controller;
    Socket student;
    final List<String> studentGot = Collections.synchronizedList(new ArrayList<>());
    final List<Integer> uiEvents = Collections.synchronizedList(new ArrayList<>());

    @Override
    protected void before() throws Exception {
        server = startSignedIn();
        app = RuntimeEnvironment.getApplication();
        // what the main screen saves from the remote config (seed-classroom.json's statService): the classroom
        // reports its alarms there (an empty address throws on the socket's event thread before "authenticate" goes out)
        PreferenceUtils.put(app, "stat_service", "https://app.service.example/");
    }

    @Override
    protected void after() {
        if (student != null) student.close();
        if (controller != null) controller.pause().stop().destroy();
    }

    /** The extras ClassDetailActivity hands on from enterClassroom's reply for class 3005. */
    TeacherClassroomActivity enter() {
        return enter(intent(3005, "3").putExtra("isFirst", false).putExtra("isEvaluation", 0).putExtra("is_regular_course", 1));
    }

    /**
     * A class entered as from the timetable, through the app's TeacherApi: its length from the stand-in's schedule
     * list, the flags of its enterClassroom reply; its clock started secondsAgo.
     */
    TeacherClassroomActivity enter(int scheduleId, String courseId, int secondsAgo) {
        TeacherApi api = ServiceFactory.createService(TeacherApi.class);
        int duration = 0;
        for (TeacherSchedulesListModel.SchedulesModel s : api.getSchedules(new int[0], 0, 100, "asc").blockingFirst().getSchedules()) {
            if (s.getScheduleId() == scheduleId) duration = s.getDuration();
        }
        StatusModel reply = api.enterClassroom(scheduleId, 1).blockingFirst();
        long now = System.currentTimeMillis() / 1000;
        return enter(intent(scheduleId, courseId).putExtra("duration", duration).putExtra("server_time", (int) now)
                .putExtra("start_time", String.valueOf(now - secondsAgo))
                .putExtra("isFirst", reply.isFirst()).putExtra("isEvaluation", reply.getIsEvaluation())
                .putExtra("is_regular_course", reply.getIsRegularCourse()));
    }

    private Intent intent(int scheduleId, String courseId) {
        return new Intent(app, TeacherClassroomActivity.class)
                .putExtra("schedule_id", scheduleId)
                .putExtra("duration", 3000)
                .putExtra("video_mode", 0)
                .putExtra("teacher_id", "1001")
                .putExtra("user_id", "2002")
                .putExtra("channel_profile", 1)
                .putExtra("data_channel", 1)
                .putExtra("video_profile", 0)
                .putExtra("start_time", String.valueOf(System.currentTimeMillis() / 1000))
                .putStringArrayListExtra("socket_io_data", new ArrayList<>(Arrays.asList(RELAY, "/socket.io", "schedule-" + scheduleId)))
                .putExtra("course_id", courseId);
    }

    private TeacherClassroomActivity enter(Intent intent) {
        controller = Robolectric.buildActivity(TeacherClassroomActivity.class, intent).setup();
        return controller.get();
    }

    /**
     * Once the teacher's data channel has joined room 3005 (log lines from index from on), records the UI events the
     * classroom hears in uiEvents and connects the student, who authenticates and joins the room.
     */
    void studentJoins(TeacherClassroomActivity activity, int from) throws Exception {
        waitFor(() -> logSince(server, from).contains("classroom relay: t_1001 joins room 3005"));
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
    }

    /** The first message with this msgId the student got, or null. */
    JSONObject envelope(int msgId) {
        synchronized (studentGot) {
            for (String line : studentGot) {
                if (!line.startsWith("msg ")) continue;
                JSONObject json = obj(line.substring(4));
                if (json.optInt("1") == msgId) return json;
            }
        }
        return null;
    }

    static JSONObject obj(String text) {
        try {
            return new JSONObject(text);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
