/*
 * Shows the splash layout, then decides where the app opens. A launch from a tapped push
 * notification skips the wait and routes at once. A launch that only brings an existing task to
 * the front just closes. Any other launch posts a delayed message whose handler calls
 * navigateNext. navigateNext sends a logged-in user to the push link or the main screen and anyone
 * else to the guide or login, then finishes the splash on both branches.
 */
package com.pelnonor.pandateacher.index.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.tencent.android.tpush.XGPushClickedResult;
import com.pelnonor.core.mvp.BasePresenter;
import com.pelnonor.core.util.PreferenceUtils;
import com.pelnonor.pandalibrary.base.BaseActivity;
import com.pelnonor.pandateacher.PandaTeacherApplication;
import com.pelnonor.pandateacher.R;
import com.pelnonor.pandateacher.index.ui.main.MainActivity;
import com.pelnonor.pandateacher.login.ui.LoginActivity;
import com.pelnonor.pandateacher.push.PushUtils;

import org.json.JSONObject;

/****************************************************************
 *
 * 闪屏
 */
public class SplashActivity extends BaseActivity {

    /**
     * Filled from the launch intent in onCreate and read later by routeAfterSplash; null means the
     * app was not opened from a notification.
     */
    private XGPushClickedResult pushResult;

    /**
     * A callback-based Handler on the main looper, so the delayed MSG_NEXT lands in handleMessage
     * below; onDestroy clears and nulls it.
     */
    private Handler handler = new Handler(this::handleMessage);

    private boolean handleMessage(Message message) {
        switch (message.what) {
            case MSG_NEXT:
                navigateNext();
                break;
            default:
                break;
        }

        // Returning false lets the Handler's own handleMessage run too, and that method is empty
        // for a plain Handler.
        return false;
    }

    private static final int MSG_NEXT = 1000;

    @Override
    protected void initView() {
    }

    /**
     * Swallowing back keeps the user on the splash until the delayed navigation finishes it.
     */
    @Override
    public void onBackPressed() {
        // 不处理返回事件
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 记录通过通知打开的
        pushResult = (XGPushClickedResult) getIntent().getSerializableExtra("tag.tpush.NOTIFIC");
        // Notification launches navigate immediately, without the two-second delay.
        if (pushResult != null) {
            navigateNext();
            return;
        }

        // The system sets this flag when the launch only raised an already running task; finishing
        // here shows the screens already in that task instead of routing again.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) == Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) {
            finish();
            return;
        }

        // 延迟跳转到下一个页面
        handler.sendEmptyMessageDelayed(MSG_NEXT, 2000);
    }

    /**
     * 释放handler
     */
    @Override
    protected void onDestroy() {
        if (handler != null) {
            // Dropping the pending MSG_NEXT stops navigateNext from starting another screen after
            // this one is gone.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        super.onDestroy();
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash;
    }

    /***
     * <p>
     * 跳转到下一个界面
     * </p>
     */
    private void navigateNext() {
        // Counts as logged in only when both the cookie and teacher_id are non-empty. Otherwise
        // any leftover cookie is removed before opening the guide (while "isShowGuide" is unset/true) or login.
        if (isLoggedIn()){
            routeAfterSplash();
        }else {
            PreferenceUtils.removeCookie(SplashActivity.this);  //清除登录 Cookie
            Intent intent = new Intent(Intent.ACTION_MAIN);
            // The preference defaults to true, so a fresh install sees the guide; the guide and
            // the logout path store false.
            intent.setClass(getApplication(), (Boolean) PreferenceUtils.get(this, "isShowGuide", true)
                    ? TeacherGuideActivity.class : LoginActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.stand, R.anim.splash);
        }
        // Runs after both branches, so the splash never stays in the back stack.
        finish();
    }

    private boolean isLoggedIn() {
        return (!TextUtils.isEmpty(PreferenceUtils.getCookie(this)) && !TextUtils.isEmpty((String) PreferenceUtils
                .get(this, "teacher_id", "")));
    }

    private void routeAfterSplash() {
        // pushResult is set only on notification launches, so a normal cold start always lands on
        // the main screen.
        if (pushResult != null){
            openPushUrl(pushResult);
        }else {
            openMainActivity();
        }

    }

    private void openPushUrl(XGPushClickedResult xgPushClickedResult) {
        try {
            // Expects custom content JSON with a "url" string. Malformed JSON or a missing key
            // throws and is logged, and the main screen opens instead.
            JSONObject customContent = new JSONObject(xgPushClickedResult.getCustomContent());
            String pushUrl = customContent.getString("url");
            // An empty url string falls back to the main screen.
            if (!TextUtils.isEmpty(pushUrl)) {
                PushUtils.handlePushLink(PandaTeacherApplication.getContext(), pushUrl);
            } else {
                openMainActivity();
            }
        } catch (Exception e) {
            e.printStackTrace();
            openMainActivity();
        }
    }

    private void openMainActivity() {
        navigateTo(MainActivity.class);
    }

}
