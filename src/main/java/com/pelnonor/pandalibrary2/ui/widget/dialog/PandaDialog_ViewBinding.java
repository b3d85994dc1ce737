/*
 * Assigns PandaDialog's nine view fields from views found by id in a source view, and unbind sets
 * them all back to null. It attaches no click listeners, because PandaDialog sets those itself on
 * each show. A lookup for a missing or wrongly typed view throws, and the message carries the
 * quoted field name. unbind can run only once per binding: it drops the target first and throws on
 * any later call.
 */
package com.pelnonor.pandalibrary2.ui.widget.dialog;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelnonor.pandalibrary.R;

public class PandaDialog_ViewBinding implements Unbinder {
  private PandaDialog target;

  @UiThread
  public PandaDialog_ViewBinding(PandaDialog target) {
    // ButterKnife.bind(this, view) in onCreate uses the two-argument form; this one searches the
    // whole decor view instead, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PandaDialog_ViewBinding(PandaDialog target, View source) {
    this.target = target;

    target.tvDialogTitle = Utils.findRequiredViewAsType(source, R.id.tv_dialog_title, "field 'tvDialogTitle'", TextView.class);
    target.tvDialogMessage = Utils.findRequiredViewAsType(source, R.id.tv_dialog_message, "field 'tvDialogMessage'", TextView.class);
    target.tvCancel = Utils.findRequiredViewAsType(source, R.id.tv_cancel, "field 'tvCancel'", TextView.class);
    target.tvConfirm = Utils.findRequiredViewAsType(source, R.id.tv_confirm, "field 'tvConfirm'", TextView.class);
    target.llWithNegative = Utils.findRequiredViewAsType(source, R.id.ll_with_negative, "field 'llWithNegative'", LinearLayout.class);
    target.tvPositive = Utils.findRequiredViewAsType(source, R.id.tv_positive, "field 'tvPositive'", TextView.class);
    target.tvNeutral = Utils.findRequiredViewAsType(source, R.id.tv_neutral, "field 'tvNeutral'", TextView.class);
    target.tvNegative = Utils.findRequiredViewAsType(source, R.id.tv_negative, "field 'tvNegative'", TextView.class);
    target.llWithNeutral = Utils.findRequiredViewAsType(source, R.id.ll_with_neutral, "field 'llWithNeutral'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PandaDialog target = this.target;
    // Thrown when unbind has already run, since the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvDialogTitle = null;
    target.tvDialogMessage = null;
    target.tvCancel = null;
    target.tvConfirm = null;
    target.llWithNegative = null;
    target.tvPositive = null;
    target.tvNeutral = null;
    target.tvNegative = null;
    target.llWithNeutral = null;
  }
}
