/*
 * Attaches TeacherGuideActivity's views and click handling. The constructor finds the pager, skip
 * text and enter button in the source view, stores them in the activity's fields and routes both
 * clicks to onViewClicked. unbind reverses this, clearing the fields and listeners, and may run
 * only once.
 */
package com.pelnonor.pandateacher.index.ui;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelnonor.pandateacher.R;

public class TeacherGuideActivity_ViewBinding implements Unbinder {
  private TeacherGuideActivity target;

  private View viewTvGuideSkip;

  private View viewBtnGuideEnter;

  @UiThread
  public TeacherGuideActivity_ViewBinding(final TeacherGuideActivity target, View source) {
    this.target = target;

    View view;
    // Required lookups throw if the id is missing or the view has the wrong type, naming the field
    // in the message.
    target.vpGuide = Utils.findRequiredViewAsType(source, R.id.vp_guide, "field 'vpGuide'", ViewPager.class);
    view = Utils.findRequiredView(source, R.id.tv_guide_skip, "field 'tvGuideSkip' and method 'onViewClicked'");
    target.tvGuideSkip = Utils.castView(view, R.id.tv_guide_skip, "field 'tvGuideSkip'", TextView.class);
    // Kept so unbind can remove the listener after the activity's fields are nulled.
    viewTvGuideSkip = view;
    // ButterKnife's debouncing listener ignores further clicks until the current one has been
    // handled, on top of the activity's own 1000 ms check.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_guide_enter, "field 'btnGuideEnter' and method 'onViewClicked'");
    target.btnGuideEnter = Utils.castView(view, R.id.btn_guide_enter, "field 'btnGuideEnter'", Button.class);
    viewBtnGuideEnter = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    TeacherGuideActivity target = this.target;
    // A second unbind fails because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.vpGuide = null;
    target.tvGuideSkip = null;
    target.btnGuideEnter = null;

    viewTvGuideSkip.setOnClickListener(null);
    viewTvGuideSkip = null;
    viewBtnGuideEnter.setOnClickListener(null);
    viewBtnGuideEnter = null;
  }
}
