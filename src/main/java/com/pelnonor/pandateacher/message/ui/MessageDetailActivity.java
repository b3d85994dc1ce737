/*
 * Shows one message, whose id comes in the "msg_id" extra. initView finds the views, hides the
 * buttons and wires refuse and accept to the presenter, then asks it to load. The presenter fills
 * the page through the view callbacks: title, content rows and optional buttons. It hides the
 * buttons again for an unknown state and shows loading and toasts.
 */
package com.pelnonor.pandateacher.message.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnonor.core.mvp.BasePresenter;
import com.pelnonor.pandalibrary.base.BaseActivity;
import com.pelnonor.pandateacher.R;
import com.pelnonor.pandateacher.message.contract.MessageDetailContract;
import com.pelnonor.pandateacher.message.model.MsgDetail;
import com.pelnonor.pandateacher.message.presenter.MessageDetailPresenter;

/**
 * @desc 消息详情：标题和内容（标签 + 值），邀请类消息带拒绝/接受按钮
 */
public class MessageDetailActivity extends BaseActivity implements MessageDetailContract.MessageDetailView {

    /**
     * One instance, returned by createPresenter, so the base class and the click handlers use the
     * same presenter.
     */
    private MessageDetailPresenter presenter = new MessageDetailPresenter<>();
    private TextView tvTitle;
    private LinearLayout llContent;
    private View llButtons;
    private TextView tvRefuse;
    private TextView tvAccept;

    public static void start(Context context, String msgId) {
        Intent intent = new Intent(context, MessageDetailActivity.class);
        intent.putExtra("msg_id", msgId);
        // Starting an activity from a non-Activity context, such as the application, needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_message_detail;
    }

    @Override
    protected BasePresenter createPresenter() {
        return presenter;
    }

    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.tv_navigation_text)).setText(R.string.msg_center_detail_title);
        tvTitle = findViewById(R.id.tv_msg_title);
        llContent = findViewById(R.id.ll_msg_content);
        llButtons = findViewById(R.id.ll_msg_buttons);
        tvRefuse = findViewById(R.id.tv_refuse);
        tvAccept = findViewById(R.id.tv_accept);
        // Hidden until the presenter calls showButtons, so plain messages show none.
        llButtons.setVisibility(View.GONE);
        tvRefuse.setOnClickListener(v -> presenter.refuse());
        tvAccept.setOnClickListener(v -> presenter.accept());

        presenter.loadDetail(getIntent().getStringExtra("msg_id"));
    }

    @Override
    public void showDetail(MsgDetail detail) {
        // Cleared first, so a second load does not stack old rows.
        llContent.removeAllViews();
        // Null content leaves the list empty.
        if (detail.getContent() == null) {
            return;
        }
        for (MsgDetail.MsgDetailOption option : detail.getContent()) {
            // Inflated with the list as parent, but not attached, so the row gets the list's
            // layout params before addView.
            View row = LayoutInflater.from(this).inflate(R.layout.item_message_detail_option, llContent, false);
            ((TextView) row.findViewById(R.id.tv_label)).setText(option.getLabel());
            ((TextView) row.findViewById(R.id.tv_value)).setText(option.getValue());
            llContent.addView(row);
        }
    }

    /**
     * text1 是拒绝，text2 是接受（或释放时间）
     */
    @Override
    public void showButtons(String text1, String text2) {
        tvRefuse.setText(text1);
        tvAccept.setText(text2);
        llButtons.setVisibility(View.VISIBLE);
    }

    @Override
    public void showTitle(String title) {
        tvTitle.setText(title);
    }

    @Override
    public void showUnknownState() {
        // Hides only the buttons; title and content stay as shown.
        llButtons.setVisibility(View.GONE);
    }

    @Override
    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showLoading() {
        showLoadingDialog();
    }

    @Override
    public void hideLoading() {
        dismissLoadingDialog();
    }
}
