/*
 * Provides a centered general-purpose dialog whose title, message, button texts, click callbacks
 * and cancelability are first stored by chainable setters and applied to the views only in show().
 * show() calls super.show(), which on the first show runs onCreate to inflate the layout and bind
 * the views, and then fills them; setters called after show therefore take effect on the next
 * show. The layout holds a two-button container (confirm and cancel) and a three-button container
 * (positive, neutral, negative), and calling a neutral setter switches to the latter. Every button
 * runs its callback, if one was set, with this dialog and the matching DialogInterface button
 * constant, then dismisses.
 */
package com.pelnonor.pandalibrary2.ui.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.pelnonor.pandalibrary.R;

/**
 * 全站通用弹窗
 */
public class PandaDialog extends AlertDialog {
    /**
     * 2个按钮的容器
     */
    @BindView(R.id.ll_with_negative)
    LinearLayout llWithNegative;
    /**
     * 3个按钮的容器
     */
    @BindView(R.id.ll_with_neutral)
    LinearLayout llWithNeutral;
    /**
     * 弹窗标题
     */
    @BindView(R.id.tv_dialog_title)
    TextView tvDialogTitle;
    /**
     * 弹窗正文
     */
    @BindView(R.id.tv_dialog_message)
    TextView tvDialogMessage;
    /**
     * 弹框两个按钮时的取消按钮
     */
    @BindView(R.id.tv_cancel)
    TextView tvCancel;
    /**
     * 弹框两个按钮时的确认按钮
     */
    @BindView(R.id.tv_confirm)
    TextView tvConfirm;
    /**
     * 弹框三个按钮时的正面按钮
     */
    @BindView(R.id.tv_positive)
    TextView tvPositive;
    /**
     * 弹框三个按钮时的中性按钮
     */
    @BindView(R.id.tv_neutral)
    TextView tvNeutral;
    /**
     * 弹框三个按钮时的负面按钮
     */
    @BindView(R.id.tv_negative)
    TextView tvNegative;

    /**
     * 弹窗标题
     */
    private String title;
    /**
     * 弹窗正文
     */
    private String message;
    /**
     * 正面按钮的文案
     */
    private String positiveText;
    /**
     * 负面按钮的文案
     */
    private String negativeText;
    /**
     * 3个按钮时中性按钮的文案
     */
    private String neutralText;
    /**
     * 点击正面按钮后的回调
     */
    private OnClickListener onPositiveClickListener;
    /**
     * 点击负面按钮后的回调
     */
    private OnClickListener onNegativeClickListener;
    /**
     * 点击中性按钮后的回调
     */
    private OnClickListener onNeutralClickListener;
    /**
     * 标记弹窗是否可被点击外部/返回键取消
     */
    private boolean cancelable = true;
    /**
     * 标记是否是3个按钮的样式
     */
    private boolean withNeutralButton = false;


    /**
     * 创建弹窗
     */
    public PandaDialog(Context context) {
        super(context, R.style.PandaDialogTheme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_panda_dialog, null);
        setContentView(view);
        ButterKnife.bind(this, view);
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams;
        // Centered and sized to the inflated content in both directions.
        window.setGravity(Gravity.CENTER);
        layoutParams = window.getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
    }

    @Override
    public void show() {
        super.show();
        // The title view is hidden for a null or empty title, so a message-only dialog has no
        // blank header.
        tvDialogTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        tvDialogTitle.setText(title);
        tvDialogMessage.setText(message);
        // The layout is chosen on each show from withNeutralButton; no setter resets that flag, so
        // once a neutral button is set this instance always uses three buttons.
        if (withNeutralButton) {
            initWithNeutral();
        } else {
            initWithNegative();
        }
        // Applied on every show and true by default, so the dialog can be cancelled unless
        // setDialogCancelable(false) was called before showing.
        setCancelable(cancelable);
    }

    /**
     * 设置弹窗标题
     */
    public PandaDialog setDialogTitle(@StringRes int titleId) {
        // The resource string is resolved here, when the setter is called, so the stored title is
        // a plain String just like the other overload's.
        title = getContext().getResources().getString(titleId);
        return this;
    }

    /**
     * 设置弹窗标题
     */
    public PandaDialog setDialogTitle(String title) {
        this.title = title;
        return this;
    }

    /**
     * 设置弹窗正文
     */
    public PandaDialog setDialogMessage(@StringRes int msgId) {
        message = getContext().getResources().getString(msgId);
        return this;
    }

    /**
     * 设置弹窗正文
     */
    public PandaDialog setDialogMessage(String message) {
        this.message = message;
        return this;
    }

    /**
     * 设置正面按钮的文案和点击回调
     */
    public PandaDialog setDialogPositiveButton(@StringRes int positiveText, OnClickListener listener) {
        // Text and listener are replaced together; a null listener leaves a button that only
        // dismisses.
        this.positiveText = getContext().getResources().getString(positiveText);
        this.onPositiveClickListener = listener;
        return this;
    }

    /**
     * 设置正面按钮的文案和点击回调
     */
    public PandaDialog setDialogPositiveButton(String positiveText, OnClickListener listener) {
        this.positiveText = positiveText;
        this.onPositiveClickListener = listener;
        return this;
    }

    /**
     * 设置负面按钮的文案和点击回调
     */
    public PandaDialog setDialogNegativeButton(@StringRes int negativeText, OnClickListener listener) {
        this.negativeText = getContext().getResources().getString(negativeText);
        this.onNegativeClickListener = listener;
        return this;
    }

    /**
     * 设置负面按钮的文案和点击回调
     */
    public PandaDialog setDialogNegativeButton(String negativeText, OnClickListener listener) {
        this.negativeText = negativeText;
        this.onNegativeClickListener = listener;
        return this;
    }

    /**
     * 设置中性按钮的文案和点击回调
     */
    public PandaDialog setDialogNeutralButton(@StringRes int neutralText, OnClickListener listener) {
        // Marks the dialog for the three-button layout; this method and its String overload are
        // the only places the flag becomes true.
        this.withNeutralButton = true;
        this.neutralText = getContext().getResources().getString(neutralText);
        this.onNeutralClickListener = listener;
        return this;
    }

    /**
     * 设置中性按钮的文案和点击回调
     */
    public PandaDialog setDialogNeutralButton(String neutralText, OnClickListener listener) {
        this.withNeutralButton = true;
        this.neutralText = neutralText;
        this.onNeutralClickListener = listener;
        return this;
    }

    /**
     * 设置是否可点击外部/返回键来取消
     */
    public PandaDialog setDialogCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    /**
     * 两按钮初始化
     */
    private void initWithNegative() {
        // Only one container is visible, so the buttons in the hidden container cannot receive
        // clicks.
        llWithNegative.setVisibility(View.VISIBLE);
        llWithNeutral.setVisibility(View.GONE);

        //处理初始化正面按钮（确认）
        tvConfirm.setVisibility(View.VISIBLE);
        // If no positive text was set, positiveText is null and the TextView shows it as empty,
        // yet the confirm button stays visible.
        tvConfirm.setText(positiveText);
        // Calls the positive listener if one was set, then always dismisses.
        tvConfirm.setOnClickListener(v -> {
            if (onPositiveClickListener != null) {
                onPositiveClickListener.onClick(PandaDialog.this, DialogInterface.BUTTON_POSITIVE);
            }
            dismiss();
            // Tracking runs after dismiss, so the click is still recorded once the dialog has
            // closed.
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        //处理初始化负面按钮（取消）
        if (negativeText == null) {
            tvCancel.setVisibility(View.GONE);
        } else {
            tvCancel.setVisibility(View.VISIBLE);
            tvCancel.setText(negativeText);
            // The listener is set again on each show, replacing the previous one; with no negative
            // callback the tap only dismisses.
            tvCancel.setOnClickListener(v -> {
                if (onNegativeClickListener != null) {
                    onNegativeClickListener.onClick(PandaDialog.this, DialogInterface.BUTTON_NEGATIVE);
                }
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
        }
    }

    /**
     * 三按钮初始化
     */
    private void initWithNeutral() {
        llWithNegative.setVisibility(View.GONE);
        llWithNeutral.setVisibility(View.VISIBLE);

        //处理初始化正面按钮
        tvPositive.setVisibility(View.VISIBLE);
        // Unlike the two-button layout, all three buttons are shown whatever their text, so an
        // unset text gives a blank but clickable button.
        tvPositive.setText(positiveText);
        // Same rule as the two-button confirm: the dialog closes with or without a listener.
        tvPositive.setOnClickListener(v -> {
            if (onPositiveClickListener != null) {
                onPositiveClickListener.onClick(PandaDialog.this, DialogInterface.BUTTON_POSITIVE);
            }
            dismiss();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        //处理初始化负面按钮
        tvNegative.setVisibility(View.VISIBLE);
        tvNegative.setText(negativeText);
        // Reports BUTTON_NEGATIVE, the same constant the two-button cancel uses, so one listener
        // can serve both layouts.
        tvNegative.setOnClickListener(v -> {
            if (onNegativeClickListener != null) {
                onNegativeClickListener.onClick(PandaDialog.this, DialogInterface.BUTTON_NEGATIVE);
            }
            dismiss();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        //处理初始化中性按钮
        tvNeutral.setVisibility(View.VISIBLE);
        tvNeutral.setText(neutralText);
        // The neutral callback receives BUTTON_NEUTRAL; after it returns, the dialog dismisses as
        // the other buttons do.
        tvNeutral.setOnClickListener(v -> {
            if (onNeutralClickListener != null) {
                onNeutralClickListener.onClick(PandaDialog.this, DialogInterface.BUTTON_NEUTRAL);
            }
            dismiss();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }
}
