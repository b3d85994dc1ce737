/*
 * Shows a dialog with a warning text and a close button, and binds its three text views with
 * ButterKnife. The binding is made in onCreate, released in onStop and made again in onStart, so
 * the view fields are null while the dialog is stopped. The text comes from the constructor, or
 * from a string resource when that is empty, and updateContent can replace it later.
 */
package com.pelnonor.pandateacher.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.pelnonor.pandateacher.R;

public class ClassRoomWarningDialog extends AlertDialog {

    @BindView(R.id.tv_close)
    public TextView tvClose;
    @BindView(R.id.tv_warning_title)
    public TextView tvWarningTitle;
    @BindView(R.id.tv_warning_content)
    public TextView tvWarningContent;

    private Unbinder unbinder;

    /**
     * Text given at construction; null or empty makes initView fall back to the default warning
     * string.
     */
    private String content;

    public ClassRoomWarningDialog(@NonNull Context context, String content) {
        this(context, R.style.ClassRoomBackgroundWarningDialog, content);
    }

    public ClassRoomWarningDialog(@NonNull Context context, int themeResId, String content) {
        super(context, themeResId);
        this.content = content;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_class_room_background_warning);
        unbinder = ButterKnife.bind(this);
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Rebinds after an earlier onStop cleared the fields. On first show onCreate has already
        // bound, so this is skipped.
        if (unbinder == null) {
            unbinder = ButterKnife.bind(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    /**
     * Does nothing while the views are unbound or when content is null or empty, so the current
     * text stays.
     */
    public void updateContent(String content) {
        if (tvWarningContent != null && !TextUtils.isEmpty(content)) {
            tvWarningContent.setText(content);
        }
    }

    public void initView() {
        if (tvWarningContent != null) {
            if (TextUtils.isEmpty(content)) {
                tvWarningContent.setText(R.string.dialog_class_room_warning_content);
            } else {
                tvWarningContent.setText(content);
            }
        }

        tvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }
}
