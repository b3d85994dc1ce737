/*
 * Holds one process-wide table of five beauty presets. The private constructor builds the table
 * once, and getInstance hands it out. Callers fetch a preset either by list position with getLevel
 * or by its numeric level with findLevelByValue. The levels were added as 0 to 4 in that order, so
 * both lookups currently return the same preset for the same number.
 */
package com.pelnonor.pandateacher.beauty;

import io.agora.rtc.video.BeautyOptions;

import java.util.ArrayList;
import java.util.List;

public class BeautyManager {

  private static BeautyManager instance;
  private List<BeautyLevel> levels = new ArrayList<>();


  /**
   * In every preset the first option is 1 and the last is 0. Only the two middle values change:
   * both are 0 for level 0, then they step through the pairs of 0.5 and 1.
   */
  private BeautyManager() {
    levels.add(new BeautyLevel("无美颜", 0, new BeautyOptions(1, 0, 0, 0)));
    levels.add(new BeautyLevel("一级美颜", 1, new BeautyOptions(1, 0.5f, 0.5f, 0)));
    levels.add(new BeautyLevel("二级美颜", 2, new BeautyOptions(1, 0.5f, 1f, 0)));
    levels.add(new BeautyLevel("三级美颜", 3, new BeautyOptions(1, 1f, 0.5f, 0)));
    levels.add(new BeautyLevel("四级美颜", 4, new BeautyOptions(1, 1f, 1f, 0)));
  }

  /**
   * The instance is created on the first call. The second null check inside the lock stops two
   * threads that both saw null from each building an instance.
   */
  public static BeautyManager getInstance() {
    if (instance == null) {
      synchronized (BeautyManager.class) {
        if (instance == null) {
          instance = new BeautyManager();
        }
      }
    }
    return instance;
  }

  public List<BeautyLevel> getLevels() {
    return levels;
  }

  /**
   * Access is by position, so an index outside 0..4 throws from List.get.
   */
  public BeautyLevel getLevel(int index) {
    return levels.get(index);
  }

  /**
   * Scans the five presets in order and returns the first match. A value with no preset, such as 5
   * or -1, gives null.
   */
  public BeautyLevel findLevelByValue(int level) {
    for (BeautyLevel beautyLevel : levels) {
      if (beautyLevel.getLevel() == level) {
        return beautyLevel;
      }
    }
    return null;
  }


  //美颜参数等级类
  public static class BeautyLevel {
    private String name;
    private int level;
    private BeautyOptions options;

    public BeautyLevel(String name, int level, BeautyOptions options) {
      this.name = name;
      this.level = level;
      this.options = options;
    }

    public String getName() {
      return name;
    }

    public int getLevel() {
      return level;
    }

    public BeautyOptions getOptions() {
      return options;
    }
  }

}
