/*
 * Forwards the web view's page events to one optional PageEventListener: page start, page finish
 * followed by the page title, load errors, HTTP errors and URL-override decisions. The listener
 * can be replaced or cleared at any time through setListener, so every callback checks it before
 * use and otherwise only logs. Certificate errors cancel the load without involving the listener.
 */
package com.pelnonor.pandalibrary.webview;

import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;

import com.orhanobut.logger.Logger;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class PandaWebViewClient extends WebViewClient {

    /**
     * Null until setListener runs, and it can be set back to null, which turns every forwarding
     * callback into a no-op.
     */
    private PageEventListener listener;

    public void setListener(PageEventListener listener) {
        this.listener = listener;
    }

    /**
     * Implemented by the hosting screen. The boolean returned by onOverrideUrl becomes the web
     * view's decision: true means the host consumed the URL and the web view will not load it.
     */
    public interface PageEventListener {
        void onLoadStart();

        void onLoadFinish();

        void onLoadError(int code, String errorString);

        void onHttpError();

        boolean onOverrideUrl(String url);

        void onTitleReceived(String title);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String urlString) {
        // With no listener this returns false, so the web view loads the URL itself.
        Logger.t("PandaWebViewClient").d("shouldOverrideUrlLoading:" + urlString);
        if (listener != null) {
            return listener.onOverrideUrl(urlString);
        }
        return false;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (listener != null) listener.onLoadStart();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (listener != null) {
            listener.onLoadFinish();

            // The title is read only after onLoadFinish has been delivered, so listeners see the
            // finish before the title. A null or empty title is not forwarded.
            String title = view.getTitle();
            if (!TextUtils.isEmpty(title)) listener.onTitleReceived(title);
        }
    }

    /**
     * Logs the error code, blanks the page and reports the error to the listener.
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        Logger.t("PandaWebViewClient").d("Error code: " + errorCode);

        // The failed page is replaced by a blank page before the listener hears the code and
        // description.
        view.loadUrl("about:blank");
        if (listener != null) listener.onLoadError(errorCode, description);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // This request-based overload only logs. It neither blanks the page nor notifies the
        // listener.
        Logger.t("PandaWebViewClient").d(error);
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        // The reason phrase, status code and request URL are logged only from Lollipop up. Older
        // versions log the response's toString instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Logger.t("PandaWebViewClient").d("Http Error, reason:" + errorResponse.getReasonPhrase() +
                    ";status code:" + errorResponse.getStatusCode() + "; url:" + request.getUrl());
        } else {
            Logger.t("PandaWebViewClient").d("Http Error" + errorResponse.toString());
        }
        // The listener learns only that an HTTP error happened, with no status code or URL.
        if (listener != null) listener.onHttpError();
    }


    /**
     * This method itself never notifies the listener, so the host gets no onLoadError from it.
     */
    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        //证书有问题时不继续加载
        handler.cancel();
    }
}
