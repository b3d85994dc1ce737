/*
 * Provides a singleton timer with three modes. The first is a one-shot delay through myTimer
 * (doTimeEnd, doLastTimeEnd, and the inTime throttles doOnceTime and doInTime). The second is a
 * handler-driven counted repeat through intervalTimer (intervalTimeEnd, setIntervalPause). The
 * third is a java.util.Timer schedule that posts each tick back to the handler. cancel() stops all
 * three and resets the counters, and myTimer itself calls cancel() after firing, so a one-shot
 * ending also stops interval runs.
 */
package cn.lorrolor.utils.common;

import android.content.Context;
import android.os.Handler;

import java.util.Timer;
import java.util.TimerTask;

public class XNTimer {
    /**
     * new Handler() binds to the looper of the thread that first creates the instance, and every
     * callback runs on that thread.
     */
    private Handler timehandler = new Handler();
    private boolean inTime = false;

    /**
     * volatile plus the second null check in getInstance keeps two threads from creating separate
     * instances.
     */
    private static volatile XNTimer sInst = null;
    private OnTimeEndListener mListener;

    public static XNTimer getInstance() {
        if (sInst == null) {
            synchronized (XNTimer.class) {
                if (sInst == null) {
                    sInst = new XNTimer();
                }
            }
        }
        return sInst;
    }

    public interface OnTimeEndListener {
        void onTimeEnd();
    }

    /**
     * After notifying, this calls cancel(). That also clears intervalTimeEndListener and resets
     * the interval counters.
     */
    Runnable myTimer = new Runnable() {
        public void run() {
            inTime = false;
            if (mListener != null) {
                mListener.onTimeEnd();
            }
            cancel();
        }
    };
    private int intervalMilliSecond;
    private OnIntervalTimeEndListener intervalTimeEndListener;
    private Timer scheduleTimer;
    // 间隔执行次数
    private int intervaTime = -1;
    // 已执行次数
    private int implementNumber = 0;
    private boolean intervalPause;

    Runnable intervalTimer = new Runnable() {
        public void run() {
            // For example, with intervaTime 3, intervalTimeEnd reports 1 at once, this runnable
            // reports 2 and 3, and the next run finds 3 < 3 false and stops. While paused it does
            // not repost.
            if (implementNumber < intervaTime && !intervalPause) {
                implementNumber++;
                if (intervalTimeEndListener != null)
                    intervalTimeEndListener.OnIntervalTimeEnd(implementNumber);
                timehandler.postDelayed(intervalTimer, intervalMilliSecond);
            }
        }
    };
    Runnable intervalRunnable = new Runnable() {
        @Override
        public void run() {

            if (intervalTimeEndListener != null)
                intervalTimeEndListener.OnIntervalTimeEnd(implementNumber);
        }
    };

    /**
     * Earlier pending one-shots are not removed, so repeated calls each fire. doLastTimeEnd
     * cancels first, so only the latest call fires.
     */
    public void doTimeEnd(int milliSecond, OnTimeEndListener timeEndListener) {
        this.mListener = timeEndListener;
        timehandler.postDelayed(myTimer, milliSecond);
    }

    public void doLastTimeEnd(int milliSecond, OnTimeEndListener timeEndListener) {
        this.mListener = timeEndListener;
        cancel();
        timehandler.postDelayed(myTimer, milliSecond);
    }

    /**
     * @param milliSecond             间隔
     * @param intervaTime             间隔执行次数
     * @param intervalTimeEndListener
     */
    public void intervalTimeEnd(int milliSecond, int intervaTime, OnIntervalTimeEndListener
            intervalTimeEndListener) {
        this.intervalMilliSecond = milliSecond;
        this.intervalTimeEndListener = intervalTimeEndListener;
        this.intervaTime = intervaTime;
        // The counter is incremented without being reset, so it continues from any earlier run
        // unless cancel() set it back to 0.
        implementNumber++;
        if (intervalTimeEndListener != null)
            intervalTimeEndListener.OnIntervalTimeEnd(implementNumber);
        timehandler.postDelayed(intervalTimer, milliSecond);
    }

    /**
     * The Timer runs on its own thread, first after stratTime ms and then every milliSecond ms.
     * The counter starts at 1 and the timer stops after the tick that reports intervaTime. With
     * intervaTime ≤ 0 the counter never equals it, so ticks continue until cancel().
     */
    public void intervalTimeEndSchedule(int milliSecond, long stratTime, final int intervaTime,
                                        OnIntervalTimeEndListener
                                                intervalTimeEndListener) {
        this.intervalMilliSecond = milliSecond;
        this.intervalTimeEndListener = intervalTimeEndListener;
        this.intervaTime = intervaTime;
        this.implementNumber = 1;
        scheduleTimer = new Timer();
        scheduleTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The number is copied before the increment below, because the posted runnable
                // runs later on the handler thread.
                final int currentNumber = implementNumber;
                timehandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The listener is read at run time, so a tick queued before cancel() is
                        // dropped once cancel has nulled it.
                        if (XNTimer.this.intervalTimeEndListener != null)
                            XNTimer.this.intervalTimeEndListener.OnIntervalTimeEnd(currentNumber);
                    }
                });
                if (implementNumber == intervaTime) {
                    scheduleTimer.cancel();
                }
                implementNumber++;
            }
        }, stratTime, this.intervalMilliSecond);
    }

    /**
     * 间隔执行次数
     *
     * @param intervaTime
     */
    public void setIntervaTime(int intervaTime) {
        this.intervaTime = intervaTime;
    }

    /**
     * 设置间隔时间 默认使用 intervalTimeEnd 初始化的的时间
     *
     * @param intervalMilliSecond
     */
    public void setIntervalMilliSecond(int intervalMilliSecond) {
        this.intervalMilliSecond = intervalMilliSecond;
    }

    /**
     * This works as a throttle. The first call starts a milliSecond window and returns true; calls
     * inside the window show text as a toast (when aty is non-null and text is non-empty) and
     * return false. The final expression is true because inTime was just set.
     */
    public boolean doOnceTime(Context aty, int milliSecond, String text) {

        if (inTime) {
            if (aty != null && text.length() != 0) {
                mToastUtils.showToast(aty, text);
            }
            return false;
        }
        inTime = true;
        timehandler.postDelayed(myTimer, milliSecond);
        return true ^ !inTime;
    }

    //显示toast方法
    private ToastUtils mToastUtils = new ToastUtils();

    /**
     * This is a press-twice check. The first call starts the window, shows the toast and returns
     * false. A second call inside the window clears inTime and returns true. Once the window ends,
     * myTimer resets inTime.
     */
    public boolean doInTime(Context aty, int milliSecond, String text, Context appInstance) {

        if (inTime) {
            inTime = false;
            return true;
        } else {
            inTime = true;
            timehandler.postDelayed(myTimer, milliSecond);
            mToastUtils.showToast(aty, text);
            return false;
        }

    }


    /**
     * 是否暂停执行间隔计时器
     *
     * @param intervalPause
     */
    public void setIntervalPause(boolean intervalPause) {
        this.intervalPause = intervalPause;
        if (!intervalPause)
            timehandler.postDelayed(intervalTimer, intervalMilliSecond);
    }

    /**
     * mListener is left as it is; only the interval listener and counters are reset. intervaTime 0
     * also makes any running intervalTimer chain stop at its next check.
     */
    public void cancel() {
        if (scheduleTimer != null)
            scheduleTimer.cancel();
        if (myTimer != null)
            timehandler.removeCallbacks(myTimer);
        if (intervalTimer != null)
            timehandler.removeCallbacks(intervalTimer);
        intervalTimeEndListener = null;
        implementNumber = 0;
        intervaTime = 0;
    }


    public interface OnIntervalTimeEndListener {
        void OnIntervalTimeEnd(int currentNumber);
    }
}
