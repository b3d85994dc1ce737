/*
 * Home screen holding three bottom tabs in a pager that cannot be swiped. onCreate registers for
 * EventBus and application login callbacks, which onDestroy removes, and starts profile and
 * schedule loads. initView builds the pager and custom tabs, sets up third-party SDKs, reports
 * analytics identity, asks the presenter for config and hands it the launch "from" extra.
 * showConfig and setCurrentTab are the view callbacks for the presenter contract. EventBus events
 * can close the screen or log the user out to login, and back must be pressed twice within two
 * seconds to leave.
 */
package com.pelnonor.pandateacher.index.ui.main;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.google.android.material.tabs.TabLayout;
import com.sobot.chat.ZCSobotApi;
import com.orhanobut.logger.Logger;
import com.pelnonor.core.analytics.Analytics;
import com.pelnonor.core.model.NotLoginEvent;
import com.pelnonor.core.util.NetworkUtil;
import com.pelnonor.core.util.PreferenceUtils;
import com.pelnonor.core.util.ToastUtils;
import com.pelnonor.pandalibrary.base.BaseActivity;
import com.pelnonor.pandalibrary.base.LibBaseApplication;
import com.pelnonor.pandalibrary.base.observer.LoginChangedObserver;
import com.pelnonor.pandalibrary.base.model.ConfigModel;
import com.pelnonor.pandalibrary.base.widget.NonSwipeableViewPager;
import com.pelnonor.pandalibrary.common.event.FinishEvent;
import com.pelnonor.pandalibrary.common.utils.ActivityUtils;
import com.pelnonor.pandalibrary.common.utils.AndroidBug5497Workaround;
import com.pelnonor.pandalibrary.common.utils.VersionDownloadManager;
import com.pelnonor.pandalibrary.common.widget.TopRemindView;
import com.pelnonor.pandalibrary2.common.PrivacyDialog;
import com.pelnonor.pandateacher.AppConfig;
import com.pelnonor.pandateacher.R;
import com.pelnonor.pandateacher.ThirdSdk;
import com.pelnonor.pandateacher.tracking.EventTracker;
import com.pelnonor.pandateacher.holder.IdWrapper;
import com.pelnonor.pandateacher.index.contract.IndexContract;
import com.pelnonor.pandateacher.index.presenter.IndexPresenter;
import com.pelnonor.pandateacher.login.ui.LoginActivity;
import com.pelnonor.pandateacher.message.viewmodel.MessageViewModel;
import com.pelnonor.pandateacher.mine.presenter.MinePresenter;
import com.pelnonor.pandateacher.mine.presenter.TeacherBasicPresenter2;
import com.pelnonor.core.mvp.BasePresenter;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 首页, 承载bottom tabs
 * mvp
 */
public class MainActivity extends BaseActivity implements LoginChangedObserver, IndexContract.View2 {

    private MainPagerAdapter pagerAdapter;

    /**
     * Created with the activity and returned by createPresenter, so the base class and this class
     * share one instance.
     */
    private IndexPresenter presenter = new IndexPresenter();

    @BindView(R.id.tv_device)
    TopRemindView tvDevice;

    @BindView(R.id.bottom_tab)
    TabLayout tabLayout;

    @BindView(R.id.view_pager)
    NonSwipeableViewPager viewPager;


    @Override
    protected BasePresenter createPresenter() {
        return getPresenter();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    /**
     * Starts the screen with a "from" tag that the presenter reads in initView or onNewIntent.
     */
    public static void start(Context context, String from) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("from", from);
        // Starting an activity from an Application context requires FLAG_ACTIVITY_NEW_TASK; an
        // Activity context does not need it.
        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 是否开启 back 事件, 可以控制开关的状态
     */
    private boolean backPressArmed = true;

    @Override
    public void initView() {
        //如果系统版本是Android5.0以下，直接提示不支持
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Shown only below Android 5.0, with the system release string filled into the notice
            // text.
            tvDevice.setText(String.format(getResources().getString(R.string.text_device_remind_title), Build.VERSION
                    .RELEASE));
            tvDevice.setVisibility(View.VISIBLE);
        }

        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // A limit of 3 with three pages keeps every tab's fragment alive while switching.
        viewPager.setOffscreenPageLimit(MainPagerAdapter.titleIds.length);

        // setupWithViewPager creates one tab per adapter page, so setupTabs must come after it to
        // replace those tabs' views.
        tabLayout.setupWithViewPager(viewPager);

        setupTabs();


        loginThirdSdk();

        // Identity uses the stored teacher_id and name; empty strings are sent if they were never
        // stored.
        Analytics.identify((String) PreferenceUtils.get(this, "teacher_id", ""),
                "name", PreferenceUtils.get(this, "name", ""));
        Analytics.sensorDataLogin((String) PreferenceUtils.get(this, "uuid", ""));

        ThirdSdk.reportUserInfo();

        presenter.loadLikeConfig();

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                // Broadcasts the new tab index on EventBus so subscribers can react to the tab
                // shown.
                EventBus.getDefault().post(new IdWrapper(position));
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });


        Intent intent = getIntent();
        // The "from" extra may be null, and it is passed to the presenter as is.
        if (intent != null) {
            String from = intent.getStringExtra("from");
            presenter.onPushMessage(from);
        }

        // Adds a second page listener used only for view tracking.
        trackPageSelection();
    }

    private void loginThirdSdk() {
        System.out.println("Main->loginThirdSdk");
        // Sets up the third-party SDKs only when ThirdSdk reports they are not yet initialized;
        // the customer-service SDK is then bound to the stored uuid.
        if (!ThirdSdk.isInitialized()) {
            System.out.println("Main->loginThirdSdk-need init");
            ThirdSdk.initThirdSdk(getApplicationContext());
        }
        initSobotSdk();
        System.out.println("Main->loginThirdSdk-do sdk login");

        Analytics.sensorDataLogin((String) PreferenceUtils.get(this, "uuid", ""));

        // Requests app config; showConfig is the view callback that takes a ConfigModel.
        presenter.loadConfig();
    }

    private void initSobotSdk() {
        ZCSobotApi.initSobotSDK(this, "YOUR_SOBOT_APP_KEY",
                (String) PreferenceUtils.get(this, "uuid", ""));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        System.out.println("Main->onCreated");
        super.onCreate(savedInstanceState);

        // Paired with unregister in onDestroy; without it the FinishEvent and NotLoginEvent
        // handlers never run.
        EventBus.getDefault().register(this);
        checkNavigationBar();

        ActivityUtils.init(this);

        ((LibBaseApplication) LibBaseApplication.getContext()).registerObserver(this);
        PrivacyDialog.showProtocol(this, true);

        // Singleton presenters start loading the schedule count and teacher profile as soon as the
        // home screen is created.
        MinePresenter.getInstance().fetchScheduleNum();
        TeacherBasicPresenter2.getInstance().loadProfile();
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Runs when an existing instance receives a new launch intent, so push routing also works
        // without recreating the screen.
        if (intent != null) {
            String from = intent.getStringExtra("from");
            presenter.onPushMessage(from);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshed on every return to the foreground, so the message count is reloaded each time
        // the screen shows.
        MessageViewModel.getInstance().refreshMsgCount();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        ((LibBaseApplication) LibBaseApplication.getContext()).removeObserver(this);
    }

    protected IndexPresenter getPresenter() {
        return presenter;
    }

    /**
     * 是否开启 两次返回退出app事件
     *
     */
    @Override
    public void onBackPressed() {
        // The first press shows a hint and disarms; a Timer re-arms after 2000 ms. A press at 0 s
        // shows the toast, a press at 1.5 s finishes, a press at 2.5 s shows the toast again.
        if (backPressArmed) {
            backPressArmed = false;
            ToastUtils.showShort(R.string.main_back_text);

            Logger.t("MainActivity").d((Object) "onBackPressed");

            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    backPressArmed = true;
                }
            }, 2000);
        } else {
            Logger.t("MainActivity").d((Object) "onBackPressed finished");
            finish();
        }
    }

    @Override
    public void showConfig(ConfigModel configModel) {
        String aVer = configModel.getAVer();

        // 没有版本升级
        if (TextUtils.isEmpty(aVer)) {
            return;
        }

        // A forced download passes isPrompt as false; what that changes in the dialog is decided
        // by VersionDownloadManager.
        boolean isPrompt = !configModel.getForceDownload();
        VersionDownloadManager downloadManager = new VersionDownloadManager(this);
        // The title is the new-version string followed directly by the version text, with no
        // separator added.
        downloadManager.show(getString(R.string.find_new_version)+aVer,
                configModel.getUpdateTips(),
                configModel.getAdu(),
                "PandaTeacher.apk",
                isPrompt);
    }

    @Override
    public void setCurrentTab(int index) {
        // Lets the presenter switch tabs from code, since the pager cannot be swiped.
        viewPager.setCurrentItem(index);
    }

    @Subscribe
    public void onEvent(FinishEvent event) {
        Log.e(tag, "onEvent: ");
        finish();
    }

    @Subscribe
    public void onEvent(NotLoginEvent event) {
        // Wipes the stored preferences, restores app info and then goes to login, closing the home
        // screen.
        PreferenceUtils.clear(this);
        AppConfig.initAppInfo(this);
        // After the wipe, isShowGuide would default to true again, so it is written back as false
        // to keep the splash from showing the guide.
        PreferenceUtils.put(this, "isShowGuide", false);
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    @Override
    public void onLoginChanged() {
        Log.e(tag, "LoginChangedObserver get message");
    }

    //解决底部虚拟栏遮挡layout的bug
    private void checkNavigationBar() {
        // The layout workaround is applied only on devices reported as having no navigation bar.
        if (!NetworkUtil.checkDeviceHasNavigationBar(this)) {
            AndroidBug5497Workaround.assistActivity(this);
        }
    }

    private void setupTabs() {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            // Tab views are built from titleIds and iconIds by index, so the tab count must not
            // exceed their three entries.
            tabLayout.getTabAt(i).setCustomView(MainPagerAdapter.createTabView(this, i));
        }

        // The first tab is marked selected by hand so its selector icon shows the active state at
        // start, because the pager begins on page 0.
        tabLayout.getTabAt(0).getCustomView().setSelected(true);
    }


    private void trackPageSelection() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Positions match MainPagerAdapter's fragment order: 0 home, 1 course, 2 mine; any
                // other index sends nothing.
                if (i == 0) {
                    EventTracker.track(R.string.event_key_pa_th_shouye_view);
                } else if (i == 1) {
                    EventTracker.track(R.string.event_key_pa_th_course_view);
                } else if (i == 2) {
                    EventTracker.track(R.string.event_key_pa_th_mine_view);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }
}
