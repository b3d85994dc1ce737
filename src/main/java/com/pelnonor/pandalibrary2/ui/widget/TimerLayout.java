/*
 * Shows a count-up Chronometer with a title, both found in the inflated layout_timer by
 * ButterKnife. setTime either starts the timer at once from an offset or posts a delayed start on
 * the view's Handler. A pending delayed start is removed when the view is detached from the
 * window. On each chronometer tick, the whole elapsed seconds go to the listener if one is set.
 */
package com.pelnonor.pandalibrary2.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Chronometer;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelnonor.pandalibrary.R;

public class TimerLayout extends RelativeLayout {

    @BindView(R.id.tv_having_class)
    Chronometer classTimer;         // 计时器视图
    @BindView(R.id.tv_having_class_title)
    TextView classTitle;            //  计时器标题

    // 计时回调
    private OnTimerListener onTimerListener;
    /**
     * Created without a looper argument, so it posts to the looper of the thread that builds the
     * view.
     */
    private Handler handler = new Handler();
    private Runnable delayRunnable;

    public TimerLayout(Context context) {
        this(context, null);
    }

    public TimerLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimerLayout(Context context, @Nullable AttributeSet attrs, int defAttr) {
        super(context, attrs, defAttr);
        initView();
        // Must run after initView, because classTimer is set only by the ButterKnife binding.
        classTimer.setOnChronometerTickListener(chronometer -> {
            if (onTimerListener != null) {
                // Time since the base, turned from milliseconds into whole seconds by integer
                // division.
                long time = (SystemClock.elapsedRealtime() - classTimer.getBase()) / 1000;
                onTimerListener.onTick(time);
            }
        });
    }

    public void setTime(long endTime, long nowTime) {
        long countDownTime = endTime - nowTime;     // 已计时的秒数
        if (countDownTime >= 0) {
            // Inputs are in seconds. For example, endTime 100 and nowTime 40 give 60, so the base
            // is set 60000 ms in the past and the display starts at 01:00 and counts up.
            classTimer.setBase(SystemClock.elapsedRealtime() - countDownTime * 1000);
            classTimer.start();
            classTitle.setText(getContext().getString(R.string.in_class_text));
        } else {
            // 尚未开始：等待差值秒数后从 0 开始计时
            classTitle.setText(getContext().getString(R.string.waiting_class_text));
            delayRunnable = () -> {
                classTimer.setBase(SystemClock.elapsedRealtime());
                classTimer.start();
                classTitle.setText(getContext().getString(R.string.in_class_text));
            };
            // For example, endTime 40 and nowTime 100 wait 60 seconds, and the timer then starts
            // from 0.
            handler.postDelayed(delayRunnable, (nowTime - endTime) * 1000);
        }
    }

    public void setOnTimerListener(OnTimerListener onTimerListener) {
        this.onTimerListener = onTimerListener;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes the pending delayed start so it does not update the views after detach.
        handler.removeCallbacks(delayRunnable);
    }

    private void initView() {
        View v = inflate(getContext(), R.layout.layout_timer, this);
        ButterKnife.bind(this, v);
    }

    public interface OnTimerListener {
        void onTick(long time);
    }
}
