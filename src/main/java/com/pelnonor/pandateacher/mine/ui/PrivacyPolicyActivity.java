package com.pelnonor.pandateacher.mine.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.pelnonor.core.mvp.BasePresenter;
import com.pelnonor.pandalibrary.base.BaseActivity;
import com.pelnonor.pandalibrary2.common.PrivacyDialog;
import com.pelnonor.pandateacher.R;
import com.pelnonor.pandateacher.push.PushUtils;

/**
 * 隐私设置: the agreement and privacy policy, the notification switch of the system settings and
 * how to remove the account.
 */
public class PrivacyPolicyActivity extends BaseActivity {

    TextView tvNavigationText;
    TextView tvProtocol;

    public static void start(Context context) {
        context.startActivity(new Intent(context, PrivacyPolicyActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_privacy_policy;
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected void initView() {
        tvNavigationText.setText(R.string.privacy_settings);
        // The first 《…》 opens the user agreement and the second the privacy policy.
        String str = tvProtocol.getText().toString();
        SpannableStringBuilder styledStr = new SpannableStringBuilder(str);
        int start1 = str.indexOf("《");
        int end1 = str.indexOf("》") + 1;
        int start2 = str.indexOf("《", end1);
        int end2 = str.indexOf("》", start2) + 1;
        styledStr.setSpan(createLink("http://www.vendor.example/html/app_user_service_agreement.html"),
                start1, end1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        styledStr.setSpan(createLink("http://www.vendor.example/html/app_zhenren_teacher_privacy_policy.html"),
                start2, end2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        tvProtocol.setText(styledStr);
        tvProtocol.setMovementMethod(LinkMovementMethod.getInstance());
        tvProtocol.setHighlightColor(Color.TRANSPARENT);
    }

    private PrivacyDialog.LinkSpan createLink(String url) {
        return new PrivacyDialog.LinkSpan() {
            @Override
            public void onClick(@NonNull View view) {
                PrivacyDialog.openWebPage(PrivacyPolicyActivity.this, url);
            }
        };
    }

    /**
     * The notification state may have changed in the system settings.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ((TextView) findViewById(R.id.tv_push_state)).setText(PushUtils.isNotificationEnabled(this)
                ? R.string.privacy_push_on : R.string.privacy_push_off);
    }

    public void onClick(View view) {
        if (view.getId() == R.id.ll_push_msg) {
            PushUtils.openNotificationSettings(this);
        } else if (view.getId() == R.id.ll_remove_account) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.privacy_remove_account)
                    .setMessage(R.string.privacy_remove_account_hint)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
    }
}
