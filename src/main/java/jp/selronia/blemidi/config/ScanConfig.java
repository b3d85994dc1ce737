/*
 * Holds scan settings (debug output, scan period, scan count, auto-connect), readable only through
 * getters, and created through the nested Builder. The Builder starts from defaults, its setters
 * return the same Builder for chaining, and build copies its fields into a new instance;
 * createDefault is build with no setter called.
 */
package jp.selronia.blemidi.config;

import androidx.annotation.IntRange;

public class ScanConfig {

  private boolean debugMode;
  private int scanPeriod;
  private boolean autoConnect;

  private int scanTimes;
  private boolean reserved;

  public static final int DEFAULT_SCAN_PERIOD = 20 * 1000;
  public static final int DEFAULT_SCAN_TIMES = 3;

  private ScanConfig(Builder builder) {
    this.debugMode = builder.debugMode;
    this.scanPeriod = builder.scanPeriod;
    this.autoConnect = builder.autoConnect;
    this.scanTimes = builder.scanTimes;
    this.reserved = builder.reserved;
  }

  public static ScanConfig createDefault() {
    return new ScanConfig.Builder().build();
  }

  public boolean isDebugMode() {
    return debugMode;
  }

  public int getScanPeriod() {
    return scanPeriod;
  }

  public int getScanTimes() {
    return scanTimes;
  }

  public boolean isAutoConnect() {
    return autoConnect;
  }

  public static class Builder {
    private boolean debugMode;
    private int scanPeriod;
    private boolean autoConnect;

    private int scanTimes;
    private boolean reserved;

    /**
     * Defaults are debug output on, auto-connect off, the default period and three scan times.
     */
    public Builder() {
      debugMode = true;
      scanPeriod = DEFAULT_SCAN_PERIOD;
      autoConnect = false;
      scanTimes = DEFAULT_SCAN_TIMES;
      reserved = false;
    }
    /**
     * @param debug 是否输出debug log
     */
    public Builder setDebugMode(boolean debug) {
      debugMode = debug;
      return this;
    }

    /**
     * @param period the length of period when scan device
     */
    public Builder setScanPeriod(@IntRange(from = 0) int period) {
      // Zero passes this check, and a negative value throws before scanPeriod changes, so the
      // Builder keeps its previous period.
      if (period < 0) {
        throw new IllegalArgumentException("Period time must > 0, now is " + period);
      }
      scanPeriod = period;
      return this;
    }

    /**
     * Each call copies the current values, so later setter calls do not change configs already
     * built.
     */
    public ScanConfig build() {
      return new ScanConfig(this);
    }
  }
}
