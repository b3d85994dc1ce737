/*
 * Connects CommentDialog's five view fields to views found by id in a source view, and routes
 * clicks on the iv_close view to closeDialog. Each lookup throws if the id is missing or the view
 * has the wrong type, naming the field or method from its description string. unbind reverses this
 * exactly once: it drops the target, nulls the fields and detaches the click listener, and a
 * second call throws.
 */
package com.pelnonor.pandalibrary2.ui.widget.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelnonor.pandalibrary.R;

public class CommentDialog_ViewBinding implements Unbinder {
  private CommentDialog target;

  private View ivCloseView;

  @UiThread
  public CommentDialog_ViewBinding(CommentDialog target) {
    // Uses the dialog window's decor view as the search root, so the content view must already be
    // set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CommentDialog_ViewBinding(final CommentDialog target, View source) {
    this.target = target;

    View view;
    target.rbParent = Utils.findRequiredViewAsType(source, R.id.rb_parent, "field 'rbParent'", RadioButton.class);
    target.rbAdmin = Utils.findRequiredViewAsType(source, R.id.rb_admin, "field 'rbAdmin'", RadioButton.class);
    target.rgComment = Utils.findRequiredViewAsType(source, R.id.rg_comment, "field 'rgComment'", RadioGroup.class);
    target.tvComment = Utils.findRequiredViewAsType(source, R.id.tv_comment, "field 'tvComment'", TextView.class);
    target.ivCommentHint = Utils.findRequiredViewAsType(source, R.id.iv_comment_hint, "field 'ivCommentHint'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.iv_close, "method 'closeDialog'");
    ivCloseView = view;
    // The debouncing listener ignores clicks arriving in quick succession, so a double tap calls
    // closeDialog once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.closeDialog();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CommentDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Target is cleared before the fields, so any repeat call hits the throw above.
    this.target = null;

    target.rbParent = null;
    target.rbAdmin = null;
    target.rgComment = null;
    target.tvComment = null;
    target.ivCommentHint = null;

    ivCloseView.setOnClickListener(null);
    ivCloseView = null;
  }
}
