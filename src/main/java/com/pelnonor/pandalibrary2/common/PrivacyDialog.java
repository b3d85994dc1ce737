/*
 * Shows a consent dialog until the user confirms it, and opens agreement pages in a WebView
 * dialog. showProtocol checks a stored flag whose key depends on teacher mode. It then inflates a
 * layout, turns the first two 《…》 titles in its text into clickable colored links, and shows a
 * non-cancelable AlertDialog held in a static field. Confirming clears the flag and posts an
 * EventBus string event, while cancelling dismisses the dialog and finishes the activity. A
 * lifecycle callback registered for each dialog dismisses it when its activity is destroyed, and
 * the links call openWebPage, which maps known page addresses to bundled asset files.
 */
package com.pelnonor.pandalibrary2.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.pelnonor.core.util.DensityUtil;
import com.pelnonor.core.util.PreferenceUtils;
import com.pelnonor.pandalibrary.R;

/**
 * des 隐私对话框
 */

public class PrivacyDialog {

    /**
     * Set on each showProtocol call and read when the second link is clicked to choose which
     * privacy page opens.
     */
    private static boolean teacherMode = false;
    /**
     * The consent dialog currently shown, or null after dismissal; showProtocol uses it to avoid
     * showing a second copy.
     */
    private static Dialog dialog;

    public static void showProtocol(@NonNull Activity activity,boolean isTeacher) {
        // The default of true means a key that was never stored shows the dialog; once confirm
        // stores false, later calls return here.
        if (!(Boolean)PreferenceUtils.get(activity, isTeacher ? "key_first_launch_protocol_v3.6.0": "key_first_launch_protocol",true)) {
            return;
        }
        // A call made while a dialog is showing is ignored, even if it asks for the other mode.
        if (dialog!=null&&dialog.isShowing()) {
            return;
        }
        teacherMode = isTeacher;
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_protect_info_guide, null);
        TextView tvContent = view.findViewById(R.id.tv_case_content);
        // Link positions are found in the text that the inflated layout already contains.
        String content = tvContent.getText().toString();
        view.findViewById(R.id.tv_protocol_confirm).setOnClickListener(view2 -> {
            // Writes false under the same key that the check above reads, so the dialog is not
            // shown again in that mode.
            PreferenceUtils.put(activity, isTeacher ? "key_first_launch_protocol_v3.6.0" : "key_first_launch_protocol", false);
            org.greenrobot.eventbus.EventBus.getDefault().post("EVENT_NOTIFY_PROTOCOL_CONFIRMED");
            dismissDialog();
            SensorsDataAutoTrackHelper.trackViewOnClick(view2);
        });
        // Cancel stores nothing, so the dialog appears again on the next showProtocol call.
        view.findViewById(R.id.tv_protocol_cancel).setOnClickListener(view2 -> {
            dismissDialog();
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view2);
        });
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(content);
        LinkSpan linkSpan = new LinkSpan() {
            @Override
            @SensorsDataInstrumented
            public void onClick(@NonNull View widget) {
                openWebPage(activity,"http://www.vendor.example/html/app_user_service_agreement.html");
                SensorsDataAutoTrackHelper.trackViewOnClick(widget);
            }
        };
        // index2 points one past the first 》 so the link covers the closing bracket. For
        // "请阅读《A》和《B》", the first link spans 3 to 6 and the second spans 7 to 10. The text must
        // contain two bracket pairs, or setSpan receives a negative index and throws.
        int index1 = content.indexOf("《");
        int index2 = content.indexOf("》") + 1;
        spannableStringBuilder.setSpan(linkSpan, index1, index2, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#fe2853")), index1, index2, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        LinkSpan linkSpan2 = new LinkSpan() {
            @Override
            @SensorsDataInstrumented
            public void onClick(@NonNull View widget) {
                if (teacherMode) {
                    openWebPage(activity,"http://www.vendor.example/html/app_zhenren_teacher_privacy_policy.html");
                } else {
                    openWebPage(activity,"http://www.vendor.example/html/app_zhenren_privacy_policy.html");
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(widget);
            }
        };
        // Searching from index2 skips the first pair so that the second title is found.
        int index3 = content.indexOf("《", index2);
        int index4 = content.indexOf("》", index3) + 1;
        spannableStringBuilder.setSpan(linkSpan2, index3, index4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#fe2853")), index3, index4, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        // LinkMovementMethod is needed for the TextView to deliver taps to the ClickableSpans.
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight hides the background flash on a pressed link.
        tvContent.setHighlightColor(Color.TRANSPARENT);
        tvContent.setText(spannableStringBuilder);
        // setCancelable(false) stops the back key from closing the dialog, so only the two buttons
        // can close it.
        dialog = new AlertDialog.Builder(activity).setView(view).setCancelable(false).show();
        releaseOnDestroy(activity, dialog);
        dialog.setCanceledOnTouchOutside(false);
        if (dialog.getWindow() != null) {
            WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
            // The width is in pixels: a 1080-pixel-wide screen gives an 880-pixel dialog.
            layoutParams.width = DensityUtil.getScreenWidth(activity) - 200;
            dialog.getWindow().setAttributes(layoutParams);
            // A transparent window background lets the layout's own background show.
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
    }
    
    /**
     * Each call inflates a new WebView and shows a new dialog; an address not listed below leaves
     * the WebView without any page loaded.
     */
    public static void openWebPage(Activity activity, String url) {
        View view = activity.getLayoutInflater().inflate(R.layout.layout_empty_webview, null);
        WebView webView = view.findViewById(R.id.webView_empty);
        webView.setVisibility(View.VISIBLE);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView v, String url) {
            }
        });
        // 协议页面使用本地assets中的文件展示
        if ("http://www.vendor.example/html/app_user_service_agreement.html".equals(url)) {
            // Loads the bundled asset copy instead of fetching the page over the network.
            webView.loadUrl("file:///android_asset/service_agreement.html");
            SensorsDataAutoTrackHelper.loadUrl2(webView, "file:///android_asset/service_agreement.html");
        } else if ("http://www.vendor.example/html/app_zhenren_privacy_policy.html".equals(url)) {
            webView.loadUrl("file:///android_asset/" + "privacy_policy.html");
            SensorsDataAutoTrackHelper.loadUrl2(webView, "file:///android_asset/privacy_policy.html");
        } else if ("http://www.vendor.example/html/app_zhenren_teacher_privacy_policy.html".equals(url)) {
            webView.loadUrl("file:///android_asset/teacher_privacy_policy.html");
            SensorsDataAutoTrackHelper.loadUrl2(webView, "file:///android_asset/teacher_privacy_policy.html");
        }
        AlertDialog alertDialog = new AlertDialog.Builder(activity)
                .setView(view).setPositiveButton("确定", (dialogInterface, i) -> {
                    dialogInterface.dismiss();
                    SensorsDataAutoTrackHelper.trackDialog(dialogInterface, i);
                }).create();
        // Buttons exist only once the dialog is showing, so recoloring waits for the show
        // callback.
        alertDialog.setOnShowListener(dialogInterface -> {
            updateButtonColor(alertDialog, activity, dialogInterface);
        });
        alertDialog.show();
    }
    
    /**
     * Recolors the negative button when the dialog has one and returns when it does not.
     */
    private static void updateButtonColor(AlertDialog alertDialog, Activity activity, DialogInterface dialogInterface) {
        if (alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE) == null) return;
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(activity.getResources().getColor(R.color.colorText));
    }

    /**
     * Clearing the field lets the isShowing check in showProtocol and the identity check in
     * releaseOnDestroy see that no dialog is held.
     */
    private static void dismissDialog(){
        if (dialog != null){
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Registers one callback per shown dialog, and the callback unregisters itself when its
     * activity is destroyed.
     */
    private static void releaseOnDestroy(Activity activity, Dialog shown) {
        activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity a, Bundle b) {}
            @Override
            public void onActivityStarted(Activity a) {}
            @Override
            public void onActivityResumed(Activity a) {}
            @Override
            public void onActivityPaused(Activity a) {}
            @Override
            public void onActivityStopped(Activity a) {}
            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle b) {}
            @Override
            public void onActivityDestroyed(Activity a) {
                // Destroy events from other activities are ignored.
                if (a != activity) return;
                a.getApplication().unregisterActivityLifecycleCallbacks(this);
                // Dismisses only if the static field still holds this dialog, so a newer dialog
                // from a later call is left alone.
                if (dialog == shown) dismissDialog();
            }
        });
    }

    /**
     * Subclasses supply onClick; the drawing uses the paint's link color and removes the underline
     * from the link.
     */
    public static abstract class LinkSpan extends ClickableSpan {
        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            ds.setColor(ds.linkColor);
            ds.setUnderlineText(false);
        }
        
    }
}
