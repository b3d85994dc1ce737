package com.pelnonor.pandateacher.message.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.pelnonor.core.mvp.BasePresenter;
import com.pelnonor.pandalibrary.base.BaseActivity;
import com.pelnonor.pandateacher.R;
import com.pelnonor.pandateacher.home.model.MsgCount;
import com.pelnonor.pandateacher.message.contract.MessageListContract;
import com.pelnonor.pandateacher.message.presenter.MessageListPresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc 消息中心：邀请（msg_type 1）和通知（msg_type 2）两个列表，标签上显示未读数，可全部设为已读
 */
public class MessageListActivity extends BaseActivity implements MessageListContract.MessageListView {

    private static final String[] MSG_TYPES = {"1", "2"};
    private static final int[] MSG_TITLES = {R.string.msg_center_tab_invite, R.string.msg_center_tab_notice};

    private MessageListPresenter presenter = new MessageListPresenter<>();
    private TabLayout tabLayout;

    public static void start(Context context) {
        Intent intent = new Intent(context, MessageListActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_message_list;
    }

    @Override
    protected BasePresenter createPresenter() {
        return presenter;
    }

    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.tv_navigation_text)).setText(R.string.msg_center_title);
        findViewById(R.id.tv_read_all).setOnClickListener(v -> presenter.readAll());

        tabLayout = findViewById(R.id.tab_layout);
        ViewPager viewPager = findViewById(R.id.view_pager);
        List<Fragment> fragments = new ArrayList<>();
        for (String msgType : MSG_TYPES) {
            fragments.add(MessageSingleListFragment.newInstance(msgType));
        }
        MessagePagerAdapter pagerAdapter = new MessagePagerAdapter(getSupportFragmentManager(),
                FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        pagerAdapter.setFragments(fragments);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        showUnreadList(null);

        presenter.observeMsgCount(this);
        presenter.refreshUnreadCount();
    }

    /**
     * 标签文字后面带上该类型的未读数，例如 “邀请(3)”
     */
    @Override
    public void showUnreadList(List<MsgCount.MsgItem> unreadList) {
        for (int i = 0; i < MSG_TYPES.length; i++) {
            String title = getString(MSG_TITLES[i]);
            if (unreadList != null) {
                for (MsgCount.MsgItem item : unreadList) {
                    if (MSG_TYPES[i].equals(item.getMsgType()) && !TextUtils.isEmpty(item.getNum())
                            && Integer.parseInt(item.getNum()) > 0) {
                        title += "(" + item.getNum() + ")";
                    }
                }
            }
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setText(title);
            }
        }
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
