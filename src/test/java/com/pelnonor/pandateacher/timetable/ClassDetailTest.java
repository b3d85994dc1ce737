/*
 * Opens ClassDetailActivity for schedules held by a BackendServer and checks what it shows and
 * what it starts. Schedule 3005 has sheet music, which opens StaffEditActivity, and it enters
 * TeacherClassroomActivity with extras taken from the enterClassroom reply. Schedule 3006 shows AI
 * practice figures, opens AiPracticeActivity, and offers StaffLibActivity for uploading music. An
 * unknown schedule shows the error page and a toast. Layout passes are forced while waiting, since
 * some views only appear after measuring.
 */
package com.pelnonor.pandateacher.timetable;

import static com.pelnonor.core.TestServer.signIn;
import static com.pelnonor.core.TestServer.PHONE;
import static com.pelnonor.core.TestServer.logSince;
import static com.pelnonor.core.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.pelnonor.pandateacher.R;
import com.pelnonor.pandateacher.timetable.ui.ClassDetailActivity;
import com.pelnonor.pandateacher2.ui.AiPracticeActivity;
import com.pelnonor.pandateacher2.ui.TeacherClassroomActivity;
import com.pelnonor.stub.BackendRunner;
import com.pelnonor.stub.BackendServer;
import com.pelnonor.uploadstaff2.ui.main.StaffEditActivity;
import com.pelnonor.uploadstaff2.ui.main.StaffLibActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/**
 * J10: the class detail screen shows the lesson from the stand-in and opens the live classroom with the reply of
 * enterClassroom; a finished class (result 11) is handed back to the timetable.
 */
@RunWith(BackendRunner.class)
public class ClassDetailTest {

    private BackendServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // The server is started and then signed in as PHONE, keeping the instance so its log can
        // be read.
        server = BackendServer.start();
        app = RuntimeEnvironment.getApplication();
        signIn(server, PHONE);
    }

    /**
     * Both extras go in as ints; the duration passes unchanged into the classroom launch, as the
     * 3000 check shows.
     */
    private ClassDetailActivity open(int scheduleId, int duration) {
        Intent start = new Intent(app, ClassDetailActivity.class)
                .putExtra("schedule_id", scheduleId)
                .putExtra("duration", duration);
        return Robolectric.buildActivity(ClassDetailActivity.class, start).setup().get();
    }

    /**
     * Always returns false so it can sit after || in a waitFor condition. The real check runs
     * first, and while it fails, the looper is idled and the window is measured at 1080×1920
     * before the next poll.
     */
    private static boolean layout(ClassDetailActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return false;
    }

    private static String text(ClassDetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsDetailAndEntersClassroomWithReplyExtras() {
        ClassDetailActivity activity = open(3005, 3000);
        waitFor(() -> activity.findViewById(R.id.textView_student_name) != null || layout(activity));
        assertEquals("钢琴陪练课", text(activity, R.id.textView_class_course_name));
        assertTrue(text(activity, R.id.textView_student_name).contains("张子轩"));
        assertEquals("年龄：10岁以上", text(activity, R.id.textView_old));
        assertEquals("学琴时长：3年以上", text(activity, R.id.imageView_level));
        assertEquals("想练《小星星》变奏", text(activity, R.id.textView_user_comment));
        assertEquals("请带节拍器练习", text(activity, R.id.id_tv_admin_comment));
        // the class has sheet music: the header offers to look at it, and opens the editor
        assertEquals(app.getString(R.string.check_staff), text(activity, R.id.check_staff));
        activity.findViewById(R.id.check_staff).performClick();
        Intent staff = shadowOf(activity).getNextStartedActivity();
        assertEquals(StaffEditActivity.class.getName(), staff.getComponent().getClassName());
        assertEquals(3005, staff.getIntExtra("schedule_id", 0));

        int from = server.log.size();
        activity.findViewById(R.id.btn_enter_classroom).performClick();
        // The log line holds the posted parameters and the reply status, so it confirms both the
        // request sent and its success.
        waitFor(() -> logSince(server, from).contains("POST /teacher_app/schedule/enterClassroom schedule_id=3005 newVersion=1 -> ok"));
        // A one-slot array lets the lambda store the intent, since a lambda cannot assign a local
        // variable. The start is polled because it happens only after the reply.
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        Intent classroom = started[0];
        assertEquals(TeacherClassroomActivity.class.getName(), classroom.getComponent().getClassName());
        assertEquals(3005, classroom.getIntExtra("schedule_id", 0));
        assertEquals(3000, classroom.getIntExtra("duration", 0));
        assertEquals("1001", classroom.getStringExtra("teacher_id"));
        assertEquals("2002", classroom.getStringExtra("user_id"));
        assertEquals(1, classroom.getIntExtra("data_channel", 0));
        assertEquals(Arrays.asList("https://app.service.example:9443", "/socket.io", "schedule-3005"),
                classroom.getStringArrayListExtra("socket_io_data"));
        // The extra defaults to true, so false here must have been set from the reply.
        assertFalse("the student had a class with this teacher before", classroom.getBooleanExtra("isFirst", true));
        assertEquals(0, classroom.getIntExtra("isEvaluation", -1));
        assertEquals("请带节拍器练习", classroom.getStringExtra("admin_comment"));
        assertEquals("3", classroom.getStringExtra("course_id"));
        // start_time must be a numeric string; parseLong throws and fails the test otherwise.
        Long.parseLong(classroom.getStringExtra("start_time"));

        // Result 11 from the classroom must become the detail activity's own result code, and the
        // activity must finish, passing it back to the timetable.
        shadowOf(activity).receiveResult(classroom, 11, null);
        assertEquals(11, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aiStudentPracticeShownAndOpensRecordPage_noStaffOffersUpload() {
        ClassDetailActivity activity = open(3006, 1800);
        waitFor(() -> {
            View practice = activity.findViewById(R.id.ll_practice_detail);
            // && binds tighter than ||, so layout runs only while the practice panel is missing or
            // hidden.
            return practice != null && practice.getVisibility() == View.VISIBLE || layout(activity);
        });
        assertEquals("5", text(activity, R.id.tv_practice_day));
        assertEquals("12", text(activity, R.id.tv_practice_music));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_ai_tag).getVisibility());

        activity.findViewById(R.id.tv_ai_practice_details).performClick();
        Intent ai = shadowOf(activity).getNextStartedActivity();
        assertEquals(AiPracticeActivity.class.getName(), ai.getComponent().getClassName());

        assertEquals(app.getString(R.string.upload_staff), text(activity, R.id.check_staff));
        // a ButterKnife click listener ignores a second tap in the same frame
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.check_staff).performClick();
        Intent lib = shadowOf(activity).getNextStartedActivity();
        assertEquals(StaffLibActivity.class.getName(), lib.getComponent().getClassName());
        assertEquals(3006, lib.getIntExtra("schedule_id", 0));
        // lets the ButterKnife clicks (a static switch) on again before the next test
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void unknownClassShowsTheErrorPage() {
        // 9999 is a schedule the backend does not hold. The reply's message appears as a toast,
        // and the enter button stays disabled.
        ClassDetailActivity activity = open(9999, 1800);
        View error = activity.findViewById(R.id.tv_holder_hint);
        waitFor(() -> error.isShown() || layout(activity));
        assertEquals("No such class", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.findViewById(R.id.btn_enter_classroom).isEnabled());
    }
}
