/*
 * Models one network-assessment rule, a mode plus its list of ranges, in the shape of the JSON
 * from ConfigModel.getStatRule. It finds the range for a given mode and rate.
 */
package com.pelnonor.pandalibrary.base.model;

import java.io.Serializable;
import java.util.List;

public class NetworkStatModel implements Serializable {
    private String mode;
    private List<NetworkStatRange> range;

    /**
     * 网络评估的区间
     */
    public static class NetworkStatRange implements Serializable {
        private int min;
        private int max;
        private String title;
        private int level;

        public boolean isInRange(int netRate) {
            if (netRate == level) {
                return true;
            }
            return false;
        }

        public String getTitle() {
            return title;
        }

        public int getLevel() {
            return level;
        }
    }

    /**
     * 获取指定网络状态评估
     */
    public static NetworkStatRange getMatchRange(String audioMode, int videoMode, List<NetworkStatModel> modelList) {
        // Models are checked in list order and the first non-null match wins; a null or empty list
        // returns null.
        if (modelList == null || modelList.size() <= 0) {
            return null;
        }
        NetworkStatRange range = null;
        for (NetworkStatModel model : modelList) {
            // audioMode is compared with each model's mode, and videoMode is passed on as the rate
            // each range tests.
            range = model.getMatchRange(audioMode, videoMode);
            if (range != null) {
                break;
            }
        }
        return range;
    }

    public NetworkStatRange getMatchRange(String mode, int videoRate) {
        if (mode == null) {
            return null;
        }
        // A null mode, or one that differs from this model's mode, returns null before any range
        // is scanned. Otherwise the first accepting range is returned.
        if (!mode.equals(this.mode)) {
            return null;
        }
        for (NetworkStatRange itemRange : range) {
            if (itemRange.isInRange(videoRate)) {
                return itemRange;
            }
        }
        return null;
    }


}
