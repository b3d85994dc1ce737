/*
 * Connects a ToolbarActivity to its layout. It finds the toolbar, title and state views as
 * optional, requires the back view and routes its clicks to back(), and undoes all of this in
 * unbind.
 */
package com.pelnonor.uploadstaff2.ui.base;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelnonor.pandalibrary2.ui.widget.PrimaryRelativeLayout;
import com.pelnonor.uploadstaff2.R;

public class ToolbarActivity_ViewBinding implements Unbinder {
  private ToolbarActivity target;

  private View backView;

  @UiThread
  public ToolbarActivity_ViewBinding(ToolbarActivity target, View source) {
    this.target = target;

    // Optional lookups return null when the layout lacks the id instead of failing, which is why
    // ToolbarActivity null-checks these fields.
    target.toolbar = Utils.findOptionalViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.titleView = Utils.findOptionalViewAsType(source, R.id.tv_toolbar_title, "field 'titleView'", TextView.class);
    target.pRelativeLayout = Utils.findOptionalViewAsType(source, R.id.id_primary_relative_layout, "field 'pRelativeLayout'", PrimaryRelativeLayout.class);
    // Required lookup: a layout without iv_back fails at bind time.
    backView = Utils.findRequiredView(source, R.id.iv_back, "method 'back'");
    backView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ToolbarActivity target = this.target;
    // Clearing target first makes a second unbind call throw here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.titleView = null;
    target.pRelativeLayout = null;

    backView.setOnClickListener(null);
    backView = null;
  }
}
