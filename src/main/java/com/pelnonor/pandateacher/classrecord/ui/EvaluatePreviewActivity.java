/*
 * Shows a web page with the teacher's course report for one schedule. Custom-scheme requests from
 * the page close the screen, return a result to the caller or show an error state.
 */
package com.pelnonor.pandateacher.classrecord.ui;

import android.app.Activity;
import android.content.Intent;

import com.orhanobut.logger.Logger;
import com.pelnonor.pandalibrary.webview.WebViewActivity;

public class EvaluatePreviewActivity extends WebViewActivity {

    /**
     * Starts for result with request code 100; the caller receives result code 101 when the page
     * sends its send request.
     */
    public static void start(Activity activity,int scheduleId){
        Intent intent =new Intent(activity,EvaluatePreviewActivity.class);
        intent.putExtra("schedule_id",scheduleId);
        activity.startActivityForResult(intent,100);
    }


    @Override
    protected String getUrl() {
        // Falls back to 0 when the extra is absent, so the URL still builds but names schedule 0.
        int schedule_id = getIntent().getIntExtra("schedule_id", 0);
        // For schedule 42 this is getVueUrl() followed directly by courseReport/teacher/42. No
        // slash is inserted between the two parts.
        String url = String.format("%s%s/%d", getVueUrl(), "courseReport/teacher",schedule_id);
        Logger.t("WebViewActivity").d("getWebUrl->%s",url);
        return url;
    }

    @Override
    protected boolean isActionBarEnabled() {
        return true;
    }

    @Override
    protected int getStatusBarColorRes() {
        return com.pelnonor.pandateacher.R.color.white;
    }

    @Override
    protected boolean handleCustomScheme(String scheme) {
        // Each branch matches by prefix, so anything appended after the request name still
        // matches.
        if (scheme.startsWith("panda://closeViewRequest")) {
            finish();
            return true;
        }

        if (scheme.startsWith("panda://sendViewRequest")) {
            // The result is set before finish so that the activity which called start() receives
            // it.
            setResult(101);
            finish();
            return true;
        }

        if (scheme.startsWith("panda://errorNotify")) {
            showErrorState();
            return true;
        }

        return false;
    }
}
