package com.pelnonor.pandateacher.classrecord.ui;

import static com.pelnonor.core.TestServer.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaFormat;
import android.os.Looper;

import com.pelnonor.pandalibrary.common.utils.StorageUtils;
import com.pelnonor.pandalibrary.record.RecorderManager;
import com.pelnonor.pandateacher.R;
import com.pelnonor.stub.BackendRunner;
import com.pelnonor.stub.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * J20: the trial-lesson evaluation page asks for a voice comment; the recorder records it, turns it into WAV, uploads
 * it to Qiniu (answered by the stand-in) and hands its URL and length back to the page.
 */
@RunWith(BackendRunner.class)
public class CourseEvaluateActivityTest {

    private BackendServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = EvaluateSetup.start(app);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void recordedVoiceIsUploadedAndHandedToThePage() throws Exception {
        Intent open = new Intent(app, CourseEvaluateActivity.class)
                .putExtra("schedule_id", 3003).putExtra("have_comment", false).putExtra("version", 2);
        CourseEvaluateActivity page = Robolectric.buildActivity(CourseEvaluateActivity.class, open).setup().get();
        assertEquals("https://app-sv.example/#/teacherComment/index/3003", page.getUrl());

        // the page asks for a voice comment over the class's staff pages
        assertTrue(page.handleCustomScheme("panda://recordVoice?tuneList=[{\"img\":\"https://app.service.example/img/tune/9.png\"}]"));
        ShadowActivity.IntentForResult ask = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(EvaluateRecordActivity.class.getName(), ask.intent.getComponent().getClassName());
        EvaluateRecordActivity recorder = Robolectric.buildActivity(EvaluateRecordActivity.class, ask.intent).setup().get();

        // 40 s recorded, paused (the microphone's bytes stand in for what it heard)
        recorder.findViewById(R.id.record_goon).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        recorder.findViewById(R.id.record_goon).performClick();
        idle(); // ButterKnife takes one click per main-loop turn
        String dir = StorageUtils.getRecordDirectory(app).getAbsolutePath();
        byte[] amr = new byte[326];
        System.arraycopy("#!AMR\n".getBytes(), 0, amr, 0, 6);
        try (FileOutputStream out = new FileOutputStream(RecorderManager.getInstance(dir).getAudioPath())) {
            out.write(amr);
        }
        // the device's AMR decoder: the copy AmrFileDecoder makes (decode_<time>.amr, taken in the next seconds) holds
        // one 8 kHz mono track, and a codec that widens each byte to a 16-bit sample
        MediaFormat format = MediaFormat.createAudioFormat("audio/3gpp", 8000, 1);
        long now = System.currentTimeMillis();
        for (long t = now; t < now + 3000; t++) {
            ShadowMediaExtractor.addTrack(DataSource.toDataSource(dir + "/decode_" + t + ".amr"), format, amr);
        }
        ShadowMediaCodec.addDecoder("audio/3gpp", new ShadowMediaCodec.CodecConfig(1024, 2048, (in, out) -> {
            while (in.hasRemaining()) out.putShort((short) (in.get() << 8));
        }));

        int uploads = server.uploadKeys().size();
        recorder.findViewById(R.id.record_save).performClick();
        waitFor(recorder::isFinishing);
        assertEquals(10000, shadowOf(recorder).getResultCode());
        Intent result = shadowOf(recorder).getResultIntent();
        assertEquals(40, result.getIntExtra("audioDuration", 0));
        String url = result.getStringExtra("voice_url");
        assertTrue(url, url.matches("https://app\\.service\\.example/app/teacher/1001/radio/re/co/record_\\d+\\.wav"));
        assertEquals(uploads + 1, server.uploadKeys().size());
        String key = server.uploadKeys().get(uploads);
        assertTrue(key, url.endsWith("/" + key));

        // the uploaded WAV is served back at its URL
        File wav = new File(dir, key.substring(key.lastIndexOf('/') + 1));
        try (Response reply = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            byte[] served = reply.body().bytes();
            assertArrayEquals(Files.readAllBytes(wav.toPath()), served);
            assertEquals(44 + 2 * amr.length, served.length);
        }

        // the page gets the voice through its callback
        shadowOf(page).receiveResult(ask.intent, 10000, result);
        String js = shadowOf((android.webkit.WebView) page.getWebView().getView()).getLastEvaluatedJavascript();
        assertEquals("pandaRecordVoiceCallback(\"" + url + "\",40)", js);
    }
}
