/*
 * Drives EvaluateActivity end to end against a BackendServer prepared by EvaluateSetup, reading
 * the server's request log through logSince from a mark taken at the start of each test. Both
 * tests wait for the class detail and issue tags to load, lay out the window so the tag lists have
 * child views, then fill the same ratings and tags with fill. The first test records a voice
 * comment, overwrites the recorded file with known bytes, submits, then follows the preview and
 * the report send, checking how result codes chain back: 101 from the preview becomes 10 for the
 * list. The second submits without a voice comment and checks that no comment request is made and
 * no activity starts.
 */
package com.pelnonor.pandateacher.classrecord.ui;

import static com.pelnonor.core.TestServer.logSince;
import static com.pelnonor.core.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnonor.core.util.PreferenceUtils;
import com.pelnonor.pandateacher.R;
import com.pelnonor.pandateacher.classrecord.widget.RecordManager;
import com.pelnonor.stub.BackendRunner;
import com.pelnonor.stub.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.FileOutputStream;
import java.time.Duration;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * J18: the evaluation form loads its class and tags from the stand-in, takes ratings, tags, tasks and a recorded
 * voice comment and submits them; the stand-in stores the report. J19: the preview opens the report page, whose send
 * marks the report sent, and the form closes with result 10 for the list.
 */
@RunWith(BackendRunner.class)
public class EvaluateActivityTest {

    private BackendServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = EvaluateSetup.start(app);
    }

    /**
     * A tall exact size (1080x6000) makes the RecyclerViews create their rows and tags; tag()
     * reads children by position, which exist only after this layout.
     */
    private static void layout(EvaluateActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 6000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * row and index are child positions of laid-out views, not adapter positions; they match only
     * while every row is on screen, which layout's tall window provides.
     */
    private static CheckBox tag(View section, int row, int index) {
        RecyclerView rows = section.findViewById(R.id.rv_problem_in_class);
        RecyclerView tags = rows.getChildAt(row).findViewById(R.id.rv_tags);
        return tags.getChildAt(index).findViewById(R.id.cb_problem_type);
    }

    /** Tags of both problem rows and one method, an overall score, five ratings of 4. */
    private static void fill(EvaluateActivity activity) {
        View problems = activity.findViewById(R.id.view_problem_in_class);
        // Tag 0 of problem row 0 and tag 1 of problem row 1, then tag 1 of the first
        // practice-method row.
        tag(problems, 0, 0).setChecked(true);
        tag(problems, 1, 1).setChecked(true);
        tag(activity.findViewById(R.id.view_recommend_practice_methods), 0, 1).setChecked(true);
        ((CheckBox) activity.findViewById(R.id.cb_overall_right_hand)).setChecked(true);
        ((EditText) activity.findViewById(R.id.et_right_evaluation_score)).setText("85");
        int[] bars = {R.id.ratingbar_szjbg, R.id.ratingbar_ygzqd, R.id.ratingbar_jzjzd, R.id.ratingbar_tzwzx, R.id.ratingbar_yybxl};
        // Child 3 of each rating bar is its fourth star, so all five ratings become 4.0, matching
        // the "rates" the server log reports.
        for (int bar : bars) ((ViewGroup) activity.findViewById(bar)).getChildAt(3).performClick();
    }

    @Test
    public void ratedTaggedAndRecordedEvaluationIsStoredThenPreviewedAndSent() throws Exception {
        // Log size taken before the activity starts, so the detail and tag requests it sends fall
        // after the mark.
        int from = server.log.size();
        Intent intent = new Intent(app, EvaluateActivity.class).putExtra("schedule_id", 3002);
        EvaluateActivity activity = Robolectric.buildActivity(EvaluateActivity.class, intent).setup().get();
        TextView name = activity.findViewById(R.id.textView_student_name);
        // The student's name appears only once the schedule detail reply has been applied to the
        // view.
        waitFor(() -> "张子轩".equals(name.getText().toString()));
        waitFor(() -> logSince(server, from).contains("GET /teacher_app/schedule/report/issue_tags -> ok"));
        layout(activity);
        assertTrue(logSince(server, from).contains("GET /app/schedule/detail schedule_id=3002 user_type=2 -> ok"));

        fill(activity);

        // a voice comment of 40 s: record, pause, save (the microphone's bytes stand in for what it heard)
        activity.findViewById(R.id.record_goon).performClick();
        // Advancing the looper's clock by 40 s is what makes the saved recording's duration 40.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        activity.findViewById(R.id.record_goon).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // ButterKnife takes one click per main-loop turn
        // The save button is shown only after recording is paused.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.save_record).getVisibility());
        activity.findViewById(R.id.save_record).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecordManager recordManager = activity.findViewById(R.id.layout_record_manager);
        assertNotNull(recordManager.getFilePath());
        assertEquals(40, recordManager.getFileDuration());
        // Overwrites the recording with a 6-byte AMR header plus 640 zero bytes, 646 bytes in all,
        // the voice size the server's stored line must report.
        try (FileOutputStream out = new FileOutputStream(recordManager.getFilePath())) {
            out.write("#!AMR\n".getBytes());
            out.write(new byte[640]);
        }

        activity.findViewById(R.id.button_confirm_post_comment).performClick();
        // This log line shows that the ratings, the voice size of 646 and the 40 s duration all
        // reached the server.
        waitFor(() -> logSince(server, from).contains("evaluation of 3002 stored: rates [4.0,4.0,4.0,4.0,4.0], voice 646 bytes, 40 s"));
        // The preview starts only after the upload reply arrives on another thread, so the test
        // polls for it instead of reading at once.
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult preview = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(EvaluatePreviewActivity.class.getName(), preview.intent.getComponent().getClassName());
        // The form starts the preview for result with request code 100.
        assertEquals(100, preview.requestCode);

        // J19: the report page of this class; its send button sends, then asks the app to close with 101
        EvaluatePreviewActivity page = Robolectric.buildActivity(EvaluatePreviewActivity.class, preview.intent).setup().get();
        assertEquals("https://app-sv.example/#/courseReport/teacher/3002", page.getUrl());
        // Sends the report over HTTP the way the report page would, using the session cookie that
        // sign-in stored in preferences.
        Request send = new Request.Builder().url("https://app.service.example/teacher_app/schedule/report/send")
                .header("Cookie", PreferenceUtils.getCookie(app))
                .post(new FormBody.Builder().add("schedule_id", "3002").build()).build();
        try (Response reply = new OkHttpClient().newCall(send).execute()) {
            assertEquals("{\"errors\":[]}", reply.body().string());
        }
        assertTrue(logSince(server, from).contains("evaluation of 3002 sent"));
        // The page consumes its sendViewRequest link, sets result 101 and finishes.
        assertTrue(page.handleCustomScheme("panda://sendViewRequest"));
        assertEquals(101, shadowOf(page).getResultCode());
        assertTrue(page.isFinishing());

        // the form hands 10 to the list, which reloads
        shadowOf(activity).receiveResult(preview.intent, 101, null);
        assertEquals(10, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutAVoiceCommentNothingIsSent() {
        int from = server.log.size();
        // Schedule 3001, so this run does not touch the 3002 report the other test submits.
        Intent intent = new Intent(app, EvaluateActivity.class).putExtra("schedule_id", 3001);
        EvaluateActivity activity = Robolectric.buildActivity(EvaluateActivity.class, intent).setup().get();
        waitFor(() -> logSince(server, from).contains("GET /teacher_app/schedule/report/issue_tags -> ok")
                && logSince(server, from).contains("GET /app/schedule/detail schedule_id=3001 user_type=2 -> ok"));
        layout(activity);
        fill(activity);

        activity.findViewById(R.id.button_confirm_post_comment).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With no recording, submitting stops before any comment request, so the comment path must
        // be absent from the log.
        assertFalse(logSince(server, from).contains("/teacher_app/schedule/report/comment"));
        // Nor does the form open the preview or any other screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
