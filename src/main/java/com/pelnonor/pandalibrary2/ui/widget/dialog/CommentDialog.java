/*
 * Shows a bottom-anchored dialog whose radio group switches one scrolling text view between a
 * student comment and an admin comment, plus a hint image that flags an admin comment not yet
 * read. Read state is kept in two places: preferences store the last seen noteId under "user_note"
 * and "admin_note", and the per-instance isChecked flag records that the admin tab was opened.
 * show(String, String, int) first calls super.show(), which runs onCreate on the first show to
 * inflate the layout and bind the views, so every view field is null before that call.
 */
package com.pelnonor.pandalibrary2.ui.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.pelnonor.core.util.PreferenceUtils;
import com.pelnonor.pandalibrary.R;

/**
 * 课堂评语弹窗
 * <p>
 * 显示宝贝评语＆管理员评语
 */
public class CommentDialog extends AlertDialog {
    @BindView(R.id.iv_comment_hint)
    ImageView ivCommentHint;
    @BindView(R.id.rb_admin)
    RadioButton rbAdmin;
    @BindView(R.id.rb_parent)
    RadioButton rbParent;
    @BindView(R.id.rg_comment)
    RadioGroup rgComment;
    @BindView(R.id.tv_comment)
    TextView tvComment;

    /**
     * Set once the admin tab has been selected and never cleared, so the hint stays hidden on
     * later show calls of this same instance.
     */
    private boolean isChecked = false;

    public CommentDialog(Context context) {
        super(context, R.style.PandaDialogTheme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_comment_in_class2, null);
        setContentView(view);

        ButterKnife.bind(this, view);
        // Outside taps no longer close the dialog; the close control wired to closeDialog and the
        // back key still do.
        setCanceledOnTouchOutside(false);

        Window window = getWindow();

        WindowManager.LayoutParams layoutParams;
        window.setGravity(Gravity.BOTTOM);
        layoutParams = window.getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Full width with a fixed height from a dimension resource, pinned to the bottom by the
        // gravity set above.
        layoutParams.height = getContext().getResources().getDimensionPixelSize(R.dimen.height_comment_dialog);
        window.setAttributes(layoutParams);
    }

    @OnClick
    public void closeDialog() {
        if (isShowing()) {
            dismiss();
        }
    }

    public void show(String studentComment, String adminComment, int noteId) {
        super.show();
        // 使评语可滚动
        tvComment.setMovementMethod(ScrollingMovementMethod.getInstance());
        // Filled here as well as in the listener.
        tvComment.setText(studentComment);
        tvComment.setVisibility(TextUtils.isEmpty(studentComment) ? View.GONE : View.VISIBLE);

        //判断是否已经看过管理员评语
        boolean isAdminComment = (int) PreferenceUtils.get(getContext(), "admin_note", 0) == noteId;
        boolean isNeedShow = !TextUtils.isEmpty(adminComment) && !isChecked && !isAdminComment;
        ivCommentHint.setVisibility(isNeedShow ? View.VISIBLE : View.GONE);

        // An empty comment has nothing to read, so its noteId is stored right away and later shows
        // treat it as seen.
        if (TextUtils.isEmpty(studentComment)) {
            PreferenceUtils.put(getContext(), "user_note", noteId);
        }
        if (TextUtils.isEmpty(adminComment)) {
            PreferenceUtils.put(getContext(), "admin_note", noteId);
        }

        // Set before the initial check below, so that check fills the text and marks the chosen
        // tab read.
        // Cleared without a listener, so the initial check below always fires a change event.
        rgComment.setOnCheckedChangeListener(null);
        rgComment.clearCheck();
        rgComment.setOnCheckedChangeListener((radioGroup, id) -> {
            if (rbParent.isChecked()) {
                tvComment.setText(studentComment);
                tvComment.setVisibility(TextUtils.isEmpty(studentComment) ? View.GONE : View.VISIBLE);
                PreferenceUtils.put(getContext(), "user_note", noteId);
                SensorsDataAutoTrackHelper.trackRadioGroup(radioGroup, id);
            } else if (rbAdmin.isChecked()) {
                isChecked = true;
                tvComment.setText(adminComment);
                tvComment.setVisibility(TextUtils.isEmpty(adminComment) ? View.GONE : View.VISIBLE);
                ivCommentHint.setVisibility(View.GONE);
                PreferenceUtils.put(getContext(), "admin_note", noteId);
                SensorsDataAutoTrackHelper.trackRadioGroup(radioGroup, id);
            } else {
                SensorsDataAutoTrackHelper.trackRadioGroup(radioGroup, id);
            }
        });
        // Opens the admin tab only when the student comment is empty and the admin one is not,
        // e.g. "" and "Well done"; the resulting change event then hides the hint and stores
        // admin_note.
        if (TextUtils.isEmpty(studentComment) && !TextUtils.isEmpty(adminComment)) {
            rbAdmin.setChecked(true);
        } else {
            rbParent.setChecked(true);
        }
    }
}
