package com.pelnonor.pandateacher.classrecord.ui;

import android.content.Intent;
import android.text.TextUtils;

import com.orhanobut.logger.Logger;
import com.pelnonor.pandalibrary.webview.WebViewActivity;
import com.pelnonor.pandateacher.R;
import com.pelnonor.pandateacher.timetable.model.TeacherSchedulesListModel;

import org.greenrobot.eventbus.EventBus;

public class CourseEvaluateActivity extends WebViewActivity {

    private int scheduleId = 0;
    private boolean isCommentMode;

    @Override
    public void initView() {
        Intent intent = getIntent();
        // Extras are read before super.initView, so scheduleId and isCommentMode are set by the
        // time the base activity's setup runs.
        scheduleId = intent.getIntExtra("schedule_id", 0);
        int version = intent.getIntExtra("version", TeacherSchedulesListModel.SchedulesModel.ScheduleBeanVersionEnum.New.getIndexInt());
        boolean hasCommented = intent.getBooleanExtra("have_comment", true);
        // Without extras, have_comment defaults to true and version to New, so comment mode is
        // chosen. Example: have_comment true with a version other than New opens the report page.
        isCommentMode = !hasCommented || version == TeacherSchedulesListModel.SchedulesModel.ScheduleBeanVersionEnum.New.getIndexInt();
        super.initView();
    }

    @Override
    protected String getUrl() {
        String url;
        if (isCommentMode) {
            // Example: with scheduleId 42 the URL is getVueUrl() followed by
            // "teacherComment/index/42".
            url = String.format("%s%s/%d", getVueUrl(), "teacherComment/index", scheduleId);
        } else {
            url = String.format("%s%s/%d", getVueUrl(), "teacherPage/scheduleCommentReport", scheduleId);
        }
        Logger.t(tag).d("getWebUrl->%s", url);
        return url;
    }

    @Override
    protected boolean handleCustomScheme(String url) {
        Logger.t(tag).d("onReceiveWebUrlLoading->%s", url);
        if (TextUtils.isEmpty(url))
            return false;
        if (url.startsWith("panda://closeViewRequest")) {
            // Posting before finish lets ClassRecordFragment reload its list.
            EventBus.getDefault().post("event_refresh_course_list");
            finish();
            return true;
        } else if (url.startsWith("panda://errorNotify")) {
            showErrorState();
            return true;
        } else if (url.startsWith("panda://recordVoice?tuneList=")) {
            // 29 is the length of the "panda://recordVoice?tuneList=" prefix
            String tuneList = url.substring(29, url.length());
            Intent intent = new Intent();
            intent.setClass(CourseEvaluateActivity.this, EvaluateRecordActivity.class);
            intent.putExtra("pic_list_str", tuneList);
            // The recording screen answers in onActivityResult.
            startActivityForResult(intent, 2000);
            return true;
        } else if (url.startsWith("panda://closeViewRequest")) {
            finish();
            return true;
        }
        return false;
    }


    @Override
    protected boolean isActionBarEnabled() {
        if (isCommentMode) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Example: voice_url "abc" with duration 12 builds pandaRecordVoiceCallback("abc",12); a
        // missing duration gives 0. The call reaches the page only when the result code is 10000.
        if (data == null) return;
        String tuneId = data.getStringExtra("voice_url");
        int duration = data.getIntExtra("audioDuration", 0);
        String toJson = "pandaRecordVoiceCallback(\"" + tuneId + "\"," + duration + ")";
        Logger.t(tag).d("onActivityResult->%s", toJson);
        if (resultCode == 10000) {
            getWebView().evaluateJavascript(toJson, null);
            Logger.t(tag).d("onActivityResultExec->%s", toJson);
        } else {
            Logger.t(tag).d("onActivityResultNotExec->%d-%s", resultCode, toJson);
        }
    }

    @Override
    protected boolean isTitleFixed() {
        if (isCommentMode) {
            return false;
        } else {
            return false;
        }
    }

    @Override
    protected int getStatusBarColorRes() {
        if (isCommentMode) {
            return R.color.color_fe2853;
        } else {
            return R.color.color_fe2853;
        }
    }
}
