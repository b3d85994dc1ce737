/*
 * Wires MessageSingleListFragment's annotated fields and click handler to views in its layout. The
 * constructor looks up each view by id, fails if a view is missing or has the wrong type, and
 * assigns it to the fragment. It also attaches a debounced click listener that routes
 * network-error panel taps to onNetworkErrorClick. unbind reverses this by clearing the fields and
 * detaching the listener, and may be called only once.
 */
package com.pelnonor.pandateacher.message.ui;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelnonor.pandateacher.R;

import gorden.refresh.JRefreshLayout;

public class MessageSingleListFragment_ViewBinding implements Unbinder {
  private MessageSingleListFragment target;

  /**
   * Kept so unbind can detach the click listener from the same view.
   */
  private View networkErrorView;

  @UiThread
  public MessageSingleListFragment_ViewBinding(final MessageSingleListFragment target, View source) {
    this.target = target;

    View view;
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.llEmpty = Utils.findRequiredViewAsType(source, R.id.ll_empty, "field 'llEmpty'", LinearLayout.class);
    // One lookup serves as both the field and the click target. The description string names both,
    // so a missing view reports both uses.
    view = Utils.findRequiredView(source, R.id.ll_network_error, "field 'llNetworkError' and method 'onNetworkErrorClick'");
    target.llNetworkError = Utils.castView(view, R.id.ll_network_error, "field 'llNetworkError'", LinearLayout.class);
    networkErrorView = view;
    // Debouncing stops rapid repeated taps from firing several retries at once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onNetworkErrorClick(v);
      }
    });
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'", JRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MessageSingleListFragment target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.llEmpty = null;
    target.llNetworkError = null;
    target.swipeRefreshLayout = null;

    // Detaching the listener releases the anonymous class's reference to the fragment.
    networkErrorView.setOnClickListener(null);
    networkErrorView = null;
  }
}
