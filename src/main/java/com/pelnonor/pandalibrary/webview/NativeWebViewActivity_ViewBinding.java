/*
 * Fills NativeWebViewActivity's four view fields from source by id and clears them on unbind. The
 * title, web view and status bar are required and throw if missing, with the string naming the
 * field. primaryLayout is optional and stays null when its id is absent.
 */
package com.pelnonor.pandalibrary.webview;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelnonor.pandalibrary.R;
import com.pelnonor.pandalibrary2.ui.widget.PrimaryRelativeLayout;

public class NativeWebViewActivity_ViewBinding implements Unbinder {
  private NativeWebViewActivity target;

  @UiThread
  public NativeWebViewActivity_ViewBinding(NativeWebViewActivity target, View source) {
    this.target = target;

    target.tvNavigText = Utils.findRequiredViewAsType(source, R.id.tv_navigation_text, "field 'tvNavigText'", TextView.class);
    target.webView = Utils.findRequiredViewAsType(source, R.id.nativeWebView, "field 'webView'", WebView.class);
    target.statusBar = Utils.findRequiredView(source, R.id.view_status_bar, "field 'statusBar'");
    target.primaryLayout = Utils.findOptionalViewAsType(source, R.id.id_primary_relative_layout, "field 'primaryLayout'", PrimaryRelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // A local copy lets the fields be cleared after this.target is dropped; a second unbind finds
    // null and throws.
    NativeWebViewActivity target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.tvNavigText = null;
    target.webView = null;
    target.statusBar = null;
    target.primaryLayout = null;
  }
}
