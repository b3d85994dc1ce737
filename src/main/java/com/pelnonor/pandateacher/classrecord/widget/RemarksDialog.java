/*
 * An AlertDialog that shows a single message in the shared panda dialog layout, with only a close
 * icon. It hides the title, both button rows and both text buttons. setDialogMessage stores the
 * text, and show() writes it into the view after super.show() has run onCreate, so the message
 * must be set before show() for it to appear. onCreate inflates and binds the views and sizes the
 * window to wrap its content at the centre of the screen. cancelable is set only in the
 * constructor, so the dialog is always cancelable.
 */
package com.pelnonor.pandateacher.classrecord.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.pelnonor.core.util.DensityUtil;
import com.pelnonor.pandateacher.R;

class RemarksDialog extends AlertDialog {

    @BindView(R.id.tv_dialog_title)
    TextView tvDialogTitle;
    @BindView(R.id.tv_dialog_message)
    TextView tvDialogMessage;
    @BindView(R.id.tv_cancel)
    TextView tvCancel;
    @BindView(R.id.tv_confirm)
    TextView tvConfirm;
    @BindView(R.id.ll_with_negative)
    LinearLayout llWithNegative;
    @BindView(R.id.ll_with_neutral)
    LinearLayout llWithNeutral;

    private boolean cancelable;
    private String message;

    public RemarksDialog(Context context) {
        super(context, R.style.PandaDialogTheme);
        this.cancelable = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflated with a null parent, so the root's XML layout params are ignored; the window
        // size is set below instead.
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.view_panda_dialog, null);
        setContentView(contentView);
        // The @BindView fields stay null until this runs, and onCreate is first triggered by
        // show().
        ButterKnife.bind(this, contentView);

        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
    }

    @Override
    public void show() {
        // super.show() must come first because on the first show it calls onCreate, which binds
        // the views used below. Each later show applies the message and styling again.
        super.show();
        tvDialogTitle.setVisibility(View.GONE);
        tvDialogMessage.setText(message);
        initDialog();
        setCancelable(cancelable);
    }

    public RemarksDialog setDialogMessage(String message) {
        this.message = message;
        return this;
    }

    private void initDialog() {
        this.llWithNegative.setVisibility(View.GONE);
        this.llWithNeutral.setVisibility(View.GONE);
        tvConfirm.setVisibility(View.GONE);
        tvCancel.setVisibility(View.GONE);
        tvDialogMessage.setTextColor(Color.parseColor("#444444"));
        tvDialogMessage.getLayoutParams();
        LinearLayout.LayoutParams linearLayoutlayoutParams = (LinearLayout.LayoutParams) tvDialogMessage.getLayoutParams();
        // Only the bottom margin changes, to 20dp converted to pixels; the other three keep their
        // layout values. The cast assumes the message's parent is a LinearLayout.
        linearLayoutlayoutParams.setMargins(linearLayoutlayoutParams.leftMargin, linearLayoutlayoutParams.topMargin, linearLayoutlayoutParams.rightMargin, DensityUtil.dp2px(getContext(), 20));
        tvDialogMessage.setLayoutParams(linearLayoutlayoutParams);
        // Adds 40 pixels of extra spacing between lines, with a multiplier of 1 that keeps the
        // normal line height.
        tvDialogMessage.setLineSpacing(40, 1);
        findViewById(R.id.ic_close_dialog).setVisibility(View.VISIBLE);
        final RemarksDialog dialog = this;
        // setOnClickListener replaces the previous listener on each show, so repeated shows do not
        // stack handlers. A click dismisses the dialog and then reports the click.
        findViewById(R.id.ic_close_dialog).setOnClickListener(view -> {
            dialog.dismiss();
            // Report the click to analytics
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
    }
}
