/*
 * Passes WebView events to one optional WebViewCallback and logs navigation and errors. Without a
 * listener, URLs load normally and errors only blank the page or get logged. With a listener, it
 * decides URL overrides and is told about page start, page finish, main-frame errors and HTTP
 * errors.
 */
package com.pelnonor.pandalibrary.common;

import android.graphics.Bitmap;

import com.orhanobut.logger.Logger;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class PandaWebViewClient extends WebViewClient {
    private WebViewCallback listener;

    public void setListener(WebViewCallback listener) {
        this.listener = listener;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Logger.t("PandaWebViewClient").d((Object) ("shouldOverrideUrlLoading:" + url));
        if (listener != null) {
            // True means the listener handled the URL and the WebView will not load it; false lets
            // the WebView load it.
            return listener.shouldOverrideUrl(url);
        }
        return false;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (listener != null) {
            listener.onPageStarted2();
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (listener != null) {
            listener.onPageFinished2();
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        Logger.t("PandaWebViewClient").d((Object) ("Error code: " + errorCode));
        // The older error callback has no WebResourceError, so the page is replaced by a blank one
        // and the listener gets null.
        view.loadUrl("about:blank");
        if (listener != null) {
            listener.onMainError(null);
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        StringBuilder desc = new StringBuilder();
        desc.append(error.getDescription());
        desc.append(" ");
        desc.append(error.getErrorCode());
        desc.append(" ");
        desc.append(request.getUrl());
        Logger.t("PandaWebViewClient").d((Object) desc.toString());
        // The page is blanked only when a listener exists and its handleResourceError returns
        // false, which is the default. With no listener the error is only logged.
        if (listener != null && !listener.handleResourceError(request, error)) {
            view.loadUrl("about:blank");
        }
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        Logger.t("PandaWebViewClient").d((Object) errorResponse.toString());
        if (listener != null) {
            listener.onHttpError();
        }
    }

    @Override
    public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        // Any certificate error cancels the load, and the listener is not told.
        sslErrorHandler.cancel();
    }

    public interface WebViewCallback {
        //返回False表示WebView处理URL, 返回True表示地址被处理了，可重定向
        boolean shouldOverrideUrl(String urlString);

        void onPageStarted2();

        void onPageFinished2();

        /**
         * Returning true keeps the failed page instead of blanking it.
         */
        default boolean handleResourceError(WebResourceRequest request, WebResourceError error) {
            return false;
        }

        void onMainError(WebResourceError error);

        void onHttpError();
    }
}
