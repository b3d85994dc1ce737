/*
 * Binds the three views that TimetableFragment uses from the inflated layout under source, and
 * clears them again in unbind. The constructor must run on the UI thread after inflation, and
 * unbind may run only once, because a second call throws.
 */
package com.pelnonor.pandateacher.timetable.ui;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelnonor.pandalibrary.base.widget.PandaDataListSwipeRefreshLayout;
import com.pelnonor.pandalibrary2.ui.widget.PrimaryRelativeLayout;
import com.pelnonor.pandateacher.R;

public class TimetableFragment_ViewBinding implements Unbinder {
  private TimetableFragment target;

  @UiThread
  public TimetableFragment_ViewBinding(TimetableFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is missing or the view is not of the given class,
    // so the fragment's fields are never left null after binding.
    target.rlvClassList = Utils.findRequiredViewAsType(source, R.id.rlv_class_list, "field 'rlvClassList'", RecyclerView.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRereshLayout, "field 'swipeRefreshLayout'", PandaDataListSwipeRefreshLayout.class);
    target.primaryRelativeLayout = Utils.findRequiredViewAsType(source, R.id.id_primary_relative_layout, "field 'primaryRelativeLayout'", PrimaryRelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TimetableFragment target = this.target;
    // Nulling the target before clearing the fields makes any repeated unbind fail with this
    // exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rlvClassList = null;
    target.swipeRefreshLayout = null;
    target.primaryRelativeLayout = null;
  }
}
