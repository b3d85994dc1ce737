/*
 * Opens SystemSettingsActivity signed in against a BackendServer and covers each row in turn. The
 * test checks the version text and the hidden flavour switch, opens the privacy page, and clears
 * the cache by checking which files survive. Log upload is checked through the server's upload
 * keys and the bytes stored under them, and logout through the server log, an EventBus FinishEvent
 * and the cleared preferences.
 */
package com.pelnonor.pandateacher.mine.ui;

import static com.pelnonor.core.TestServer.startSignedIn;
import static com.pelnonor.core.TestServer.logSince;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.pelnonor.core.util.FileUtil;
import com.pelnonor.core.util.PreferenceUtils;
import com.pelnonor.pandalibrary.common.event.FinishEvent;
import com.pelnonor.pandateacher.AppConfig;
import com.pelnonor.pandateacher.R;
import com.pelnonor.pandateacher.login.ui.LoginActivity;
import com.pelnonor.stub.BackendRunner;
import com.pelnonor.stub.BackendServer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import static com.pelnonor.core.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J25: settings show the version; clear the cache, upload the logs, open privacy settings and log out. */
@RunWith(BackendRunner.class)
public class SystemSettingsActivityTest {
    private BackendServer server;
    /**
     * Built and resumed in setUp for each test.
     */
    private SystemSettingsActivity activity;

    /** Receives what the settings post on EventBus. */
    public static class Events {
        final List<Object> received = new ArrayList<>();

        @Subscribe
        public void onEvent(FinishEvent event) {
            received.add(event);
        }
    }

    @Before
    public void setUp() throws Exception {
        // Returns a running server with a signed-in session for teacher 1001, the id the upload
        // key is checked for.
        server = startSignedIn();
        activity = Robolectric.buildActivity(SystemSettingsActivity.class).setup().get();
    }

    @Test
    public void showsVersion_flavourSwitchHiddenInMaster_privacyOpens() {
        // Expected text is "V", the app version, "@" and the channel.
        assertEquals("V" + AppConfig.getAppVersion(activity) + "@" + AppConfig.getAppChannel(activity),
                ((TextView) activity.findViewById(R.id.settings_versiontext)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.settings_flavor).getVisibility());

        activity.findViewById(R.id.ll_privacy_policy).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // lets ButterKnife's click debounce turn back on
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PrivacyPolicyActivity.class.getName(), next.getComponent().getClassName());
        PrivacyPolicyActivity privacy = Robolectric.buildActivity(PrivacyPolicyActivity.class, next).setup().get();
        // The corner bracket shows the protocol text with its agreement titles was loaded.
        assertTrue(((TextView) privacy.findViewById(R.id.tv_protocol)).getText().toString().contains("《"));
    }

    @Test
    public void clearCache_deletesNimFilesOnly() throws Exception {
        // Both files are placed in the log directory; only the ".nim" one may go when the cache is
        // cleared.
        File dir = new File(FileUtil.getLogBasePath(activity));
        File nim = new File(dir, "session.nim");
        File log = new File(dir, "app.log");
        nim.createNewFile();
        log.createNewFile();

        activity.findViewById(R.id.settings_cache).performClick();
        waitFor(() -> activity.getString(R.string.delete_app_cache).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(nim.exists());
        assertTrue(log.exists());
    }

    @Test
    public void uploadLogs_zipLandsWithTheStandIn() throws Exception {
        // A non-empty log file, so the uploaded zip has content to check.
        File log = new File(FileUtil.getLogBasePath(activity), "app.log");
        try (FileWriter out = new FileWriter(log)) {
            out.write("a line of the app's log\n");
        }
        // Baselines taken before the click, so the checks below see only this upload.
        int from = server.log.size();
        int uploads = server.uploadKeys().size();
        activity.findViewById(R.id.settings_log).performClick();
        waitFor(() -> activity.getString(R.string.upload_log_success).equals(ShadowToast.getTextOfLatestToast()));
        String requests = logSince(server, from);
        // The upload first asks the server for a storage token.
        assertTrue(requests, requests.contains("GET /api/qiniu/token -> ok"));
        List<String> keys = server.uploadKeys();
        // The newest key is last in the list.
        String key = keys.get(keys.size() - 1);
        assertEquals(uploads + 1, keys.size());
        // Keys look like "app/log/…_1001_….zip", with the signed-in teacher's id inside.
        assertTrue(key, key.startsWith("app/log/") && key.contains("_1001_") && key.endsWith(".zip"));
        assertTrue(server.upload(key).length > 0);
    }

    @Test
    public void logout_signsOutClearsSessionAndReturnsToLogin() {
        // Registered before the click so the FinishEvent posted during logout is caught; the
        // finally block unregisters it from the shared EventBus.
        Events events = new Events();
        EventBus.getDefault().register(events);
        try {
            int from = server.log.size();
            activity.findViewById(R.id.setting_login_out).performClick();
            // Logout first asks for confirmation; the positive button goes ahead.
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            waitFor(activity::isFinishing);

            assertTrue(logSince(server, from).contains("POST /teacher_app/auth/signout"));
            // Exactly one FinishEvent is posted.
            assertEquals(1, events.received.size());
            // Both the cookie and teacher_id read back as empty after logout.
            assertEquals("", PreferenceUtils.getCookie(activity));
            assertEquals("", PreferenceUtils.get(activity, "teacher_id", ""));
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        } finally {
            EventBus.getDefault().unregister(events);
        }
    }
}
