/*
 * Attaches ClassRecordFragment to a plain FragmentActivity signed in against a BackendServer, then
 * checks the list request it sends, the status and order of the rows it gets back, the comment
 * label on a row and which activity each row click starts. Rows are located through the adapter's
 * data and then the RecyclerView's view holders, which exist only after layout() has measured and
 * laid out the window. tap depends on a row click starting an activity for result. setUp stores
 * two course-type id lists in preferences before the fragment is created, so they are in place
 * when it reads them.
 */
package com.pelnonor.pandateacher.classrecord.ui;

import static com.pelnonor.core.TestServer.signIn;
import static com.pelnonor.core.TestServer.PHONE;
import static com.pelnonor.core.TestServer.logSince;
import com.pelnonor.core.util.PreferenceUtils;
import static com.pelnonor.core.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.pelnonor.pandateacher.R;
import com.pelnonor.pandateacher.timetable.model.TeacherSchedulesListModel;
import com.pelnonor.stub.BackendRunner;
import com.pelnonor.stub.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.List;

/** J17: the records list shows the finished classes of the stand-in, and a row opens the screen its class needs. */
@RunWith(BackendRunner.class)
public class ClassRecordFragmentTest {

    private BackendServer server;
    private FragmentActivity host;
    private ClassRecordFragment fragment;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start();
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        signIn(server, PHONE);
        // as IndexPresenter.saveConfig keeps them from /app/config/index
        PreferenceUtils.put(host, "test_course_typeids", ",2,");
        PreferenceUtils.put(host, "device_course_typeids", ",3,");
    }

    private RecyclerView list() {
        return fragment.getView().findViewById(R.id.rlv_class_list);
    }

    @SuppressWarnings("unchecked")
    private List<TeacherSchedulesListModel.SchedulesModel> rows() {
        // getData is the adapter's backing list, so its indices are the adapter positions row()
        // looks up.
        return ((BaseQuickAdapter) list().getAdapter()).getData();
    }

    private void layout() {
        shadowOf(Looper.getMainLooper()).idle();
        View root = host.getWindow().getDecorView();
        // An exact 1080x4000 measure gives the list room to create holders for the rows used here;
        // without layout, findViewHolderForAdapterPosition has no holder to return.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 4000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View row(int scheduleId) {
        for (int i = 0; i < rows().size(); i++) {
            // A row that exists in the data but has no laid-out holder fails with a
            // NullPointerException here; the AssertionError below covers only a missing schedule
            // id.
            if (rows().get(i).getScheduleId() == scheduleId) return list().findViewHolderForAdapterPosition(i).itemView;
        }
        throw new AssertionError("no row " + scheduleId);
    }

    private Intent tap(int scheduleId) {
        row(scheduleId).performClick();
        // Each tap consumes the next started-for-result intent, so taps are read back in the order
        // they were made.
        return shadowOf(host).getNextStartedActivityForResult().intent;
    }

    @Test
    public void listsFinishedClassesAndOpensTheirEvaluation() {
        // Log size taken before the fragment exists, so logSince sees only the requests it makes.
        int from = server.log.size();
        fragment = new ClassRecordFragment();
        // commitNow attaches synchronously, so the fragment's view exists before waitFor starts
        // polling rows().
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // At least three rows are needed because schedules 3001 to 3003 are tapped below.
        waitFor(() -> rows().size() >= 3);
        assertTrue(logSince(server, from).contains("GET /teacher_app/schedule/list status[]=-1,-4 cp=0 num=20 order=desc -> ok"));
        // finished classes only, newest first
        for (int i = 0; i < rows().size(); i++) {
            assertEquals("-1", rows().get(i).getStatus());
            // Uses >= so rows with equal start times still pass the newest-first check.
            if (i > 0) assertTrue(rows().get(i - 1).getStartTimestamp() >= rows().get(i).getStartTimestamp());
        }
        layout();
        assertEquals(host.getString(R.string.comment_State_yes),
                ((TextView) row(3001).findViewById(R.id.textView_comment)).getText().toString());

        // a commented new report opens its preview, a trial lesson its web evaluation, any other the form
        Intent preview = tap(3001);
        assertEquals(EvaluatePreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(3001, preview.getIntExtra("schedule_id", 0));
        assertTrue(preview.getBooleanExtra("have_comment", false));
        Intent trial = tap(3003);
        assertEquals(CourseEvaluateActivity.class.getName(), trial.getComponent().getClassName());
        assertFalse(trial.getBooleanExtra("have_comment", true));
        assertEquals(2, trial.getIntExtra("version", 0));
        Intent form = tap(3002);
        String screen = form.getComponent().getClassName();
        // 3002 opens the form until EvaluateActivityTest has sent its evaluation, then the preview
        assertTrue(screen, screen.equals(EvaluateActivity.class.getName()) || screen.equals(EvaluatePreviewActivity.class.getName()));
        assertEquals(3002, form.getIntExtra("schedule_id", 0));

        // a form that comes back with result 10 reloads the list
        from = server.log.size();
        // Only a new list request can satisfy the check below, so the log mark is taken just
        // before delivering the result.
        fragment.onActivityResult(11, 10, null);
        // A separate copy because the lambda needs an effectively final variable and from has been
        // reassigned.
        int mark = from;
        waitFor(() -> logSince(server, mark).contains("GET /teacher_app/schedule/list status[]=-1,-4 cp=0 num=20 order=desc -> ok"));
    }
}
