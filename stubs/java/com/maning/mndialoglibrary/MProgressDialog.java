/*
 * Replacement for MNProgressHUD (com.maning.mndialoglibrary, the app's modified copy with
 * setCanShowPanda): MProgressDialog, one app-wide progress dialog (a spinner and a message on a
 * dark rounded panel) shown over an activity and dismissed again. The panda style has no art
 * here: the plain spinner shows whichever style is chosen.
 */
package com.maning.mndialoglibrary;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public final class MProgressDialog {

    private static Dialog dialog;
    private static boolean canShowPanda = true;

    private MProgressDialog() {
    }

    public static void setCanShowPanda(boolean canShow) {
        canShowPanda = canShow;
    }

    public static void showProgress(Context context) {
        showProgress(context, "Loading...");
    }

    public static void showProgress(Context context, String message) {
        dismissProgress();
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setGravity(Gravity.CENTER);
        int pad = (int) (16 * density);
        panel.setPadding(pad, pad, pad, pad);
        panel.setMinimumWidth((int) (100 * density));
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xCC000000);
        background.setCornerRadius(8 * density);
        panel.setBackground(background);
        panel.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setTextColor(Color.WHITE);
        text.setText(message == null ? "" : message);
        text.setPadding(0, (int) (8 * density), 0, 0);
        panel.addView(text);

        Dialog progress = new Dialog(context);
        progress.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progress.setContentView(panel);
        progress.setCanceledOnTouchOutside(false);
        Window window = progress.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog = progress;
        progress.show();
    }

    public static void dismissProgress() {
        Dialog current = dialog;
        dialog = null;
        if (current != null && current.isShowing()) {
            try {
                current.dismiss();
            } catch (IllegalArgumentException e) {
                // its window is already gone with its activity
            }
        }
    }

    public static boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }
}
