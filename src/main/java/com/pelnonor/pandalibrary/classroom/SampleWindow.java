/*
 * Gathers up to windowSize samples of four int values while enabled, feeding each value to its own
 * TrimmedMeanTracker, and publishStats posts the four trimmed means as a
 * ClassroomNetStatReportEvent on the default EventBus. A new instance starts disabled; restart
 * clears the window and enables collection, while stop clears it and disables collection.
 */
package com.pelnonor.pandalibrary.classroom;

import org.greenrobot.eventbus.EventBus;

/**
 * Collects a fixed number of four-value samples and publishes the trimmed
 * mean of each value.
 */
public class SampleWindow {
    private int windowSize;
    private int sampleCount;
    private boolean enabled;

    private TrimmedMeanTracker firstTracker;
    private TrimmedMeanTracker secondTracker;
    private TrimmedMeanTracker thirdTracker;
    private TrimmedMeanTracker fourthTracker;


    public SampleWindow(int size) {
        // Sizes of 2 or less become 3, since trimmedMean returns 0 for two or fewer values; for
        // example, 0 becomes 3.
        this.windowSize = size <= 2 ? 3 : size;

        firstTracker = new TrimmedMeanTracker();
        secondTracker = new TrimmedMeanTracker();
        thirdTracker = new TrimmedMeanTracker();
        fourthTracker = new TrimmedMeanTracker();

        reset();
    }

    static public class TrimmedMeanTracker {
        private int minimum;
        private int maximum;
        private int total;
        private int count;

        public TrimmedMeanTracker() {
            reset();
        }

        public void reset() {
            // -1 marks that no value has been added yet, so the first addValue sets both bounds.
            minimum = -1;
            maximum = -1;
            total = 0;
            count = 0;
        }

        public void addValue(int x) {
            if (x < minimum || minimum == -1) {
                minimum = x;
            }
            if (x > maximum || maximum == -1) {
                maximum = x;
            }
            total += x;
            count++;
        }

        public int trimmedMean() {
            if (count <= 2) {
                return 0;
            } else {
                // One lowest and one highest value are dropped: 3, 5, 10 gives (18 - 10 - 3) / 1 =
                // 5, and 2, 4, 5, 9 gives 9 / 2 = 4 by integer division.
                return Math.round(total - maximum - minimum) / (count - 2);
            }
        }
    }

    public void reset() {
        sampleCount = 0;
        firstTracker.reset();
        secondTracker.reset();
        thirdTracker.reset();
        fourthTracker.reset();
    }

    public boolean addSample(int localChannel, int globalChannel,
                             int localRSSI, int globalRSSI) {
        // A disabled window ignores samples and returns false; a full window ignores them and
        // returns true, so true means the window holds windowSize samples.
        if (!enabled) {
            return false;
        }
        if (sampleCount >= windowSize) {
            return true;
        } else {
            sampleCount++;
            firstTracker.addValue(localChannel);
            secondTracker.addValue(globalChannel);
            thirdTracker.addValue(localRSSI);
            fourthTracker.addValue(globalRSSI);
            return sampleCount >= windowSize;
        }
    }

    public void restart() {
        this.enabled = false;
        this.reset();
        this.enabled = true;
    }

    public void stop() {
        this.enabled = false;
        this.reset();
    }

    public void publishStats() {
        ClassroomNetStatReportEvent msg = new ClassroomNetStatReportEvent();
        // Each mean stays 0 until at least three samples have been added since the last reset.
        msg.setPrimaryValues(firstTracker.trimmedMean(), secondTracker.trimmedMean());
        msg.setSecondaryValues(thirdTracker.trimmedMean(), fourthTracker.trimmedMean());
        EventBus.getDefault().post(msg);
    }
}
