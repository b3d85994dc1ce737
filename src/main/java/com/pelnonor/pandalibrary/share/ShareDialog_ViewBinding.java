/*
 * Binds ShareDialog's four clickable rows by id to its viewClick method and undoes that in unbind.
 * The constructor looks up each required view in source, keeps it in a field and sets a debouncing
 * listener that forwards the clicked view. unbind clears the target, the listeners and the fields,
 * so it can succeed only once.
 */
package com.pelnonor.pandalibrary.share;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelnonor.pandalibrary.R;

public class ShareDialog_ViewBinding implements Unbinder {
  /**
   * Also serves as the bound flag: unbind nulls it first, so a second unbind sees null and throws.
   */
  private ShareDialog target;

  private View closeView;

  private View shareWxChatView;

  private View shareWxFriendView;

  private View shareWeiboView;

  @UiThread
  public ShareDialog_ViewBinding(final ShareDialog target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing from source; the string names this binding in
    // that error.
    view = Utils.findRequiredView(source, R.id.tv_close, "method 'viewClick'");
    closeView = view;
    // The debouncing listener drops repeated clicks that arrive in quick succession, so a double
    // tap calls viewClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.viewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_share_wx_chat, "method 'viewClick'");
    shareWxChatView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.viewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_share_wx_friend, "method 'viewClick'");
    shareWxFriendView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.viewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_share_weibo, "method 'viewClick'");
    shareWeiboView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.viewClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    target = null;

    // Listeners are removed before the references are dropped, so the views stop calling back into
    // the dialog.
    closeView.setOnClickListener(null);
    closeView = null;
    shareWxChatView.setOnClickListener(null);
    shareWxChatView = null;
    shareWxFriendView.setOnClickListener(null);
    shareWxFriendView = null;
    shareWeiboView.setOnClickListener(null);
    shareWeiboView = null;
  }
}
