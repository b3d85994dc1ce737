/*
 * Holds network rating rules that Gson parses from JSON in RtcStatReporter: each model has a mode
 * string and a list of ranges, and each range has a title and a level. Lookups pick the first
 * model whose mode equals the given one and, within it, the first range whose level equals the
 * given value.
 */
package com.pelnonor.core.component.avchannel.avmonitor;

import java.io.Serializable;
import java.util.List;

public class NetworkStateModel implements Serializable {

    private String mode;
    private List<NetworkStatRange> range;

    public static NetworkStatRange getMatchRange(String mode, int level, List<NetworkStateModel> models) {

        NetworkStatRange range = null;
        // A null or empty model list yields null; otherwise the first non-null match across the
        // models wins.
        if (models != null && models.size() > 0) {
            for (NetworkStateModel model : models) {
                range = model.getMatchRange(mode, level);
                if (range != null) {
                    break;
                }
            }
            return range;
        }
        return null;
    }

    public NetworkStatRange getMatchRange(String mode, int level) {
        if (mode == null) {
            return null;
        }
        if (!mode.equals(this.mode)) {
            return null;
        }
        for (NetworkStatRange range : range) {
            if (range.isInRange(level)) {
                return range;
            }
        }
        return null;
    }

    public static class NetworkStatRange implements Serializable {
        private String title;
        private int min;
        private int max;
        private int level;

        /**
         * Matches only on exact equality with level; min and max are not consulted.
         */
        public boolean isInRange(int x) {
            return x == level;
        }

        public String getTitle() {
            return title;
        }

        public int getLevel() {
            return level;
        }
    }
}
