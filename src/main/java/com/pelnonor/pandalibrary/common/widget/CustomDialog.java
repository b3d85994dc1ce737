/*
 * Builds two dialogs around FlavorUrl. chooseFlavor lists the flavor names, switches to the picked
 * one and then notifies a listener. customDialog shows a text field whose submit is accepted only
 * when the text begins with "http". Both build a fresh AlertDialog on each call and report every
 * click to the analytics tracker.
 */
package com.pelnonor.pandalibrary.common.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.pelnonor.core.util.ToastUtils;
import com.pelnonor.pandalibrary.R;
import com.pelnonor.pandalibrary.base.flavor.FlavorUrl;

public class CustomDialog {

    /**
     * Called after FlavorUrl.setFlavor has already switched the flavor, so the receiver sees the
     * new value.
     */
    public interface OnChangeClickListener {
        void changeFlavor();
    }

    public interface OnSubmitClickListener {
        void editText();
    }

    /**
     * 用来测试 切换 host 信息的 dialog
     */
    public static void chooseFlavor(Activity activity, OnChangeClickListener changeClickListener, OnSubmitClickListener submitClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("请选择");
        // The click lambda captures this array and indexes it by the tapped row.
        final String[] flavorName = FlavorUrl.getFlavorNames();
        builder.setItems(flavorName, (dialog, which) -> {
            // which is a row index; the bounds check keeps an out-of-range value away from the
            // array, and the tracker still records the click either way.
            if (which >= 0 && which < flavorName.length) {
                FlavorUrl.setFlavor(flavorName[which]);
                if (changeClickListener != null) {
                    changeClickListener.changeFlavor();
                }
            }
            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
        });
        builder.create().show();
    }

    private static void customDialog(Activity activity, OnSubmitClickListener submitClickListener) {

        final AlertDialog dialog = new AlertDialog.Builder(activity).create();
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_edittext, null);
        final EditText edtNewComment = (EditText) view.findViewById(R.id.edt_comment);
        Button btSubmit = (Button) view.findViewById(R.id.buttonSubmit);
        Button btCancel = (Button) view.findViewById(R.id.buttonCancel);

        btCancel.setOnClickListener((View v) -> {
            dialog.dismiss();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        btSubmit.setOnClickListener((View v) -> {
            if (edtNewComment.getText().toString().startsWith("http")) {
                if (submitClickListener != null) {
                    submitClickListener.editText();
                    dialog.dismiss();
                }
            } else {
                ToastUtils.showError("请输入完整的 host！！！");
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        dialog.setView(view);
        dialog.show();
    }
}
