/*
 * Opens MainActivity against a BackendServer and checks the bottom tabs, the schedule counts and
 * unread dot against the server's replies, and the double back press that exits. A second test
 * checks that a rejected session clears the stored login and opens LoginActivity. Each test reads
 * the server's request log from a saved index, so only its own requests are checked.
 */
package com.pelnonor.pandateacher.index;

import static com.pelnonor.core.TestServer.logSince;
import com.pelnonor.core.TestServer;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelnonor.core.util.PreferenceUtils;
import com.pelnonor.pandateacher.R;
import com.pelnonor.pandateacher.index.ui.main.MainActivity;
import com.pelnonor.pandateacher.login.ui.LoginActivity;
import com.pelnonor.stub.BackendRunner;
import com.pelnonor.stub.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import okhttp3.Response;

import static com.pelnonor.core.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J4 main shell with its tabs and counts, J6 a lost session sends the teacher back to login. */
@RunWith(BackendRunner.class)
public class MainActivityTest {
    private BackendServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = ApplicationProvider.getApplicationContext();
        server = TestServer.startAtMain(app);
    }

    @Test
    public void mainShowsThreeTabsCountsAndUnreadDot_backTwiceExits() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        TabLayout tabs = main.findViewById(R.id.bottom_tab);
        assertEquals(3, tabs.getTabCount());
        // Expected titles in tab order.
        int[] titles = {R.string.title_teacher_home, R.string.title_teacher_class, R.string.title_teacher_mine};
        for (int i = 0; i < 3; i++) {
            TextView title = tabs.getTabAt(i).getCustomView().findViewById(R.id.title);
            assertEquals(main.getString(titles[i]), title.getText().toString());
        }
        // The first tab starts selected.
        assertTrue(tabs.getTabAt(0).getCustomView().isSelected());

        JsonObject counts;
        // The counts come from the same endpoint the activity calls, so the expected text follows
        // the server's data; try-with-resources closes the reply.
        try (Response reply = TestServer.get(app, "/teacher_app/schedule/schedule_num")) {
            counts = JsonParser.parseString(reply.body().string()).getAsJsonObject();
        }
        // s_num, m_num and b_num fill mine_schedule_num in that order.
        String expected = main.getString(R.string.mine_schedule_num, counts.get("s_num").getAsInt(),
                counts.get("m_num").getAsInt(), counts.get("b_num").getAsInt());
        TextView scheduleNum = main.findViewById(R.id.tv_mine_schedule_num);
        waitFor(() -> expected.equals(scheduleNum.getText().toString()));

        View dot = main.findViewById(R.id.entranceView).findViewById(R.id.dot_view);
        waitFor(() -> dot.getVisibility() == View.VISIBLE); // the seed teacher has unread messages

        // The first back press only shows the main_back_text toast, and the second finishes the
        // activity.
        main.onBackPressed();
        assertEquals(main.getString(R.string.main_back_text), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void notLoggedInReplyWhileMainIsAlive_clearsSessionAndOpensLogin() {
        int start = server.log.size();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // Waits for the first unread-count request to succeed, so the later failure can be told
        // apart in the log.
        waitFor(() -> logSince(server, start).contains("POST /teacher_app/msg_center/info -> ok"));

        // The next request then carries this session and gets teacher_not_login back.
        PreferenceUtils.setCookie(app, BackendServer.SESSION_COOKIE + "=expired"); // the server knows no such session
        int from = server.log.size();
        // Pausing and resuming triggers the refresh without recreating the activity.
        controller.pause().resume(); // Main refreshes the unread count on resume
        waitFor(main::isFinishing);

        assertTrue(logSince(server, from).contains("POST /teacher_app/msg_center/info -> error teacher_not_login"));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Both the teacher id and the cookie read back as the empty default once cleared.
        assertEquals("", PreferenceUtils.get(app, "teacher_id", ""));
        assertEquals("", PreferenceUtils.getCookie(app));
    }
}
