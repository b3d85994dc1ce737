package com.pelnonor.pandateacher2.ui;

import static com.pelnonor.core.TestServer.logSince;
import static com.pelnonor.core.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.pelnonor.core.component.avchannel.StatusController;
import com.pelnonor.pandalibrary2.ui.widget.classmenu.ClassTabMenu;
import com.pelnonor.stub.BackendRunner;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

/**
 * J12/J13: the live classroom started as the class detail starts it: the AV stand-in joins and the video layout
 * comes up; the data channel authenticates and joins the class's room on the socket.io relay, where a second
 * socket.io client plays the student.
 */
@RunWith(BackendRunner.class)
public class TeacherClassroomTest {

    @Rule
    public final Classroom room = new Classroom();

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
        int from = room.server.log.size();
        TeacherClassroomActivity activity = room.enter();
        ViewGroup cameras = activity.findViewById(com.pelnonor.pandalibrary.R.id.camera_container);
        waitFor(() -> cameras.getChildCount() == 2);
        assertNotNull("the local camera's view is in the layout", surfaceIn(cameras));
        assertTrue(logSince(room.server, from).contains("GET /teacher_app/auth/im_token"));
        assertTrue(logSince(room.server, from).contains("GET /app/tune/ustList schedule_id=3005"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void dataChannelJoinsRoom_studentShowsAsPeer_ringAndLikeReachStudent_studentSetsPenAndVideoMode() throws Exception {
        int from = room.server.log.size();
        TeacherClassroomActivity activity = room.enter();
        room.studentJoins(activity, from);
        List<String> studentGot = room.studentGot;
        List<Integer> uiEvents = room.uiEvents;
        waitFor(() -> studentGot.contains("join {\"status\":0}"));
        assertTrue("the student hears the teacher is in the room", studentGot.contains("remote_join {\"uid\":\"t_1001\"}"));
        waitFor(() -> uiEvents.contains(231)); // the teacher's screen hears the student joined,
        waitFor(() -> uiEvents.contains(223)); // reloads the staff and syncs the doodles kept by the relay
        assertTrue(logSince(room.server, from).contains("classroom relay: sync room 3005 from 0"));

        activity.findViewById(com.pelnonor.pandalibrary.R.id.tv_menu_bells).performClick();
        waitFor(() -> room.envelope(1001) != null);
        JSONObject ring = room.envelope(1001);
        assertEquals("t_1001", ring.getString("2"));
        assertEquals(1001, ring.getJSONArray("3").getJSONObject(0).getInt("1"));

        activity.findViewById(com.pelnonor.pandalibrary.R.id.tv_menu_like).performClick();
        waitFor(() -> room.envelope(1000) != null);
        int likeId = room.envelope(1000).getJSONArray("3").getJSONObject(0).getInt("12");
        assertTrue(likeId >= 1 && likeId <= 5);
        waitFor(() -> logSince(room.server, from).contains("POST /teacher_app/schedule/presentation schedule_id=3005 -> ok"));

        // the student turns the teacher's pen on (1004) and switches to "student only" video (1002)
        StatusController status = ((ClassTabMenu) activity.findViewById(com.pelnonor.pandalibrary.R.id.class_tab_menu)).getStatusController();
        room.student.emit("msg", Classroom.obj("{\"0\":0,\"1\":1004,\"2\":\"s_2002\",\"s\":0,\"3\":[{\"1\":1004,\"4\":7,\"16\":1,\"19\":0}]}"));
        waitFor(status::isPenOpen);
        assertEquals(StatusController.VideoMode.allVideo, status.getVideoMode());
        room.student.emit("msg", Classroom.obj("{\"0\":0,\"1\":1002,\"2\":\"s_2002\",\"s\":0,\"3\":[{\"1\":1002,\"4\":8,\"10\":1}]}"));
        waitFor(() -> status.getVideoMode() == StatusController.VideoMode.onlyStudentVideo);
        assertTrue(status.isPenOpen());

        room.student.emit("leave");
        waitFor(() -> uiEvents.contains(232)); // and that the student left
        assertFalse(activity.isFinishing());
    }
}
