/*
 * Diagnoses localhost with NetworkDoctor while a local socket listens on port 80, then waits for
 * the diagnosis log file and checks it for the app version, user id, connection state, DNS result,
 * ping and TCP connect timings. If port 80 cannot be bound, for example without the rights, the
 * test is skipped rather than failed. Only the first domain given to diagnose may appear in the
 * log.
 */
package com.pelnonor.netdoctor;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.pelnonor.core.util.FileUtil;
import com.pelnonor.pandalibrary.TestLibApplication;

import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * A diagnosis of this machine (localhost). The package is instrumented so that the native
 * traceroute, whose library is not here, loads and runs as a no-op.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestLibApplication.class, instrumentedPackages = "com.pelnonor.netdoctor")
public class NetworkDoctorTest {

    @Test
    public void diagnosisLogsDnsAndTcpResultsForTheFirstDomain() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ServerSocket server;
        try {
            server = new ServerSocket(80, 50, InetAddress.getByName("127.0.0.1"));
        } catch (IOException e) {
            Assume.assumeNoException("port 80 is not free here", e);
            return;
        }
        // The acceptor accepts and closes each connection at once; when finally closes the server,
        // accept throws and the thread returns.
        Thread acceptor = new Thread(() -> {
            while (!server.isClosed()) {
                try (Socket ignored = server.accept()) {
                    // connect only
                } catch (IOException e) {
                    return;
                }
            }
        });
        acceptor.start();
        try {
            NetworkDoctor doctor = new NetworkDoctor(context, "3.7.1.473", "42", "app");
            doctor.diagnose("localhost", "unused.example");

            // The test polls net_0.txt until the traceroute section's marker shows, since the log
            // is still being written after diagnose returns.
            String log = waitForLog(new File(FileUtil.getLogBasePath(context), "logger/net_0.txt"), "Tracerouter测试");
            assertTrue(log, log.contains("应用版本:\t3.7.1.473"));
            assertTrue(log, log.contains("用户id:\t42"));
            assertTrue(log, log.contains("当前是否联网:\t已联网"));
            assertTrue(log, log.contains("远端域名:\tlocalhost"));
            assertTrue(log, log.matches("(?s).*DNS解析结果:\t[^\n]*127\\.0\\.0\\.1[^\n]*ms\\).*"));
            assertTrue(log, log.contains("诊断域名： localhost"));
            assertTrue(log, log.contains("ping end..."));
            assertTrue(log, log.contains("connect to host: 127.0.0.1:80"));
            // Four connect attempts each log a time, followed by their average.
            assertTrue(log, log.matches("(?s).*1's time=\\d+ms.*4's time=\\d+ms.*average=\\d+ms.*"));
            assertTrue(log, !log.contains("unused.example"));
        } finally {
            server.close();
        }
    }

    /**
     * Polls up to 100 times, 100 ms apart (about 10 seconds). Once the marker appears it waits 200
     * ms and rereads, so lines written after the marker are included. Without the marker it
     * returns the last text read, or an empty string if the file never appeared, and the
     * assertions then fail showing that text.
     */
    private static String waitForLog(File file, String marker) throws Exception {
        String text = "";
        for (int i = 0; i < 100; i++) {
            if (file.exists()) {
                text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
                if (text.contains(marker)) {
                    Thread.sleep(200);
                    return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
                }
            }
            Thread.sleep(100);
        }
        return text;
    }
}
