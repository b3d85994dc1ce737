/*
 * Shows a dialog that displays one of two comment strings, switched by a pair of radio buttons,
 * and closes on a close icon. The views exist only after onCreate inflates the layout and binds
 * them through CommentDialog_ViewBinding. For that reason show(parent, admin) must call
 * super.show() before touching any field.
 */
package com.pelnonor.pandalibrary.common.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.pelnonor.pandalibrary.R;
import com.pelnonor.pandalibrary.R2;

/**
 * 上课界面弹出班主任信息评论
 */
public class CommentDialog extends AlertDialog {

    /**
     * Filled by the binding in onCreate; null until the dialog has been shown once.
     */
    @BindView(R2.id.rb_parent)
    RadioButton rbParent;

    @BindView(R2.id.rb_admin)
    RadioButton rbAdmin;

    @BindView(R2.id.rg_comment)
    RadioGroup rgComment;

    @BindView(R2.id.tv_comment)
    TextView tvComment;


    public CommentDialog(Context context) {
        super(context, R.style.PandaDialogTheme);
    }

    @OnClick({R2.id.iv_close})
    public void closeDialog() {
        if (isShowing()) {
            dismiss();
        }
    }

    /**
     * 设置班主任评论数据
     */
    public void show(String parent, String admin) {
        // On the first call, showing runs onCreate, which binds tvComment and rgComment; reading
        // them before this would hit null fields.
        super.show();

        tvComment.setMovementMethod(ScrollingMovementMethod.getInstance());
        tvComment.setText(parent);

        // Each call replaces the previous listener, so the latest parent and admin strings are the
        // ones switched between. Every branch reports the change to the analytics tracker. A
        // change that leaves neither button checked keeps the current text.
        rgComment.setOnCheckedChangeListener((group, checkedId) -> {
            if (rbParent.isChecked()) {
                tvComment.setText(parent);
                SensorsDataAutoTrackHelper.trackRadioGroup(group, checkedId);
            } else {
                if (rbAdmin.isChecked()) {
                    tvComment.setText(admin);
                    SensorsDataAutoTrackHelper.trackRadioGroup(group, checkedId);
                }else
                SensorsDataAutoTrackHelper.trackRadioGroup(group, checkedId);

            }
        });

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_comment_in_class, null);
        setContentView(view);
        ButterKnife.bind(this, view);
    }
}
