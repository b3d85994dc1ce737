/*
 * Runs TeacherClassroomActivity under Robolectric against the test backend, with each test
 * entering a class through the shared Classroom rule. That rule signs in before each test and
 * closes the student socket and the activity after it. The relay, AV and HTTP work finish off the
 * test thread, so tests poll with waitFor on server log lines, view state or UI event codes. Tests
 * that check the class clock or reminder first show the window so frames run. Two recursive view
 * walkers find a SurfaceView and gather visible text.
 */
package com.pelnonor.pandateacher2.ui;

import static com.pelnonor.core.TestServer.logSince;
import static com.pelnonor.core.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnonor.core.component.avchannel.StatusController;
import com.pelnonor.core.messaging.ClassroomStatReporter;
import com.pelnonor.core.util.PreferenceUtils;
import com.pelnonor.pandalibrary2.ui.widget.classmenu.ClassTabMenu;
import com.pelnonor.stub.BackendRunner;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * J12/J13: the live classroom started as the class detail starts it: the AV stand-in joins and the video layout
 * comes up; the data channel authenticates and joins the class's room on the socket.io relay, where a second
 * socket.io client plays the student.
 */
@RunWith(BackendRunner.class)
public class TeacherClassroomTest {

    /**
     * JUnit runs this rule's before and after around every test in this class.
     */
    @Rule
    public final Classroom room = new Classroom();

    /**
     * Depth-first and in child order, it returns the first SurfaceView found, counting the root
     * itself, or null when the tree has none.
     */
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

    /**
     * Joins the text of every TextView under view, each followed by a newline. The loop's
     * instanceof check makes any other leaf view add an empty string.
     */
    private static String texts(View view) {
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder all = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    @Test
    public void trialClassThatIsNoEvaluation_remindViewShowsTheStartReminder() {
        // Put before enter so the value is already stored when the activity is built and set up.
        PreferenceUtils.put(room.app, "test_course_typeid", "2"); // the config's trial course, kept by the main screen
        // Schedule 3007 with course id "2", matching the stored trial type; secondsAgo 0 starts
        // its clock now.
        TeacherClassroomActivity activity = room.enter(3007, "2", 0);
        String hello = activity.getResources().getStringArray(com.pelnonor.pandalibrary.R.array.teacher_remind_test_start)[0];
        View remind = activity.findViewById(com.pelnonor.pandalibrary.R.id.remind_view);
        showWindow(activity);
        // Each poll advances the main looper by 40 ms, so the reminder can render across several
        // frames before the check.
        waitFor(() -> {
            ShadowLooper.idleMainLooper(40, TimeUnit.MILLISECONDS); // the next frame
            return texts(remind).contains(hello);
        });
    }

    @Test
    public void classEnteredFromTheTimetable_aMinuteAfterItsStart_stillRunsWithMinutesLeft() {
        // The class's start time is put 60 seconds before now, and the test waits for the clock
        // text to begin with "01:".
        TeacherClassroomActivity activity = room.enter(3005, "3", 60);
        TextView clock = activity.findViewById(com.pelnonor.pandalibrary.R.id.tv_having_class);
        showWindow(activity);
        waitFor(() -> {
            ShadowLooper.idleMainLooper(40, TimeUnit.MILLISECONDS);
            return clock.getText().toString().startsWith("01:");
        });
        // One more frame lets anything the tick posted, such as a tip or a dialog, appear before
        // the checks below.
        ShadowLooper.idleMainLooper(40, TimeUnit.MILLISECONDS);
        // neither "剩余时间" (the last 10 minutes) nor "已超时", and no "上课时间已结束"
        assertEquals("", ((TextView) activity.findViewById(com.pelnonor.pandalibrary.R.id.tvHavingClassRemainingTimeTips)).getText().toString());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(activity.isFinishing());
    }

    /** The window manager shows the window (Robolectric's leaves it hidden), so the class clock runs and ticks. */
    private static void showWindow(TeacherClassroomActivity activity) {
        // getViewRootImpl and handleAppVisibility are hidden framework methods reached by
        // reflection, so their names and the boolean parameter type must match the platform's.
        Object window = ReflectionHelpers.callInstanceMethod(activity.getWindow().getDecorView(), "getViewRootImpl");
        ReflectionHelpers.callInstanceMethod(window, "handleAppVisibility", ReflectionHelpers.ClassParameter.from(boolean.class, true));
    }

    @Test
    public void entersClass_avJoinLaysOutTheVideoWindows() {
        // Marks the log size before entering, so logSince reports only the lines this test causes.
        int from = room.server.log.size();
        TeacherClassroomActivity activity = room.enter();
        ViewGroup cameras = activity.findViewById(com.pelnonor.pandalibrary.R.id.camera_container);
        // Two children in the camera container mean the AV join has laid out the video windows.
        waitFor(() -> cameras.getChildCount() == 2);
        assertNotNull("the local camera's view is in the layout", surfaceIn(cameras));
        assertTrue(logSince(room.server, from).contains("GET /teacher_app/auth/im_token"));
        assertTrue(logSince(room.server, from).contains("GET /app/tune/ustList schedule_id=3005"));
        assertFalse(activity.isFinishing());

        // the class's stat report tells a muted mic as muted
        ClassroomStatReporter stats = ClassroomStatReporter.getInstance();
        // The map holds a boxed Boolean, so a missing key (null) would fail this check as well as
        // true.
        assertEquals(false, stats.getClassInfoMap(activity).get("muteMic"));
        // A single click on the audio menu is expected to flip muteMic from false to true.
        activity.findViewById(com.pelnonor.pandalibrary.R.id.tv_menu_audio).performClick();
        assertEquals(true, stats.getClassInfoMap(activity).get("muteMic"));
        ShadowLooper.idleMainLooper(); // the click's posted work runs in this test, not in the next ones
    }

    @Test
    public void dataChannelJoinsRoom_studentShowsAsPeer_ringAndLikeReachStudent_studentSetsPenAndVideoMode() throws Exception {
        int from = room.server.log.size();
        TeacherClassroomActivity activity = room.enter();
        room.studentJoins(activity, from);
        List<String> studentGot = room.studentGot;
        List<Integer> uiEvents = room.uiEvents;
        // The relay answers the student's join with status 0 once the room exists, after the
        // teacher has joined it.
        waitFor(() -> studentGot.contains("join {\"status\":0}"));
        assertTrue("the student hears the teacher is in the room", studentGot.contains("remote_join {\"uid\":\"t_1001\"}"));
        waitFor(() -> uiEvents.contains(231)); // the teacher's screen hears the student joined,
        waitFor(() -> uiEvents.contains(223)); // reloads the staff and syncs the doodles kept by the relay
        assertTrue(logSince(room.server, from).contains("classroom relay: sync room 3005 from 0"));

        // The bells menu sends a message with msgId 1001, found through envelope's key "1".
        activity.findViewById(com.pelnonor.pandalibrary.R.id.tv_menu_bells).performClick();
        waitFor(() -> room.envelope(1001) != null);
        JSONObject ring = room.envelope(1001);
        assertEquals("t_1001", ring.getString("2"));
        assertEquals(1001, ring.getJSONArray("3").getJSONObject(0).getInt("1"));

        activity.findViewById(com.pelnonor.pandalibrary.R.id.tv_menu_like).performClick();
        waitFor(() -> room.envelope(1000) != null);
        // Key "12" of the like message holds a value the test requires to lie between 1 and 5.
        int likeId = room.envelope(1000).getJSONArray("3").getJSONObject(0).getInt("12");
        assertTrue(likeId >= 1 && likeId <= 5);
        waitFor(() -> logSince(room.server, from).contains("POST /teacher_app/schedule/presentation schedule_id=3005 -> ok"));

        // the student turns the teacher's pen on (1004) and switches to "student only" video (1002)
        StatusController status = ((ClassTabMenu) activity.findViewById(com.pelnonor.pandalibrary.R.id.class_tab_menu)).getStatusController();
        // A 1004 message with field "16" set to 1 opens the teacher's pen but leaves the video
        // mode at allVideo.
        room.student.emit("msg", Classroom.obj("{\"0\":0,\"1\":1004,\"2\":\"s_2002\",\"s\":0,\"3\":[{\"1\":1004,\"4\":7,\"16\":1,\"19\":0}]}"));
        waitFor(status::isPenOpen);
        assertEquals(StatusController.VideoMode.allVideo, status.getVideoMode());
        // A 1002 message with field "10" set to 1 switches the video mode, and the pen stays open
        // afterwards.
        room.student.emit("msg", Classroom.obj("{\"0\":0,\"1\":1002,\"2\":\"s_2002\",\"s\":0,\"3\":[{\"1\":1002,\"4\":8,\"10\":1}]}"));
        waitFor(() -> status.getVideoMode() == StatusController.VideoMode.onlyStudentVideo);
        assertTrue(status.isPenOpen());

        // After the student's leave, the teacher's screen should get UI event 232 and keep the
        // class open.
        room.student.emit("leave");
        waitFor(() -> uiEvents.contains(232)); // and that the student left
        assertFalse(activity.isFinishing());
    }
}
