/*
 * Binds the three TextView fields of a ClassRoomWarningDialog from a root view and clears them
 * again on unbind.
 */
package com.pelnonor.pandateacher.widget;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelnonor.pandateacher.R;

public class ClassRoomWarningDialog_ViewBinding implements Unbinder {
  private ClassRoomWarningDialog target;

  @UiThread
  public ClassRoomWarningDialog_ViewBinding(ClassRoomWarningDialog target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from the layout or the view is not a TextView, and
    // the message names the field.
    target.tvClose = Utils.findRequiredViewAsType(source, R.id.tv_close, "field 'tvClose'", TextView.class);
    target.tvWarningTitle = Utils.findRequiredViewAsType(source, R.id.tv_warning_title, "field 'tvWarningTitle'", TextView.class);
    target.tvWarningContent = Utils.findRequiredViewAsType(source, R.id.tv_warning_content, "field 'tvWarningContent'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ClassRoomWarningDialog target = this.target;
    // A second unbind throws, so the dialog nulls its Unbinder after calling it.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvClose = null;
    target.tvWarningTitle = null;
    target.tvWarningContent = null;
  }
}
