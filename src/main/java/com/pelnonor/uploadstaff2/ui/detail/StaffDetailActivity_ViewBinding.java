/*
 * Extends the toolbar binding for StaffDetailActivity. The base constructor binds the shared
 * toolbar views first. Then the pager, indicator, title and the two clickable views are looked up
 * as required, and the clickable ones are wired to correctStaff and selectedStaff. unbind reverses
 * this and calls the base unbind last.
 */
package com.pelnonor.uploadstaff2.ui.detail;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelnonor.uploadstaff2.R;
import com.pelnonor.uploadstaff2.ui.base.ToolbarActivity_ViewBinding;

public class StaffDetailActivity_ViewBinding extends ToolbarActivity_ViewBinding {
  private StaffDetailActivity target;

  private View correctView;
  private View selectedView;

  @UiThread
  public StaffDetailActivity_ViewBinding(StaffDetailActivity target, View source) {
    super(target, source);

    this.target = target;

    target.viewpager = Utils.findRequiredViewAsType(source, R.id.viewpager_staff_picture, "field 'viewpager'", ViewPager.class);
    target.tvIndicator = Utils.findRequiredViewAsType(source, R.id.tv_indicator, "field 'tvIndicator'", TextView.class);
    View view;
    // One view serves as both the tvCorrect field and the correctStaff click target.
    view = Utils.findRequiredView(source, R.id.tv_toolbar_right, "field 'tvCorrect' and method 'correctStaff'");
    target.tvCorrect = Utils.castView(view, R.id.tv_toolbar_right, "field 'tvCorrect'", TextView.class);
    correctView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.correctStaff();
      }
    });
    // The base binding already looked up this id as the optional titleView. Here it is required,
    // so this layout must contain it, and both fields point at the same view.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_toolbar_title, "field 'tvTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_selected_action, "method 'selectedStaff'");
    selectedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectedStaff();
      }
    });
  }

  @Override
  public void unbind() {
    StaffDetailActivity target = this.target;
    // This class keeps its own target, so this check is independent of the one in the base unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewpager = null;
    target.tvIndicator = null;
    target.tvCorrect = null;
    target.tvTitle = null;

    correctView.setOnClickListener(null);
    correctView = null;
    selectedView.setOnClickListener(null);
    selectedView = null;

    super.unbind();
  }
}
