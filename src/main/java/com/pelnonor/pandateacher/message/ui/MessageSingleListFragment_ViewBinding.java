package com.pelnonor.pandateacher.message.ui;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.a_2;
import butterknife.internal.b;

import com.pelnonor.pandateacher.R;

import gorden.refresh.JRefreshLayout;

/**
 * Binds the four view fields and the retry click. The fragment must not touch these fields after
 * unbind(), because they are set back to null.
 */
public class MessageSingleListFragment_ViewBinding implements Unbinder {
  private MessageSingleListFragment target;

  /**
   * Kept so unbind() can detach the click listener it registered.
   */
  private View networkErrorView;

  @UiThread
  public MessageSingleListFragment_ViewBinding(final MessageSingleListFragment target, View source) {
    this.target = target;

    View view;
    target.recyclerView = b.b(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.llEmpty = b.b(source, R.id.ll_empty, "field 'llEmpty'", LinearLayout.class);
    view = b.a(source, R.id.ll_network_error, "field 'llNetworkError' and method 'onNetworkErrorClick'");
    target.llNetworkError = b.c(view, R.id.ll_network_error, "field 'llNetworkError'", LinearLayout.class);
    networkErrorView = view;
    view.setOnClickListener(new a_2() {
      @Override
      public void doClick(View v) {
        target.onNetworkErrorClick(v);
      }
    });
    target.swipeRefreshLayout = b.b(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'", JRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MessageSingleListFragment target = this.target;
    // A second unbind() fails here, because target is cleared straight after the check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.llEmpty = null;
    target.llNetworkError = null;
    target.swipeRefreshLayout = null;

    networkErrorView.setOnClickListener(null);
    networkErrorView = null;
  }
}
