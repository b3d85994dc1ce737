/*
 * Collects a fixed number of network quality samples for receive and transmit, each with an
 * auxiliary channel, and reports averages with the highest and lowest sample dropped. Sampling is
 * off until startCounter runs. Each checkCounter call then adds one sample and returns true once
 * the window is full. Later samples are ignored until startCounter or reset clears the windows.
 */
package com.pelnonor.core.component.avchannel.avmonitor;

public class NetworkQualityCounter {

    private boolean running;
    private AvgWindow rxWindow;
    private AvgWindow txWindow;
    private AvgWindow rxAuxWindow;
    private AvgWindow txAuxWindow;
    private int count;
    private int windowSize;

    public NetworkQualityCounter(int windowSize) {
        // Sizes of 2 or less become 3, since getAvg needs more than two samples to drop the
        // extremes; with 3 samples the average is the single middle value.
        this.windowSize = windowSize <= 2 ? 3 : windowSize;
        rxWindow = new AvgWindow();
        txWindow = new AvgWindow();
        rxAuxWindow = new AvgWindow();
        txAuxWindow = new AvgWindow();
        reset();
    }

    public void reset() {
        count = 0;
        rxWindow.reset();
        txWindow.reset();
        rxAuxWindow.reset();
        txAuxWindow.reset();
    }

    public boolean checkCounter(int rx, int tx, int rxAux, int txAux) {

        if (!running) {
            return false;
        }

        // A full window keeps its samples unchanged and keeps answering true, so callers must
        // restart the counter to sample again.
        if (count >= windowSize) {
            return true;
        }

        count++;
        txAuxWindow.addValue(txAux);
        rxAuxWindow.addValue(rxAux);
        txWindow.addValue(tx);
        rxWindow.addValue(rx);
        return count >= windowSize;
    }

    public void startCounter() {
        running = false;
        reset();
        running = true;
    }

    public void stopCounter() {
        running = false;
        reset();
    }

    /**
     * Sums the trimmed averages of the main and auxiliary windows; an auxiliary window fed only
     * zeros adds 0.
     */
    public int getRxAvg() {
        int rxAvg = rxAuxWindow.getAvg() + rxWindow.getAvg();
        return rxAvg;
    }

    public int getTxAvg() {

        int txAvg = txAuxWindow.getAvg() + txWindow.getAvg();
        return txAvg;
    }


    public static class AvgWindow {
        private int min;//最小值
        private int max;//最大值
        private int sum;//总和
        private int count;

        public AvgWindow() {
            reset();
        }

        public void reset() {
            sum = 0;
            // -1 marks min and max as unset so the first addValue takes its value for both.
            min = -1;
            max = -1;
            count = 0;
        }

        public void addValue(int v) {
            if (v < min || min == -1) {
                min = v;
            }
            if (v > max || max == -1) {
                max = v;
            }
            sum += v;
            count++;
        }

        //去掉最大值和最小值后的平均值
        public int getAvg() {
            // Two or fewer samples leave nothing after dropping min and max, so 0 is returned.
            if (count <= 2) {
                return 0;
            }
            // Example: samples 2, 5, 3, 4, 1 give (15 - 5 - 1) / 3 = 3; integer division drops any
            // fraction.
            int avg = Math.round(sum - max - min) / (count - 2);
            return avg;
        }

    }
}
