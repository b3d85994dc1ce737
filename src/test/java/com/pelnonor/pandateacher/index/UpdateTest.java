/*
 * Changes values in the server's /app/config/index reply, opens MainActivity, and follows what it
 * does with them. It saves fields into preferences, offers an update dialog when a_ver is newer,
 * hands the APK URL to the system DownloadManager, and starts the installer once the download
 * completes. config keeps each key's first old value in saved, and tearDown writes those back so
 * later tests see the original values. The test does the download itself: it fetches the file,
 * then marks the shadow request done.
 */
package com.pelnonor.pandateacher.index;

import com.pelnonor.core.TestServer;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.google.gson.JsonObject;
import com.pelnonor.core.util.PreferenceUtils;
import com.pelnonor.pandalibrary.common.utils.DownloadProgressDialog;
import com.pelnonor.pandateacher.R;
import com.pelnonor.pandateacher.index.ui.main.MainActivity;
import com.pelnonor.stub.BackendRunner;
import com.pelnonor.stub.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

import static com.pelnonor.core.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J5: the remote config is saved, and a newer a_ver offers the update, which is downloaded and installed. */
@RunWith(BackendRunner.class)
public class UpdateTest {
    /**
     * Path on the test server that serves the APK bytes; the download URL is BASE plus this path.
     */
    private static final String APK_PATH = "/download/PandaTeacher-3.8.0.apk";

    private BackendServer server;
    private Application app;
    private final Map<String, String> saved = new HashMap<>();

    @Before
    public void setUp() throws Exception {
        app = ApplicationProvider.getApplicationContext();
        server = TestServer.startAtMain(app);
        // Registers the package with the shadow package manager, so a lookup by that name finds
        // it.
        PackageInfo downloads = new PackageInfo(); // the system's download provider, enabled
        downloads.packageName = "com.android.providers.downloads";
        shadowOf(app.getPackageManager()).installPackage(downloads);
    }

    @After
    public void tearDown() throws Exception {
        // Restores each changed key to the value it had before the test.
        for (Map.Entry<String, String> e : saved.entrySet()) TestServer.setConfig(server, e.getKey(), e.getValue());
    }

    private void config(String key, String value) throws Exception {
        String old = TestServer.setConfig(server, key, value);
        // Only the first old value per key is kept, so setting a key twice still restores the
        // original.
        if (!saved.containsKey(key)) saved.put(key, old);
    }

    @Test
    public void newerVersionIsOfferedDownloadedAndInstalled() throws Exception {
        config("a_ver", "3.8.0");
        config("adu", TestServer.BASE + APK_PATH);
        config("ver_desc", "课堂更稳定");
        config("iplist", "https://app.service.example/netdoctor");
        // Fetched after the changes, so the reply holds the new values together with the server's
        // other fields compared below.
        JsonObject config = TestServer.json(app, "/app/config/index");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // iplist is saved under key_doctor_net_url, and waiting for it marks the config as saved.
        waitFor(() -> "https://app.service.example/netdoctor".equals(PreferenceUtils.get(app, "key_doctor_net_url", "")));
        assertEquals(config.get("image_service").getAsString(), PreferenceUtils.get(app, "image_service", ""));
        assertEquals(config.get("tcs_tel").getAsString(), PreferenceUtils.get(app, "tcs_tel", ""));
        assertEquals(config.get("ucs_tel").getAsString(), PreferenceUtils.get(app, "ucs_tel", ""));
        // Some keys are renamed: tea_vue_url is kept as vue_url and musvg as musvg_host.
        assertEquals(config.get("tea_vue_url").getAsString(), PreferenceUtils.get(app, "vue_url", ""));
        assertEquals(config.get("musvg").getAsString(), PreferenceUtils.get(app, "musvg_host", ""));

        Dialog dialog = updateDialog();
        // The title is find_new_version followed by the a_ver value.
        assertEquals(main.getString(R.string.find_new_version) + "3.8.0",
                ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        dialog.findViewById(R.id.yes).performClick();
        // Accepting closes the dialog and hands the request to DownloadManager.
        assertFalse(dialog.isShowing());

        // the system DownloadManager (its shadow) got the request; fetch what it would, then report it done
        DownloadManager downloadManager = (DownloadManager) app.getSystemService(Application.DOWNLOAD_SERVICE);
        // The app keeps the DownloadManager id in preferences under key_download_apk_id; -1 is the
        // default when it is missing.
        int id = (Integer) PreferenceUtils.get(app, "key_download_apk_id", -1);
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(downloadManager).getRequest(id));
        assertEquals(TestServer.BASE + APK_PATH, request.getUri().toString());
        File apk = new File(request.getDestination().getPath());
        // The destination is PandaTeacher.apk, not the file name in the URL.
        assertEquals("PandaTeacher.apk", apk.getName());
        try (Response reply = TestServer.get(app, APK_PATH)) {
            assertEquals(200, reply.code());
            apk.getParentFile().mkdirs();
            Files.write(apk.toPath(), reply.body().bytes());
        }
        // An APK is a zip archive, whose first byte is 'P'.
        assertEquals('P', Files.readAllBytes(apk.toPath())[0]); // a zip, as an APK is
        // Marks the shadow request done and sends the broadcast the system would; the app matches
        // it by EXTRA_DOWNLOAD_ID.
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, (long) id));

        Intent install = waitForStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer gets a content URI from the app's fileprovider authority.
        assertEquals(app.getPackageName() + ".fileprovider", install.getData().getAuthority());
        // Once the install starts, the stored id is reset to -1.
        assertEquals(-1, PreferenceUtils.get(app, "key_download_apk_id", 0));
    }

    @Test
    public void sameVersion_noUpdateOffered() throws Exception {
        // adu is set so an update could be downloaded, leaving the equal version as the only thing
        // that keeps the dialog away.
        config("adu", TestServer.BASE + APK_PATH); // the seed's a_ver is the installed version name
        Robolectric.buildActivity(MainActivity.class).setup();
        // the config is saved right after the version check
        waitFor(() -> !"".equals(PreferenceUtils.get(app, "image_service", "")));
        // By the time the config is saved the version check has run, so no DownloadProgressDialog
        // among the shown dialogs means no offer was made.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse(d instanceof DownloadProgressDialog);
        }
    }

    /**
     * Polls the shown dialogs until a DownloadProgressDialog is showing, which is the update offer
     * here.
     */
    private static Dialog updateDialog() {
        Dialog[] found = new Dialog[1];
        waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d instanceof DownloadProgressDialog && d.isShowing()) found[0] = d;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * Waits for the next activity the application starts. getNextStartedActivity removes the
     * intent it returns, so the lambda keeps it in the array.
     */
    private Intent waitForStarted() {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        return started[0];
    }
}
