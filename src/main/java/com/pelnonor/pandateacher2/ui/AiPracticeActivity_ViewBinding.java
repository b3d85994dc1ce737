/*
 * Binds AiPracticeActivity's views in the ButterKnife manner. The constructor finds each required
 * view in the source view, casts it and stores it in the activity's fields. It also attaches
 * debouncing click listeners to the close and back buttons that forward to the activity's onClick.
 * unbind reverses this by clearing the fields and listeners, and a second call throws.
 */
package com.pelnonor.pandateacher2.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tencent.smtt.sdk.WebView;
import com.pelnonor.pandateacher.R;

public class AiPracticeActivity_ViewBinding implements Unbinder {
  /**
   * Becomes null once unbind has run, and the double-unbind check uses that.
   */
  private AiPracticeActivity target;

  /**
   * Kept so unbind can detach the close button's listener.
   */
  private View viewIvClose;

  private View viewIvBack;

  @UiThread
  public AiPracticeActivity_ViewBinding(final AiPracticeActivity target, View source) {
    this.target = target;

    View view;
    target.webView = Utils.findRequiredViewAsType(source, R.id.web_view, "field 'webView'", WebView.class);
    view = Utils.findRequiredView(source, R.id.iv_close, "field 'ivClose' and method 'onClick'");
    target.ivClose = Utils.castView(view, R.id.iv_close, "field 'ivClose'", ImageView.class);
    viewIvClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The title id comes from pandalibrary's R, while the activity's annotation names
    // pandateacher's R.
    target.tvTitle = Utils.findRequiredViewAsType(source, com.pelnonor.pandalibrary.R.id.tv_title, "field 'tvTitle'", TextView.class);
    // The back id comes from sobot's R, the same id that the activity's onClick switch tests.
    view = Utils.findRequiredView(source, com.sobot.chat.R.id.iv_back, "field 'ivBack' and method 'onClick'");
    target.ivBack = Utils.castView(view, com.sobot.chat.R.id.iv_back, "field 'ivBack'", ImageView.class);
    viewIvBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.llNoTranslucent = Utils.findRequiredViewAsType(source, R.id.ll_no_translucent, "field 'llNoTranslucent'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AiPracticeActivity target = this.target;
    // Calling unbind twice fails here rather than silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webView = null;
    target.ivClose = null;
    target.tvTitle = null;
    target.ivBack = null;
    target.llNoTranslucent = null;

    // Listeners are removed so the views no longer hold a reference to the activity.
    viewIvClose.setOnClickListener(null);
    viewIvClose = null;
    viewIvBack.setOnClickListener(null);
    viewIvBack = null;
  }
}
