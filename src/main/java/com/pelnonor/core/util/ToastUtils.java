/*
 * Shows app-wide toast messages through static methods, using the application context from
 * BaseApplication. Three shared Toast fields hold the last toast of each kind so that a new one
 * can cancel it. toast serves showInfo, showSuccess and showError; locationToast serves the short
 * and long variants; imageToast is a single custom-view toast reused for the image variants. After
 * setIsShowImgToast(true), most text methods reroute to the image toast, with a matching icon and
 * a 100 ms vibration. Toasts must be created on a thread with a Looper, normally the main thread.
 */
package com.pelnonor.core.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.StringRes;

import com.pelnonor.core.R;
import com.pelnonor.core.base.BaseApplication;

public class ToastUtils {
    /**
     * Obtained together with imageToast on the first image toast and kept for all later calls.
     */
    private static Vibrator vibrator;
    /**
     * Created once and reused; only its view changes from call to call.
     */
    private static Toast imageToast;
    private static Toast toast;
    /**
     * Shared by makeToast and makeToastWithGravity, so a short or long toast cancels the previous
     * one of either kind.
     */
    private static Toast locationToast;
    /**
     * Static for the whole process and false until enabled, so image toasts are opt-in.
     */
    private static boolean showImgToast;

    //开启图片toast
    public static void setIsShowImgToast(boolean enable) {
        showImgToast = enable;
    }

    /**
     *
     * <b>功能描述：</b>提示框提示信息<br>
     */
    public static void showInfo(CharSequence paramCharSequence) {
        if (showImgToast) {
            // With image toasts on, the text is converted to a plain String, so any styling is dropped.
            showWarningWithImg(asString(paramCharSequence));
            return;
        }
        // Cancels only the previous toast from showInfo, showSuccess or showError; locationToast
        // and imageToast stay visible.
        cancelToast();
        toast = Toast.makeText(getAppContext(), paramCharSequence,
                Toast.LENGTH_LONG);
        toast.setText(paramCharSequence);
        toast.show();
    }

    private static Context getAppContext() {
        return BaseApplication.getContext();
    }

    private static String asString(CharSequence s) {
        return s == null ? null : s.toString();
    }

    /**
     * Resolves the resource with getText, which keeps any styling, then follows the same routing
     * as the CharSequence overload.
     */
    public static void showInfo(@StringRes int msgId) {
        CharSequence text = getText2(msgId);
        showInfo(text);
    }

    public static void showSuccess(CharSequence paramCharSequence) {
        if (showImgToast) {
            showSuccessWithImg(asString(paramCharSequence));
            return;
        }
        cancelToast();
        toast = Toast.makeText(getAppContext(), paramCharSequence,
                Toast.LENGTH_LONG);
        toast.setText(paramCharSequence);
        // Success messages are centred, while info and error messages keep the default position.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static void showSuccess(@StringRes int msgId) {
        CharSequence text = getText2(msgId);
        showSuccess(text);
    }

    public static void showError(CharSequence paramCharSequence) {
        if (showImgToast) {
            showErrorWithImg(asString(paramCharSequence));
            return;
        }
        cancelToast();
        toast = Toast.makeText(getAppContext(), paramCharSequence,
                Toast.LENGTH_LONG);
        toast.setText(paramCharSequence);
        toast.show();
    }

    public static void showError(@StringRes int msgId) {
        CharSequence text = getText2(msgId);
        showError(text);
    }

    private static CharSequence getText2(@StringRes int msgId) {
        return BaseApplication.getContext().getResources().getText(msgId);
    }

    private static void cancelToast() {
        if (toast != null) {
            toast.cancel();
        }
    }

    // 取消上一个后重新生成toast
    private static Toast makeToast(CharSequence s, int length) {
        // Cancelling first keeps rapid calls from queuing up a backlog of toasts.
        if (locationToast != null) {
            locationToast.cancel();
        }
        locationToast = Toast.makeText(BaseApplication.getContext(), s, length);
        locationToast.setText(s);
        // length is a raw int: 0 is Toast.LENGTH_SHORT and 1 is Toast.LENGTH_LONG.
        locationToast.setDuration(length);
        return locationToast;
    }

    // 自定义位置显示toast
    private static Toast makeToastWithGravity(CharSequence s, int length,
                                              int gravity) {
        if (locationToast != null) {
            locationToast.cancel();
        }
        locationToast = Toast.makeText(BaseApplication.getContext(), s, length);
        locationToast.setText(s);
        locationToast.setDuration(length);
        // The offsets are zero, so gravity alone sets the position, e.g. Gravity.TOP.
        locationToast.setGravity(gravity, 0, 0);
        return locationToast;
    }

    /**
     * 短时间显示
     */
    public static void showShort(CharSequence msg) {
        if (showImgToast) {
            showWarningWithImg(asString(msg));
            return;
        }
        makeToast(msg, 0).show();
    }

    /**
     * 短时间显示在指定位置
     */
    public static void showShortWithLocation(CharSequence msg, int location) {
        // Ignores showImgToast, so it always shows a plain text toast, even when image toasts are
        // on.
        makeToastWithGravity(msg, 0, location).show();
    }

    // 短时间显示在指定位置
    public static void showShortWithLocation(int id, int location) {
        CharSequence msg = BaseApplication.getContext().getResources()
                .getText(id);
        makeToastWithGravity(msg, 0, location).show();

    }

    public static void showShort(int id) {
        if (showImgToast) {
            // Uses the resource-id overload, which resolves the text with getString, so any
            // styling is dropped.
            showWarningWithImg(id);
            return;
        }
        CharSequence msg = BaseApplication.getContext().getResources()
                .getText(id);
        makeToast(msg, 0).show();
    }

    /**
     * 长时间显示
     */
    public static void showLong(CharSequence msg) {
        if (showImgToast) {
            showWarningWithImg(asString(msg));
            return;
        }
        makeToast(msg, 1).show();
    }

    public static void showLongWithLocation(CharSequence msg, int location) {
        if (showImgToast) {
            showWarningWithImg(asString(msg));
            return;
        }
        makeToastWithGravity(msg, 1, location).show();
    }

    /**
     * Unlike showLong(CharSequence), this method and the int-id location variants never check
     * showImgToast.
     */
    public static void showLong(int id) {
        CharSequence msg = BaseApplication.getContext().getResources()
                .getText(id);
        makeToast(msg, 1).show();
    }

    // 长时间显示在指定位置
    public static void showLongWithLocation(int id, int location) {
        CharSequence msg = BaseApplication.getContext().getResources()
                .getText(id);
        makeToastWithGravity(msg, 1, location).show();
    }

    /**
     * 显示一个成功的提示框--带图带文字
     *
     * @param id 提示文案id
     */
    public static void showSuccessWithImg(int id) {
        showToastWithImg(BaseApplication.getContext().getResources()
                .getString(id), R.drawable.toast_success);
    }

    /**
     * 显示一个错误的提示框--带图带文字
     *
     * @param id 提示文案id
     */
    public static void showErrorWithImg(int id) {
        showToastWithImg(BaseApplication.getContext().getResources()
                .getString(id), R.drawable.toast_error);
    }

    /**
     * 显示一个警告的提示框--带图带文字
     *
     * @param id 提示文案id
     */
    public static void showWarningWithImg(int id) {
        showToastWithImg(BaseApplication.getContext().getResources()
                .getString(id), R.drawable.toast_warning);
    }

    /**
     * 显示一个成功的提示框--带图带文字
     *
     * @param errorMessage 提示文案
     */
    public static void showSuccessWithImg(String errorMessage) {
        showToastWithImg(errorMessage, R.drawable.toast_success);
    }

    /**
     * 显示一个错误的提示框--带图带文字
     *
     * @param errorMessage 错误描述
     */
    public static void showErrorWithImg(String errorMessage) {
        showToastWithImg(errorMessage, R.drawable.toast_error);
    }

    /**
     * 显示一个警告的提示框--带图带文字
     *
     * @param errorMessage 提示文案
     */
    public static void showWarningWithImg(String errorMessage) {
        showToastWithImg(errorMessage, R.drawable.toast_warning);
    }

    /**
     * 显示一个带图的提示，并振动100毫秒
     *
     * @param errorMessage 提示文案
     * @param dirId        图片资源
     */
    @SuppressLint("MissingPermission")
    public static void showToastWithImg(String errorMessage, int dirId) {

            // The toast and the vibrator are created together, so vibrator is non-null whenever
            // imageToast is.
            if (imageToast == null) {
                imageToast = new Toast(BaseApplication.getContext());
                vibrator = (Vibrator) BaseApplication.getContext().getSystemService(Context.VIBRATOR_SERVICE);
            }
            // A fresh layout is inflated on every call and replaces the toast's view, so the
            // reused toast shows only the latest text and icon.
            View view = LayoutInflater.from(BaseApplication.getContext()).
                    inflate(R.layout.toast_custom, null);
            TextView textView = (TextView) view.
                    findViewById(R.id.toast_custom_tv);
            // Null or empty messages become an empty string, so setText never receives null.
            if (TextUtils.isEmpty(errorMessage)) {
                errorMessage = "";
            }
            textView.setText(errorMessage);

            ImageView iv = (ImageView) view.findViewById(R.id.toast_custom_iv);
            // A resource id of zero or below hides the icon instead of loading it.
            if (dirId > 0) {
                iv.setVisibility(View.VISIBLE);
                iv.setImageResource(dirId);
            } else {
                iv.setVisibility(View.GONE);
            }
            imageToast.setView(view);
            imageToast.show();
            // Vibrates on every image toast. vibrate needs the VIBRATE permission, and the lint
            // check for it is suppressed on this method.
            vibrator.vibrate(100L);
    }
}
