/*
 * Runs UploadLogManager against a local BackendServer. Signed in, it writes a log file, uploads it
 * and checks the stored zip's key, content and download. Signed out, it checks that the failure is
 * reported and nothing is stored. Upload keys are compared by count before and after, so keys the
 * server already holds do not affect the checks. The result listener is set before the upload
 * starts, and waitFor blocks until it has been given true or false.
 */
package com.pelnonor.core.upload;

import static com.pelnonor.core.TestServer.resetClient;
import static com.pelnonor.core.TestServer.signIn;
import static com.pelnonor.core.TestServer.PHONE;
import android.app.Application;

import com.pelnonor.core.util.FileUtil;
import com.pelnonor.core.util.PreferenceUtils;
import com.pelnonor.stub.BackendRunner;
import com.pelnonor.stub.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static com.pelnonor.core.TestServer.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Log upload: a token from the backend, the logs zipped and put to Qiniu (the stand-in), served back by key. */
@RunWith(BackendRunner.class)
public class UploadLogManagerTest {
    private BackendServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start();
        resetClient();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void signedIn_logsZipLandWithQiniuAndAreServedBack() throws Exception {
        signIn(server, PHONE);
        // Teacher id 1001 appears in the uploaded zip's name, where the key pattern below expects
        // it at the end of the name part.
        PreferenceUtils.put(app, "teacher_id", "1001");
        // The log file goes straight into the log base path, and its text must turn up inside the
        // uploaded zip.
        try (FileOutputStream out = new FileOutputStream(new File(FileUtil.getLogBasePath(app), "app.log"))) {
            out.write("class 3005 started".getBytes(StandardCharsets.UTF_8));
        }
        int before = server.uploadKeys().size();

        // The AtomicReference lets the callback publish its Boolean from another thread; null
        // means no result yet.
        AtomicReference<Boolean> result = new AtomicReference<>();
        UploadLogManager manager = new UploadLogManager(app, 0, true);
        manager.setOnUploadResultListener(result::set);
        manager.uploadLogToQiNiu();
        waitFor(() -> result.get() != null);

        assertEquals(Boolean.TRUE, result.get());
        List<String> keys = server.uploadKeys();
        assertEquals(before + 1, keys.size());
        // The newest key is the one this upload added, and its shape is four-digit and two-digit
        // folders, the role, the id, twelve digits and 32 lowercase hex characters, then .zip.
        String key = keys.get(keys.size() - 1);
        // the role and sequence in the name follow the constructor's arguments (notes/core.md M12, the classroom's)
        assertTrue(key, key.matches("app/log/\\d{4}/\\d{2}/A(Teacher|Student)_[\\w]*1001_\\d{12}_[0-9a-f]{32}\\.zip"));
        assertEquals("class 3005 started", zipEntry(server.upload(key), "app.log"));
        // The same key fetched over HTTPS from the server's host must return exactly the bytes
        // that were uploaded.
        try (Response served = new OkHttpClient().newCall(new Request.Builder()
                .url("https://" + BackendServer.HOST + "/" + key).build()).execute()) {
            assertEquals(200, served.code());
            assertArrayEquals(server.upload(key), served.body().bytes());
        }
        // No zip may be left in the log folder afterwards, though the log file itself may stay.
        for (String name : new File(FileUtil.getLogBasePath(app)).list()) {
            assertFalse("the uploaded zip is deleted: " + name, name.endsWith(".zip"));
        }
    }

    @Test
    public void signedOut_tokenRefused_reportsFailureAndUploadsNothing() {
        int before = server.uploadKeys().size();
        AtomicReference<Boolean> result = new AtomicReference<>();
        // Without signIn the backend refuses the token, so the listener must get false and no key
        // may be added.
        UploadLogManager manager = new UploadLogManager(app, 0, false);
        manager.setOnUploadResultListener(result::set);
        manager.uploadLogToQiNiu();
        waitFor(() -> result.get() != null);

        assertEquals(Boolean.FALSE, result.get());
        assertEquals(before, server.uploadKeys().size());
    }

    /**
     * Returns the UTF-8 text of the first entry whose name ends with name, or null if none
     * matches; endsWith lets the entry sit inside a folder in the zip.
     */
    private static String zipEntry(byte[] zip, String name) throws Exception {
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                if (!e.getName().endsWith(name)) continue;
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                // read returns -1 at the end of the entry, which ends the loop.
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                return out.toString("UTF-8");
            }
        }
        return null;
    }
}
