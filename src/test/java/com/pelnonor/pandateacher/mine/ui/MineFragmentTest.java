/*
 * Puts a MineFragment into a plain FragmentActivity after startSignedIn, so its requests carry a
 * session for teacher 1001. The test waits until the name and the summary text have loaded. It
 * then counts that teacher's finished schedules from the server's store and formats the expected
 * summary from them, and checks that the profile and settings rows start the right activities with
 * the right extras.
 */
package com.pelnonor.pandateacher.mine.ui;

import static com.pelnonor.core.TestServer.startSignedIn;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.pelnonor.pandateacher.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelnonor.stub.BackendRunner;
import com.pelnonor.stub.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static com.pelnonor.core.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J22: the mine tab shows the signed-in teacher and the lesson counts from the stand-in; its rows open profile and settings. */
@RunWith(BackendRunner.class)
public class MineFragmentTest {
    private BackendServer server;
    private FragmentActivity host;
    private MineFragment fragment;

    @Before
    public void setUp() throws Exception {
        // Returns a running server with a signed-in session already in place.
        server = startSignedIn();
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        fragment = new MineFragment();
        // commitNow attaches the fragment synchronously, so its views can be found right after
        // setUp.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
    }

    @Test
    public void showsTeacherAndCounts_rowsOpenProfileAndSettings() {
        TextView name = host.findViewById(R.id.tv_mine_name);
        TextView count = host.findViewById(R.id.tv_mine_schedule_num);
        // Both texts come from requests, so the test waits until each is non-empty.
        waitFor(() -> name.getText().length() > 0 && count.getText().length() > 0);
        assertEquals("王芳", name.getText().toString());
        assertEquals("13800138000", ((TextView) host.findViewById(R.id.tv_mine_mobile)).getText().toString());
        // the teacher's finished classes in the stand-in: how many, with how many students, on how many days
        Set<String> students = new HashSet<>();
        Set<String> days = new HashSet<>();
        int classes = 0;
        // the stand-in's rows are of its own class loader: read through their text
        for (Object row : (List<?>) server.store.where("schedules", "teacher_id", "1001")) {
            JsonObject s = JsonParser.parseString(row.toString()).getAsJsonObject();
            if (!"-1".equals(s.get("status").getAsString())) continue;
            classes++;
            students.add(s.get("student_id").getAsString());
            days.add(s.get("start_date").getAsString());
        }
        // Guards against a seed with no finished classes, in which case the string check would
        // only compare zeros.
        assertTrue(classes > 0);
        // The arguments follow the format's order: classes, then distinct students, then distinct
        // days.
        assertEquals(host.getString(R.string.mine_schedule_num, classes, students.size(), days.size()), count.getText().toString());
        // The avatar is set after the teacher data loads, so it is polled as well.
        waitFor(() -> ((ImageView) host.findViewById(R.id.iv_mine_avatar)).getDrawable() != null);

        host.findViewById(R.id.ll_mine_detail).performClick();
        Intent detail = shadowOf(host).getNextStartedActivity();
        assertEquals(TeacherDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The profile screen receives the signed-in teacher's id as an extra.
        assertEquals("1001", detail.getStringExtra("teacher_id"));

        host.findViewById(R.id.ll_mine_setting).performClick();
        Intent settings = shadowOf(host).getNextStartedActivity();
        assertNotNull(settings);
        assertEquals(SystemSettingsActivity.class.getName(), settings.getComponent().getClassName());
    }
}
