/*
 * Binds a RecommendPracticeView to its layout. Each of the four grids is looked up by id into its
 * own field, and again into the gridLayouts array in progress, method, play, finger order. unbind
 * nulls all five fields and throws if called twice. No listeners are registered here, so none need
 * removing.
 */
package com.pelnonor.pandateacher.classrecord.widget;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.gridlayout.widget.GridLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelnonor.pandateacher.R;

public class RecommendPracticeView_ViewBinding implements Unbinder {
  private RecommendPracticeView target;

  @UiThread
  public RecommendPracticeView_ViewBinding(RecommendPracticeView target, View source) {
    this.target = target;

    target.glProgress = Utils.findRequiredViewAsType(source, R.id.gl_progress, "field 'glProgress'", GridLayout.class);
    target.glMethod = Utils.findRequiredViewAsType(source, R.id.gl_method, "field 'glMethod'", GridLayout.class);
    target.glPlay = Utils.findRequiredViewAsType(source, R.id.gl_play, "field 'glPlay'", GridLayout.class);
    target.glFinger = Utils.findRequiredViewAsType(source, R.id.gl_finger, "field 'glFinger'", GridLayout.class);
    // Each array element comes from its own lookup whose description names 'gridLayouts', so a
    // missing grid is reported against the array as well as against its single field.
    target.gridLayouts = Utils.a(new GridLayout[] {
      Utils.findRequiredViewAsType(source, R.id.gl_progress, "field 'gridLayouts'", GridLayout.class), 
      Utils.findRequiredViewAsType(source, R.id.gl_method, "field 'gridLayouts'", GridLayout.class), 
      Utils.findRequiredViewAsType(source, R.id.gl_play, "field 'gridLayouts'", GridLayout.class), 
      Utils.findRequiredViewAsType(source, R.id.gl_finger, "field 'gridLayouts'", GridLayout.class)
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RecommendPracticeView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.glProgress = null;
    target.glMethod = null;
    target.glPlay = null;
    target.glFinger = null;
    target.gridLayouts = null;
  }
}
