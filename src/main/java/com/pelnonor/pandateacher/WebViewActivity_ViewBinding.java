/*
 * Binds the activity's views and click handlers: the constructor looks up each id in the source
 * view and assigns the activity's fields. It wires tv_retry to retry() and btn_back to
 * onViewClicked, and keeps both clicked views so that unbind can remove their listeners. unbind
 * nulls every bound field and may run only once.
 */
package com.pelnonor.pandateacher;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.tencent.smtt.sdk.WebView;
import com.pelnonor.pandalibrary.base.widget.PandaDataListSwipeRefreshLayout;

public class WebViewActivity_ViewBinding implements Unbinder {
  private WebViewActivity target;

  private View retryView;

  private View backView;

  public WebViewActivity_ViewBinding(final WebViewActivity target, View source) {
    this.target = target;

    View view;
    target.naviBar = butterknife.a.b.a(source, R.id.navi_title_bar, "field 'naviBar'", RelativeLayout.class);
    target.statusBar = butterknife.a.b.a(source, R.id.view_status_bar, "field 'statusBar'");
    target.tvNavigText = butterknife.a.b.a(source, R.id.tv_navigation_text, "field 'tvNavigText'", TextView.class);
    target.swipeRefreshLayout = butterknife.a.b.a(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'", PandaDataListSwipeRefreshLayout.class);
    target.webView = butterknife.a.b.a(source, R.id.webView, "field 'webView'", WebView.class);
    target.errorView = butterknife.a.b.a(source, R.id.ll_load_error, "field 'errorView'", LinearLayout.class);
    // The same tv_retry view serves as the retryBtn field and as the retry click target.
    view = butterknife.a.b.a(source, R.id.tv_retry, "field 'retryBtn' and method 'retry'");
    target.retryBtn = butterknife.a.b.b(view, R.id.tv_retry, "field 'retryBtn'", TextView.class);
    retryView = view;
    view.setOnClickListener(new butterknife.a.a_2() {
      @Override
      public void a(View v) {
        target.retry();
      }
    });
    // The back button is not stored in the activity; only this binding holds it, for unbinding.
    view = butterknife.a.b.a(source, R.id.btn_back, "method 'onViewClicked'");
    backView = view;
    view.setOnClickListener(new butterknife.a.a_2() {
      @Override
      public void a(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    WebViewActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is nulled first, so a second unbind hits the check above and throws.
    this.target = null;

    target.naviBar = null;
    target.statusBar = null;
    target.tvNavigText = null;
    target.swipeRefreshLayout = null;
    // After this, the activity's null-checked paths skip the web view.
    target.webView = null;
    target.errorView = null;
    target.retryBtn = null;

    retryView.setOnClickListener(null);
    retryView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}
