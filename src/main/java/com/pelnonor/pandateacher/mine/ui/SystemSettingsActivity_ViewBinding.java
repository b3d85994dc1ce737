/*
 * Connects SystemSettingsActivity's layout to its fields and click handler. It fills
 * tvNavigationText, tvVersion and flavorLL, and it gives each of the six clickable rows a
 * debouncing listener that forwards to target.onClick, which switches on the view id. Each clicked
 * view is kept in its own field so unbind() can detach it. unbind() nulls the activity fields and
 * the listeners, and it throws if run twice.
 */
package com.pelnonor.pandateacher.mine.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelnonor.pandateacher.R;

public class SystemSettingsActivity_ViewBinding implements Unbinder {
  private SystemSettingsActivity target;

  /**
   * Each of these six fields holds a clickable row only so unbind() can remove its listener.
   */
  private View viewFlavor;

  private View viewLog;

  private View viewCache;

  private View viewPrivacyPolicy;

  private View viewLoginOut;

  private View viewVersion;

  @UiThread
  public SystemSettingsActivity_ViewBinding(final SystemSettingsActivity target, View source) {
    this.target = target;

    View view;
    target.tvNavigationText = Utils.findRequiredViewAsType(source, R.id.tv_navigation_text, "field 'tvNavigationText'", TextView.class);
    target.tvVersion = Utils.findRequiredViewAsType(source, R.id.settings_versiontext, "field 'tvVersion'", TextView.class);
    // The settings_flavor row is both the flavorLL field and a click source. It is found once as a
    // plain View and then cast to LinearLayout, which throws if the type differs.
    view = Utils.findRequiredView(source, R.id.settings_flavor, "field 'flavorLL' and method 'onClick'");
    target.flavorLL = Utils.castView(view, R.id.settings_flavor, "field 'flavorLL'", LinearLayout.class);
    viewFlavor = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.settings_log, "method 'onClick'");
    viewLog = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.settings_cache, "method 'onClick'");
    viewCache = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_privacy_policy, "method 'onClick'");
    viewPrivacyPolicy = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.setting_login_out, "method 'onClick'");
    viewLoginOut = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // settings_version gets a listener as well, though onClick does nothing for that id except the
    // analytics call.
    view = Utils.findRequiredView(source, R.id.settings_version, "method 'onClick'");
    viewVersion = view;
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
    SystemSettingsActivity target = this.target;
    // target is cleared right after this check, so any repeat unbind() throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvNavigationText = null;
    target.tvVersion = null;
    target.flavorLL = null;

    viewFlavor.setOnClickListener(null);
    viewFlavor = null;
    viewLog.setOnClickListener(null);
    viewLog = null;
    viewCache.setOnClickListener(null);
    viewCache = null;
    viewPrivacyPolicy.setOnClickListener(null);
    viewPrivacyPolicy = null;
    viewLoginOut.setOnClickListener(null);
    viewLoginOut = null;
    viewVersion.setOnClickListener(null);
    viewVersion = null;
  }
}
