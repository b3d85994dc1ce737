/*
 * Shows a teacher's detail page inside the base WebViewActivity. The URL is built from the Vue
 * base URL, a fixed path and the teacher id passed to start. The page calls back through
 * custom-scheme URLs, which handleCustomScheme turns into opening the profile editor, closing this
 * screen or showing the error state. Any activity result returning OK reloads the page.
 */
package com.pelnonor.pandateacher.mine.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.orhanobut.logger.Logger;
import com.pelnonor.core.mvp.BasePresenter;
import com.pelnonor.pandalibrary.webview.WebViewActivity;
import com.pelnonor.pandateacher.R;

public class TeacherDetailActivity extends WebViewActivity {


    private String teacherId;


    public static void start(Context context, String teacherId) {
        Intent starter = new Intent(context, TeacherDetailActivity.class);
        starter.putExtra("teacher_id", teacherId);
        context.startActivity(starter);
    }

    @Override
    public void initView() {
        // teacherId must be set before getUrl runs. Reading it before super.initView keeps that
        // order if the page is built during that call.
        teacherId = getIntent().getStringExtra("teacher_id");
        super.initView();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            reloadPage();
        }
    }

    @Override
    protected String getUrl() {
        // For example, a base of "B/" and id "42" give "B/teacherDetail/teacher/42". No slash is
        // added between the base and the path, and a null id puts the text "null" into the URL.
        String url = String.format("%s%s%s", getVueUrl(), "teacherDetail/teacher/", teacherId);
        Logger.t(tag).d("getWebUrl->%s", url);
        return url;
    }

    @Override
    protected boolean handleCustomScheme(String url) {
        // Returns true for the three handled prefixes (editTeacherPersonalInfo, closeViewRequest,
        // errorNotify) and false for empty or any other URLs.
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        if (url.startsWith("panda://editTeacherPersonalInfo")) {
            TeacherEditingActivity.start(this);
            return true;
        } else if (url.startsWith("panda://closeViewRequest")) {
            finish();
            return true;
        } else if (url.startsWith("panda://errorNotify")) {
            showErrorState();
            return true;
        }
        return false;
    }

    @Override
    protected BasePresenter createPresenter() {
        // No presenter: this screen only hosts the web page.
        return null;
    }

    @Override
    protected int getStatusBarColorRes() {
        return R.color.white;
    }

    @Override
    protected boolean isActionBarEnabled() {
        return true;
    }
}
