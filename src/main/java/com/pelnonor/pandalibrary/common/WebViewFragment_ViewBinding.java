/*
 * Binds WebViewFragment's status bar, refresh layout, WebView, error view and retry button by id,
 * and wires the retry button to call retry(). A lookup throws if a required view is missing or has
 * another type. unbind reverses all of this and may run only once.
 */
package com.pelnonor.pandalibrary.common;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tencent.smtt.sdk.WebView;
import com.pelnonor.pandalibrary.R;
import com.pelnonor.pandalibrary.base.widget.PandaDataListSwipeRefreshLayout;

public class WebViewFragment_ViewBinding implements Unbinder {
    private WebViewFragment target;

    /**
     * Kept so unbind can remove the click listener attached below.
     */
    private View retryView;

    @UiThread
    public WebViewFragment_ViewBinding(final WebViewFragment target, View source) {
        this.target = target;

        target.statusBarView = Utils.findRequiredView(source, R.id.view_status, "field 'statusBarView'");
        target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'", PandaDataListSwipeRefreshLayout.class);
        target.webView = Utils.findRequiredViewAsType(source, R.id.webView_time_arrange, "field 'webView'", WebView.class);
        target.errorView = Utils.findRequiredViewAsType(source, R.id.ll_load_error, "field 'errorView'", LinearLayout.class);
        View view;
        view = Utils.findRequiredView(source, R.id.tv_retry, "field 'retryBtn' and method 'retry'");
        target.retryBtn = Utils.castView(view, R.id.tv_retry, "field 'retryBtn'", TextView.class);
        retryView = view;
        // DebouncingOnClickListener ignores clicks that arrive in quick succession, so rapid taps
        // do not start several reloads.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.retry();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        WebViewFragment target = this.target;
        // Calling unbind twice throws, because target is nulled on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.statusBarView = null;
        target.swipeRefreshLayout = null;
        target.webView = null;
        target.errorView = null;
        target.retryBtn = null;

        // Removing the listener drops the click handler's reference to the fragment.
        retryView.setOnClickListener(null);
        retryView = null;
    }
}
