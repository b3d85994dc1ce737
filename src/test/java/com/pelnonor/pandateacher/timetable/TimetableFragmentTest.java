/*
 * Hosts ClassFragment in a bare FragmentActivity and tests its first child, a TimetableFragment,
 * against a BackendServer. For the main teacher it loads page 0 of 10 coming classes in ascending
 * start time and appends page 1 on scrolling to the end. Pull-to-refresh replaces the list, a row
 * opens ClassDetailActivity, and result 11 reloads the list. A teacher with no classes gets the
 * empty page, and a signed-out client gets the network error page. The host is laid out at
 * 1080×1920 so the RecyclerView creates rows and can ask for more.
 */
package com.pelnonor.pandateacher.timetable;

import static com.pelnonor.core.TestServer.signIn;
import static com.pelnonor.core.TestServer.PHONE;
import static com.pelnonor.core.TestServer.NEW_TEACHER_PHONE;
import static com.pelnonor.core.TestServer.resetClient;
import static com.pelnonor.core.TestServer.logSince;
import static com.pelnonor.core.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelnonor.pandateacher.R;
import com.pelnonor.pandateacher.clazz.ClassFragment;
import com.pelnonor.pandateacher.timetable.model.TeacherSchedulesListModel;
import com.pelnonor.pandateacher.timetable.ui.ClassDetailActivity;
import com.pelnonor.pandateacher.timetable.ui.TimetableFragment;
import com.pelnonor.stub.BackendRunner;
import com.pelnonor.stub.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.List;

/** J9: the Class tab's timetable lists the teacher's coming classes from the stand-in, page by page. */
@RunWith(BackendRunner.class)
public class TimetableFragmentTest {

    private BackendServer server;
    private FragmentActivity host;
    private TimetableFragment fragment;

    @Before
    public void setUp() throws Exception {
        // Only started here; each test sets its own sign-in state before calling open.
        server = BackendServer.start();
    }

    /** The Class tab, whose first page is the timetable. */
    private void open() {
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ClassFragment tab = new ClassFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        layout();
        // The timetable is taken as the first child fragment of the tab; the cast fails otherwise.
        fragment = (TimetableFragment) tab.getChildFragmentManager().getFragments().get(0);
    }

    private RecyclerView list() {
        return fragment.getView().findViewById(R.id.rlv_class_list);
    }

    @SuppressWarnings("unchecked")
    private List<TeacherSchedulesListModel.SchedulesModel> rows() {
        // The adapter's data list holds every loaded row, whichever rows are currently laid out.
        return ((com.chad.library.adapter.base.BaseQuickAdapter) list().getAdapter()).getData();
    }

    private void layout() {
        // Idles before the layout so posted updates are applied, and again after so callbacks
        // raised by the layout pass, such as load-more, run.
        shadowOf(Looper.getMainLooper()).idle();
        View root = host.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsComingClassesPagesRefreshesAndOpensDetail() throws Exception {
        signIn(server, PHONE);
        int from = server.log.size();
        open();
        // 10 matches the num=10 page size of the first request.
        waitFor(() -> rows().size() == 10);
        assertTrue(logSince(server, from).contains("GET /teacher_app/schedule/list status[]=1,2 cp=0 num=10 order=asc -> ok"));
        // the coming classes of statuses 1 and 2, soonest first: today's class leads
        assertEquals(3005, rows().get(0).getScheduleId());
        // Checks ascending start times pairwise, which the order=asc request asks for.
        for (int i = 1; i < rows().size(); i++) {
            assertTrue(rows().get(i - 1).getStartTimestamp() <= rows().get(i).getStartTimestamp());
        }
        layout();
        assertEquals("张子轩", ((TextView) list().getChildAt(0).findViewById(R.id.textView_name)).getText().toString());

        // scrolling to the end asks for the next page, which is appended
        list().scrollToPosition(list().getAdapter().getItemCount() - 1);
        layout();
        // 12 rows means the second page added 2 to the first 10, and the cp=1 log entry shows it
        // came from a page request.
        waitFor(() -> rows().size() == 12);
        assertTrue(logSince(server, from).contains("cp=1 num=10 order=asc -> ok"));

        // pull-to-refresh reloads the first page, which replaces the list
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(fragment.getView().findViewById(R.id.swipeRereshLayout))).onRefresh();
        // Dropping back to 10 shows the refresh replaced the list instead of appending to it.
        waitFor(() -> rows().size() == 10);

        // a row opens the class detail of that schedule
        list().scrollToPosition(0);
        layout();
        list().findViewHolderForAdapterPosition(0).itemView.performClick();
        // The row starts the detail for a result, which lets the fragment receive the detail's
        // result code later.
        Intent detail = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(ClassDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(3005, detail.getIntExtra("schedule_id", 0));
        assertEquals(3000, detail.getIntExtra("duration", 0));

        // a class finished there (result 11) reloads the first page
        int reload = server.log.size();
        // Request code 1 and result 11 go straight to the fragment's onActivityResult; a fresh
        // cp=0 request in the log shows the reload.
        fragment.onActivityResult(1, 11, null);
        waitFor(() -> logSince(server, reload).contains("cp=0 num=10 order=asc -> ok"));
    }

    @Test
    public void noComingClassShowsTheEmptyPage() throws Exception {
        signIn(server, NEW_TEACHER_PHONE);
        open();
        View hint = fragment.getView().findViewById(R.id.tv_holder_hint);
        waitFor(hint::isShown);
        assertEquals(host.getString(R.string.course_empty), ((TextView) hint).getText().toString());
    }

    @Test
    public void signedOutShowsTheErrorPage() throws Exception {
        // With the client reset and no sign-in, the list request does not succeed: the error hint
        // shows and the adapter stays empty.
        resetClient();
        open();
        View error = fragment.getView().findViewById(R.id.tv_holder_hint);
        waitFor(() -> error != null && error.isShown());
        assertEquals(host.getString(R.string.network_error), ((TextView) error).getText().toString());
        assertEquals(0, rows().size());
    }
}
