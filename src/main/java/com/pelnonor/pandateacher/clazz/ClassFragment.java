package com.pelnonor.pandateacher.clazz;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.android.material.tabs.TabLayout;
import com.pelnonor.core.mvp.BasePresenter;
import com.pelnonor.core.util.PreferenceUtils;
import com.pelnonor.pandalibrary.base.BaseFragment;
import com.pelnonor.pandateacher.R;
import com.pelnonor.pandateacher.tracking.EventTracker;
import com.pelnonor.pandateacher.classrecord.ui.ClassRecordFragment;
import com.pelnonor.pandateacher.home.model.MsgCount;
import com.pelnonor.pandateacher.index.model.OpenClassRecordEvent;
import com.pelnonor.pandateacher.message.ui.MessageListActivity;
import com.pelnonor.pandateacher.message.viewmodel.MessageViewModel;
import com.pelnonor.pandateacher.timetable.ui.TimetableFragment;
import com.pelnonor.pandateacher.widget.EntranceView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ClassFragment extends BaseFragment {

    @BindView(R.id.mClassFragmentTab)
    TabLayout mClassFragmentTab;
    @BindView(R.id.mClassViewPager)
    ViewPager mClassViewPager;
    @BindView(R.id.entranceView)
    EntranceView entranceView;

    ClassPagerAdapter pagerAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_class;
    }

    @Override
    public BasePresenter createPresenter() {
        return null;
    }

    /**
     * The pager and the unread dot are set up in onViewCreated.
     */
    @Override
    protected void initView() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pagerAdapter = new ClassPagerAdapter(getChildFragmentManager());
        pagerAdapter.addFragment(new TimetableFragment());
        pagerAdapter.addFragment(new ClassRecordFragment());
        pagerAdapter.addTitle("课程");
        pagerAdapter.addTitle("课后单");
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onShowClassRecord(OpenClassRecordEvent event) {
        changeTab(1);
        EventBus.getDefault().removeStickyEvent(event);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mClassViewPager.setAdapter(pagerAdapter);
        mClassFragmentTab.setupWithViewPager(mClassViewPager);
        observeMsgCount();
    }

    @OnClick(R.id.entranceView)
    public void goToMsgCenter() {
        Map<String, Object> trackParams = new HashMap<>();
        trackParams.put("teacher_id", (String) PreferenceUtils.get(getActivity(), "teacher_id", ""));
        EventTracker.track(getString(R.string.event_pa_th_all_message_entry_click), trackParams);
        MessageListActivity.start(getContext());
    }

    // 观察消息数据
    private void observeMsgCount() {
        MessageViewModel.getInstance().getMsgCount().observe(getViewLifecycleOwner(), new Observer() {
            @Override
            public void onChanged(Object o) {
                updateEntranceView((MsgCount) o);
            }

            /**
             * 更新入口的未读消息
             *
             * 当所有消息未读数都为 0 时，未读红点消失，否则显示
             */
            private void updateEntranceView(MsgCount msgCount) {
                boolean showUnreadDot = false; // 显示未读红点

                if (msgCount != null) {
                    List<MsgCount.MsgItem> msgItemList = msgCount.getList();

                    if (msgItemList != null) {
                        for (MsgCount.MsgItem msgItem : msgItemList) {
                            if (Integer.parseInt(msgItem.getNum()) > 0) {
                                showUnreadDot = true;
                                break;
                            }
                        }
                    }
                }

                entranceView.setDotVisible(showUnreadDot);
            }

        });
    }

    public void changeTab(int position) {
        Log.d("ClassFragment", "changeTab: " + position);
        mClassViewPager.setCurrentItem(position);
    }

}
