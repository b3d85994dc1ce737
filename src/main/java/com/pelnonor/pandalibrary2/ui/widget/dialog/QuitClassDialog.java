/*
 * Shows a quit-class confirmation through DialogFactory.create3 with no title, the caller's
 * message, and the quit_class_confirm string paired with the caller's listener; outside taps do
 * not dismiss it.
 */
package com.pelnonor.pandalibrary2.ui.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.pelnonor.pandalibrary.R;
import com.pelnonor.pandalibrary2.common.DialogFactory;

public class QuitClassDialog {
    public static void show(Context context, String msg, DialogInterface.OnClickListener listener) {
        AlertDialog alertDialog = DialogFactory.create3(context, null, msg,
                context.getResources().getString(R.string.quit_class_confirm),
                listener,
                null,
                null);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }
}
