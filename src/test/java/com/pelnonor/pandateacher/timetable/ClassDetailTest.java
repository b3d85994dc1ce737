package com.pelnonor.pandateacher.timetable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.Gson;
import com.pelnonor.pandateacher.R;
import com.pelnonor.pandateacher.timetable.model.ClassDetailModel;
import com.pelnonor.pandateacher.timetable.model.StatusModel;
import com.pelnonor.pandateacher.timetable.ui.ClassDetailActivity;
import com.pelnonor.pandateacher2.ui.TeacherClassroomActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * J10: the class detail screen shows the lesson and opens the live classroom with the reply of
 * enterClassroom; a finished class (result 11) is handed back to the timetable.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassDetailTest {

    private static final String DETAIL = "{\"errors\":[],"
            + "\"schedule\":{\"schedule_id\":12,\"course_id\":\"3\",\"course_name\":\"钢琴课\","
            + "\"start_date\":\"2024-05-01\",\"start_time\":\"10:00\",\"end_time\":\"10:30\","
            + "\"user_note\":\"\",\"admin_t_comment\":\"带节拍器\"},"
            + "\"user\":{\"user_id\":88,\"name\":\"小明\",\"birthday_y\":5,\"start_y\":1},"
            + "\"tunes\":[],"
            + "\"history_schedules\":[{\"start_date\":\"2024-04-24\",\"start_time\":\"10:00\",\"end_time\":\"10:30\"}]}";

    private static final String ENTER = "{\"errors\":[],\"server_time\":100,\"start_time\":\"1714528800\","
            + "\"teacherId\":\"7\",\"userId\":\"88\",\"dataChannel\":2,\"videoMode\":1,\"is_first\":true,"
            + "\"is_evaluation\":1,\"socketIoData\":{\"url\":\"https://io.example\",\"path\":\"/socket.io\","
            + "\"query\":{\"ssid\":\"abc\"}}}";

    private void layout(ClassDetailActivity activity) {
        shadowOf(getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    private String text(ClassDetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsDetailAndEntersClassroomWithReplyExtras() {
        Application app = RuntimeEnvironment.getApplication();
        Intent start = new Intent(app, ClassDetailActivity.class)
                .putExtra("schedule_id", 12)
                .putExtra("duration", 30);
        ClassDetailActivity activity = Robolectric.buildActivity(ClassDetailActivity.class, start).setup().get();

        activity.showClassDetail(new Gson().fromJson(DETAIL, ClassDetailModel.class));
        layout(activity);
        assertEquals("年龄：5岁", text(activity, R.id.textView_old));
        assertEquals("学琴时长：1年", text(activity, R.id.imageView_level));
        assertEquals("无", text(activity, R.id.textView_user_comment));
        assertEquals("带节拍器", text(activity, R.id.id_tv_admin_comment));
        // no staff pictures yet: the header offers the upload
        assertEquals(app.getString(R.string.upload_staff), text(activity, R.id.check_staff));

        activity.showEnterClassroomStatus(new Gson().fromJson(ENTER, StatusModel.class));
        Intent classroom = shadowOf(activity).getNextStartedActivity();
        assertEquals(TeacherClassroomActivity.class.getName(), classroom.getComponent().getClassName());
        assertEquals(12, classroom.getIntExtra("schedule_id", 0));
        assertEquals(30, classroom.getIntExtra("duration", 0));
        assertEquals("7", classroom.getStringExtra("teacher_id"));
        assertEquals("88", classroom.getStringExtra("user_id"));
        assertEquals(2, classroom.getIntExtra("data_channel", 0));
        assertEquals("1714528800", classroom.getStringExtra("start_time"));
        assertEquals(Arrays.asList("https://io.example", "/socket.io", "abc"),
                classroom.getStringArrayListExtra("socket_io_data"));
        assertTrue(classroom.getBooleanExtra("isFirst", false));
        assertEquals(1, classroom.getIntExtra("isEvaluation", 0));
        assertEquals("带节拍器", classroom.getStringExtra("admin_comment"));
        assertEquals("3", classroom.getStringExtra("course_id"));

        shadowOf(activity).receiveResult(classroom, 11, null);
        assertEquals(11, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
