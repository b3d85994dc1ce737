/*
 * Connects LoginActivity's annotated fields to views in the given layout and wires its three
 * clickable views to onClick. The constructor looks up each id in source and fails on a missing or
 * wrongly typed view. It keeps the three clickable views so that unbind can detach their
 * listeners. unbind nulls every field on the activity and may run only once.
 */
package com.pelnonor.pandateacher.login.ui;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelnonor.pandateacher.R;

public class LoginActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; the check there uses it to refuse a second call.
   */
  private LoginActivity target;

  /**
   * Held only so that unbind can clear the listener set on this view.
   */
  private View viewGetVerificationCode;

  private View viewLogin;

  private View viewFlavor;

  @UiThread
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    target.rlActionbar = Utils.findRequiredViewAsType(source, R.id.rl_common_action_bar, "field 'rlActionbar'", RelativeLayout.class);
    target.btnBack = Utils.findRequiredViewAsType(source, R.id.btn_back, "field 'btnBack'", ImageView.class);
    target.tvNavigationText = Utils.findRequiredViewAsType(source, R.id.tv_navigation_text, "field 'tvNavigationText'", TextView.class);
    target.etloginPhoneNumber = Utils.findRequiredViewAsType(source, R.id.et_login_phone_number, "field 'etloginPhoneNumber'", EditText.class);
    target.etloginVerificationCode = Utils.findRequiredViewAsType(source, R.id.et_login_verification_code, "field 'etloginVerificationCode'", EditText.class);
    // findRequiredView followed by castView is used for views that need both a field and a click
    // listener; the description string names both for any error message.
    view = Utils.findRequiredView(source, R.id.iv_login_get_verification_code, "field 'tvloginGetVerificationCode' and method 'onClick'");
    target.tvloginGetVerificationCode = Utils.castView(view, R.id.iv_login_get_verification_code, "field 'tvloginGetVerificationCode'", TextView.class);
    viewGetVerificationCode = view;
    // DebouncingOnClickListener filters rapid repeat taps, then passes the view to
    // LoginActivity.onClick, which switches on its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.llloginVerificationCode = Utils.findRequiredViewAsType(source, R.id.ll_login_verification_code, "field 'llloginVerificationCode'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_login, "field 'btnLogin' and method 'onClick'");
    target.btnLogin = Utils.castView(view, R.id.btn_login, "field 'btnLogin'", Button.class);
    viewLogin = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.llloginPhoneNumber = Utils.findRequiredViewAsType(source, R.id.ll_login_phone_number, "field 'llloginPhoneNumber'", LinearLayout.class);
    target.tvEnvShowFlag = Utils.findRequiredViewAsType(source, R.id.envShowFlag, "field 'tvEnvShowFlag'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_flavor, "field 'flavorTV' and method 'onClick'");
    target.flavorTV = Utils.castView(view, R.id.tv_flavor, "field 'flavorTV'", TextView.class);
    viewFlavor = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.tvProtocol = Utils.findRequiredViewAsType(source, R.id.tv_protocol, "field 'tvProtocol'", TextView.class);
    // The voice-call button inside the dialog is not bound here; LoginActivity sets its listener
    // in setupVerCodeDialog.
    target.cbAgree = Utils.findRequiredViewAsType(source, R.id.ck_agree, "field 'cbAgree'", CheckBox.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginActivity target = this.target;
    // A second unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so that the binding keeps no reference to the activity afterwards.
    this.target = null;

    target.rlActionbar = null;
    target.btnBack = null;
    target.tvNavigationText = null;
    target.etloginPhoneNumber = null;
    target.etloginVerificationCode = null;
    target.tvloginGetVerificationCode = null;
    target.llloginVerificationCode = null;
    target.btnLogin = null;
    target.llloginPhoneNumber = null;
    target.tvEnvShowFlag = null;
    target.flavorTV = null;
    target.tvProtocol = null;
    target.cbAgree = null;

    // Listeners are removed so these views stop calling into the activity after unbinding.
    viewGetVerificationCode.setOnClickListener(null);
    viewGetVerificationCode = null;
    viewLogin.setOnClickListener(null);
    viewLogin = null;
    viewFlavor.setOnClickListener(null);
    viewFlavor = null;
  }
}
