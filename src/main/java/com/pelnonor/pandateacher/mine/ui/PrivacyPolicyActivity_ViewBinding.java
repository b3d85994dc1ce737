/*
 * Binds PrivacyPolicyActivity's views from a source view. It fills the two TextView fields and
 * sends clicks on the remove-account and push-message rows to target.onClick through debouncing
 * listeners. The constructor must run on the UI thread before those fields are read. unbind() then
 * clears the fields and both listeners, and it may be called only once.
 */
package com.pelnonor.pandateacher.mine.ui;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelnonor.pandateacher.R;

public class PrivacyPolicyActivity_ViewBinding implements Unbinder {
  private PrivacyPolicyActivity target;

  /**
   * The view is held here only so unbind() can detach its listener, because the activity has no
   * field for it.
   */
  private View viewRemoveAccount;

  private View viewPushMsg;

  @UiThread
  public PrivacyPolicyActivity_ViewBinding(final PrivacyPolicyActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or the view is not a TextView, and the
    // quoted text names the field in that error.
    target.tvNavigationText = Utils.findRequiredViewAsType(source, R.id.tv_navigation_text, "field 'tvNavigationText'", TextView.class);
    target.tvProtocol = Utils.findRequiredViewAsType(source, R.id.tv_protocol, "field 'tvProtocol'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_remove_account, "method 'onClick'");
    viewRemoveAccount = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_push_msg, "method 'onClick'");
    viewPushMsg = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PrivacyPolicyActivity target = this.target;
    // target is nulled on the first unbind(), so any second call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvNavigationText = null;
    target.tvProtocol = null;

    viewRemoveAccount.setOnClickListener(null);
    viewRemoveAccount = null;
    viewPushMsg.setOnClickListener(null);
    viewPushMsg = null;
  }
}
