/*
 * Builds two-button dialogs, choosing between a PandaDialog and a stock AlertDialog from
 * AlertDialog.Builder according to a static style flag. create2 takes the button labels as string
 * resource ids and create3 takes them as plain strings; otherwise the two follow the same path.
 * The flag is shared process-wide and is read at each call, so setUsePandaStyle affects only
 * dialogs created after it. Both methods return the AlertDialog type, so callers handle either
 * style the same way.
 */
package com.pelnonor.pandalibrary2.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import androidx.annotation.StringRes;

import com.pelnonor.pandalibrary2.ui.widget.dialog.PandaDialog;

/**
 * des 弹框工厂
 */

public class DialogFactory {
    
    /**
     * Defaults to false, so stock AlertDialogs are built until the flag is switched on.
     */
    private static boolean usePandaStyle = false;
    
    public static void setUsePandaStyle(boolean usePandaStyle) {
        DialogFactory.usePandaStyle = usePandaStyle;
    }
    
    public static AlertDialog create2(Context context,
                                      String title,
                                      String msg,
                                      @StringRes int positiveBtnTextId,
                                      DialogInterface.OnClickListener positiveBtnClickListener,
                                      @StringRes int negativeBtnTextId,
                                      DialogInterface.OnClickListener negativeBtnClickListener) {
        // Title, message, labels and listeners are passed through unchanged on both paths.
        if (usePandaStyle) {
            PandaDialog pandaDialog = new PandaDialog(context);
            pandaDialog.setDialogTitle(title).setDialogMessage(msg)
                .setDialogPositiveButton(positiveBtnTextId, positiveBtnClickListener)
                .setDialogNegativeButton(negativeBtnTextId, negativeBtnClickListener);
            return pandaDialog;
        } else {
            // Builder.create builds the dialog without showing it, so the caller must call show.
            return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(positiveBtnTextId, positiveBtnClickListener)
                .setNegativeButton(negativeBtnTextId, negativeBtnClickListener).create();
        }
    }
    
    public static AlertDialog create3(Context context,
                                      String title,
                                      String msg,
                                      String positiveBtnText,
                                      DialogInterface.OnClickListener positiveBtnClickListener,
                                      String negativeBtnText,
                                      DialogInterface.OnClickListener negativeBtnClickListener) {
        // Same branching as create2, with literal button text instead of resource ids.
        if (usePandaStyle) {
            PandaDialog pandaDialog = new PandaDialog(context);
            pandaDialog.setDialogTitle(title).setDialogMessage(msg)
                .setDialogPositiveButton(positiveBtnText, positiveBtnClickListener)
                .setDialogNegativeButton(negativeBtnText, negativeBtnClickListener);
            return pandaDialog;
        } else {
            return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(positiveBtnText, positiveBtnClickListener)
                .setNegativeButton(negativeBtnText, negativeBtnClickListener).create();
        }
    }
}
