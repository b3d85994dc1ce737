/*
 * Wires a HomeFragment to its layout. The constructor looks up four required views by id in the
 * given root, stores them in the fragment's fields, and gives the entrance view a debounced click
 * listener that calls goToMsgCenter. unbind reverses this by nulling those fields and detaching
 * the listener. It works once per binding; a second call throws.
 */
package com.pelnonor.pandateacher.home.ui;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelnonor.pandalibrary.base.widget.PandaDataListSwipeRefreshLayout;
import com.pelnonor.pandalibrary2.ui.widget.PrimaryRelativeLayout;
import com.pelnonor.pandateacher.R;
import com.pelnonor.pandateacher.widget.EntranceView;

public class HomeFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, which uses null here to detect a repeated call.
   */
  private HomeFragment homeFragment;

  /**
   * Kept separately so unbind can still detach the click listener after the fragment's
   * entranceView field has been nulled.
   */
  private View clickableEntranceView;

  @UiThread
  public HomeFragment_ViewBinding(final HomeFragment homeFragment, View view) {
    this.homeFragment = homeFragment;
    homeFragment.rlvSectionList =
        Utils.findRequiredViewAsType(view, R.id.rlv_section_list, "field 'rlvSectionList'", RecyclerView.class);
    homeFragment.swipeRefreshLayout =
        Utils.findRequiredViewAsType(view, R.id.swipeRereshLayout, "field 'swipeRefreshLayout'", PandaDataListSwipeRefreshLayout.class);
    homeFragment.primaryRelativeLayout = Utils.findRequiredViewAsType(view,R.id.id_primary_relative_layout,"field 'primaryRelativeLayout'", PrimaryRelativeLayout.class);
    // The same view is both a field and a click target, so it is found once untyped and then cast;
    // the description names both for the failure message.
    view = Utils.findRequiredView(view, R.id.entranceView, "field 'entranceView' and method 'goToMsgCenter'");
    homeFragment.entranceView = Utils.castView(view, R.id.entranceView, "field 'entranceView'", EntranceView.class);
    clickableEntranceView = view;
    // The debouncing listener filters rapid repeat taps, so a burst of clicks does not run
    // goToMsgCenter several times.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        homeFragment.goToMsgCenter();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeFragment homeFragment = this.homeFragment;
    if (homeFragment == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Cleared right after the check, so any later unbind call reaches the exception above.
    this.homeFragment = null;

    homeFragment.rlvSectionList = null;
    homeFragment.swipeRefreshLayout = null;
    homeFragment.primaryRelativeLayout = null;
    homeFragment.entranceView = null;

    clickableEntranceView.setOnClickListener(null);
    clickableEntranceView = null;
  }
}
