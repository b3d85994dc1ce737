/*
 * Runs the system ping command against one domain, copying each output line to both logcat and the
 * HandlerLogger. Each line is also scanned for a "time=" latency, and the average of those values
 * is logged after the output ends. The process exit status then decides whether success or failure
 * is reported, and the finally block always logs the end and releases the process and reader.
 */
package com.pelnonor.netdoctor;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class PingRunner {

  private HandlerLogger logger;

  public PingRunner(HandlerLogger logger) {
    this.logger = logger;
  }

  /**
   * ping 域名
   */
  void ping(final String domain) {

    Process process = null;
    BufferedReader reader = null;
    try {
      // -c 4 sends four echo requests. The average below divides by the number of replies that
      // carry a latency.
      String cmd = "ping -c 4 " + domain;
      process = Runtime.getRuntime().exec(cmd);
      if (process == null) {
        Log.d("NetworkDoctor", "ping fail:process is null.");
        logger.log(0, "NetworkDoctor", "ping fail:process is null.\n");
        return;
      }
      reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
      String line;
      // Holds the running sum of latencies until it is divided by the reply count after the loop.
      float average = 0;
      int replies = 0;
      while ((line = reader.readLine()) != null) {
        Log.d("NetworkDoctor", line);
        logger.log(0, "NetworkDoctor", line + "\n");
        // Lines without a latency give 0 and add nothing to the sum or the reply count.
        float t = parseLatency(line);
        average += t;
        if (t > 0) {
          replies++;
        }
      }
      if (average > 0) {
        // Four replies of 10, 12, 14 and 16 give a sum of 52 and an average of 13.
        average = average / replies;
        Log.i("NetworkDoctor", "ping average time : " + average + "s");
        logger.log(0, "NetworkDoctor", "ping average time : " + average + "s\n");
      }
      // Called after the output stream is fully read, so the exit code is read once the process
      // has finished writing.
      int status = process.waitFor();
      if (status == 0) {
        Log.i("NetworkDoctor", "exec cmd success:" + cmd);
        logger.log(0, "NetworkDoctor", "exec cmd success:" + cmd + "\n");
      } else {
        Log.e("NetworkDoctor", "exec cmd fail.");
        logger.log(0, "NetworkDoctor", "exec cmd fail.\n");
      }
    } catch (IOException e) {
      Log.e("NetworkDoctor", String.valueOf(e));
    } catch (InterruptedException e) {
      Log.e("NetworkDoctor", String.valueOf(e));
    } finally {
      Log.i("NetworkDoctor", "ping end...");
      logger.log(0, "NetworkDoctor", "ping end...\n");
      if (process != null) {
        process.destroy();
      }
      if (reader != null) {
        try {
          reader.close();
        } catch (IOException e) {
          Log.e("NetworkDoctor", String.valueOf(e));
        }
      }
    }
  }

  private float parseLatency(String source) {
    String result = null;
    try {
      String[] data = source.split("\n");
      for (String aData : data) {
        if (aData.contains("time=")) {
          // From a reply such as "time=12.3 ms", this keeps "12.3 ms", and the next line strips it
          // to "12.3".
          String tmp = aData.substring(aData.indexOf("time=") + 5);
          result = tmp.replace("ms", "").trim();
        }
      }
      if (TextUtils.isEmpty(result)) {
        return 0;
      } else {
        return Float.valueOf(result);
      }
    } catch (Exception e) {
      e.getStackTrace();
    }
    return 0;
  }
}
