/*
 * test walks the resolved addresses in order, opening a fresh socket for each try, and sends every
 * result through log, which writes both to logcat and to the HandlerLogger.
 */
package com.pelnonor.netdoctor;

import android.util.Log;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;

/**
 * Times TCP connects to each resolved address of the diagnosed domain (port 80, four tries,
 * 6 s timeout each) and writes one line per try plus the average to the net log.
 */
public class TcpTester {
    private static final int PORT = 80;
    private static final int TRIES = 4;
    private static final int TIMEOUT_MS = 6000;

    private final HandlerLogger logger;

    public TcpTester(HandlerLogger logger) {
        this.logger = logger;
    }

    public void test(InetAddress[] remoteAddresses, List<String> hosts) {
        if (remoteAddresses == null || remoteAddresses.length == 0) {
            log("TCP测试: 无可用地址\n");
            return;
        }
        for (int i = 0; i < remoteAddresses.length; i++) {
            // hosts labels addresses by index; if it is shorter than the address array, the
            // address's own text is used instead.
            String host = i < hosts.size() ? hosts.get(i) : remoteAddresses[i].getHostAddress();
            log("connect to host: " + host + ":" + PORT + "...\n");
            long total = 0;
            int succeeded = 0;
            for (int t = 1; t <= TRIES; t++) {
                // Timing starts before the socket is created, and try-with-resources closes each
                // socket right after its connect.
                long start = System.currentTimeMillis();
                try (Socket socket = new Socket()) {
                    socket.connect(new InetSocketAddress(remoteAddresses[i], PORT), TIMEOUT_MS);
                    long used = System.currentTimeMillis() - start;
                    total += used;
                    succeeded++;
                    log(t + "'s time=" + used + "ms\n");
                } catch (IOException e) {
                    log(t + "'s connect failed: " + e.getMessage() + "\n");
                }
            }
            if (succeeded > 0) {
                // The average counts successful tries only, in integer ms: 30, 40, a failure and
                // 50 give 120 / 3 = 40. If all four tries fail, no average line is written.
                log("average=" + (total / succeeded) + "ms\n");
            }
        }
    }

    private void log(String line) {
        // Logcat gets the trimmed line; the logger gets it with its trailing newline.
        Log.d("NetworkDoctor", line.trim());
        logger.log(0, "NetworkDoctor", line);
    }
}
