/*
 * Binds VideoSelectorDialog: clicks on the id_dialog_all and id_dialog_only_tea views call
 * selectAll and selectTeaOnly, and two TextView arrays are filled from four views. In both arrays,
 * index 0 comes from the all option and index 1 from the only_tea option, so one index picks the
 * matching mSelectVideoTV and mSelectVideoDescTV entries. unbind nulls the arrays, detaches both
 * click listeners, and throws if called again.
 */
package com.pelnonor.pandalibrary2.ui.widget.dialog;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelnonor.pandalibrary.R;

public class VideoSelectorDialog_ViewBinding implements Unbinder {
  private VideoSelectorDialog target;

  private View selectAllView;

  private View selectTeaOnlyView;

  @UiThread
  public VideoSelectorDialog_ViewBinding(VideoSelectorDialog target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public VideoSelectorDialog_ViewBinding(final VideoSelectorDialog target, View source) {
    this.target = target;

    View view;
    // The click view is kept in a field because unbind needs it to remove the listener; the
    // description string names the method in the error thrown when the view is missing.
    view = Utils.findRequiredView(source, R.id.id_dialog_all, "method 'selectAll'");
    selectAllView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.selectAll();
      }
    });
    view = Utils.findRequiredView(source, R.id.id_dialog_only_tea, "method 'selectTeaOnly'");
    selectTeaOnlyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.selectTeaOnly();
      }
    });
    // Each required lookup throws rather than return null, so the null filtering leaves both
    // two-element arrays whole.
    target.mSelectVideoTV = Utils.arrayFilteringNull(new TextView[] {
      Utils.findRequiredViewAsType(source, R.id.id_dialog_all_tv, "field 'mSelectVideoTV'", TextView.class), 
      Utils.findRequiredViewAsType(source, R.id.id_dialog_only_tea_tv, "field 'mSelectVideoTV'", TextView.class)});
    target.mSelectVideoDescTV = Utils.arrayFilteringNull(new TextView[] {
      Utils.findRequiredViewAsType(source, R.id.id_dialog_all_desc_tv, "field 'mSelectVideoDescTV'", TextView.class), 
      Utils.findRequiredViewAsType(source, R.id.id_dialog_only_tea_desc_tv, "field 'mSelectVideoDescTV'", TextView.class)});
  }

  @Override
  @CallSuper
  public void unbind() {
    VideoSelectorDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSelectVideoTV = null;
    target.mSelectVideoDescTV = null;

    selectAllView.setOnClickListener(null);
    selectAllView = null;
    selectTeaOnlyView.setOnClickListener(null);
    selectTeaOnlyView = null;
  }
}
