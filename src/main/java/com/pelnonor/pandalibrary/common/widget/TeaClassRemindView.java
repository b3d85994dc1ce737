/*
 * Shows a text reminder bar that hides itself ten seconds later. show() sets the text, makes the
 * bar visible and queues a delayed message on RemindHandler, which sets the view to GONE when the
 * message arrives. The handler holds the view only weakly, so a queued message does not keep a
 * discarded view alive. Once the view has been collected, the handler ignores the message.
 */
package com.pelnonor.pandalibrary.common.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelnonor.pandalibrary.R;
import com.pelnonor.pandalibrary.R2;

import java.lang.ref.WeakReference;

/**
 * 上课期间课程提醒控件
 */
public class TeaClassRemindView extends LinearLayout {

    private static final int VIEW_GONE = 1;

    @BindView(R2.id.tv_toast)
    TextView tvToast;

    private RemindHandler remindHandler;

    public TeaClassRemindView(Context context) {
        this(context, null);
    }

    public TeaClassRemindView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TeaClassRemindView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * textId is a string resource id, not literal text.
     */
    public void show(int textId) {
        tvToast.setText(textId);
        setVisibility(VISIBLE);

        Message message = Message.obtain();
        message.what = VIEW_GONE;
        // The delay is 10000 ms, and each call queues its own hide message.
        remindHandler.sendMessageDelayed(message, 10000);
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_toast_custom_on_class, this);
        ButterKnife.bind(this, view);
        // A Handler built this way runs its messages on the looper of the thread that constructs
        // the view.
        remindHandler = new RemindHandler(this);
    }

    private static class RemindHandler extends Handler{
        private final WeakReference<TeaClassRemindView> viewWeakReference;

        RemindHandler(TeaClassRemindView remindView) {
            this.viewWeakReference = new WeakReference<>(remindView);
        }

        @Override
        public void handleMessage(Message msg) {
            TeaClassRemindView remindView = viewWeakReference.get();
            if (remindView == null) {
                return;
            }
            if (msg.what == VIEW_GONE){
                remindView.setVisibility(GONE);
            }
        }
    }
}
