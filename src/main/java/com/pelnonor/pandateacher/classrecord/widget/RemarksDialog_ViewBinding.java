/*
 * Binds the six views of RemarksDialog's layout by id and type into its fields: the title and
 * message, the cancel and confirm text, and the two button rows. On unbind it nulls them all.
 * Binding throws if any id is missing or has the wrong type. Unbind is allowed once, and a second
 * call throws.
 */
package com.pelnonor.pandateacher.classrecord.widget;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelnonor.pandateacher.R;

public class RemarksDialog_ViewBinding implements Unbinder {
    private RemarksDialog target;

    @UiThread
    public RemarksDialog_ViewBinding(RemarksDialog target, View source) {
        this.target = target;

        // The "field '...'" strings appear only in the exception message when a lookup fails.
        target.tvDialogTitle = Utils.findRequiredViewAsType(source, R.id.tv_dialog_title, "field 'tvDialogTitle'", TextView.class);
        target.tvDialogMessage = Utils.findRequiredViewAsType(source, R.id.tv_dialog_message, "field 'tvDialogMessage'", TextView.class);
        target.tvCancel = Utils.findRequiredViewAsType(source, R.id.tv_cancel, "field 'tvCancel'", TextView.class);
        target.tvConfirm = Utils.findRequiredViewAsType(source, R.id.tv_confirm, "field 'tvConfirm'", TextView.class);
        target.llWithNegative = Utils.findRequiredViewAsType(source, R.id.ll_with_negative, "field 'llWithNegative'", LinearLayout.class);
        target.llWithNeutral = Utils.findRequiredViewAsType(source, R.id.ll_with_neutral, "field 'llWithNeutral'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        RemarksDialog target = this.target;
        // this.target is cleared before the fields are nulled, so any later unbind call reaches
        // this check and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvDialogTitle = null;
        target.tvDialogMessage = null;
        target.tvCancel = null;
        target.tvConfirm = null;
        target.llWithNegative = null;
        target.llWithNeutral = null;
    }
}
