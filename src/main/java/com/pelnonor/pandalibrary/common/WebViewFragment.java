/*
 * A base fragment that shows the page returned by getUrl() in a bound WebView. It reloads that
 * page whenever the fragment is shown again, when a "reload" string event arrives on the default
 * EventBus, or when the retry button is tapped. It pauses and resumes the WebView along with the
 * fragment. On destroy it detaches its listeners before destroying the WebView.
 */
package com.pelnonor.pandalibrary.common;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.orhanobut.logger.Logger;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.tencent.smtt.sdk.WebView;
import com.pelnonor.pandalibrary.R2;
import com.pelnonor.pandalibrary.base.BaseFragment;
import com.pelnonor.pandalibrary.base.widget.PandaDataListSwipeRefreshLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public abstract class WebViewFragment extends BaseFragment {

    @BindView(R2.id.swipe_refresh_layout)
    PandaDataListSwipeRefreshLayout swipeRefreshLayout;
    @BindView(R2.id.webView_time_arrange)
    WebView webView;
    @BindView(R2.id.ll_load_error)
    LinearLayout errorView;
    @BindView(R2.id.tv_retry)
    TextView retryBtn;
    @BindView(R2.id.view_status)
    View statusBarView;
    PandaWebViewClient webViewClient;

    /**
     * Read on each reload, so a subclass may return a different address over time.
     */
    protected abstract String getUrl();

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        //重新显示出来时重加载
        if (!hidden) {
            Logger.t("WEBFRAG").d((Object) "onHiddenChanged:重新显示出来时重加载");
            retry();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
            webView.resumeTimers();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
            webView.pauseTimers();
        }
    }

    @Override
    public void onDestroy() {
        // Teardown order: stop the EventBus and refresh callbacks, cut the client and its
        // listener, then destroy the WebView and drop the reference.
        EventBus.getDefault().unregister(this);
        clearRefreshListener();
        releaseWebView();
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    // 双击 tab 刷新页面
    @Subscribe
    public void onEvent(String msg) {
        if (msg != null && msg.equals("reload")) {
            Logger.t("WEBFRAG").d((Object) "onHiddenChanged:双击TAB重加载");
            retry();
        }
    }

    @OnClick(R2.id.tv_retry)
    public void retry() {
        WebView webView = this.webView;
        String url = getUrl();
        webView.loadUrl(url);
        SensorsDataAutoTrackHelper.loadUrl2(webView, url);
    }

    private void clearRefreshListener() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setOnRefreshListener(null);
        }
    }

    private void releaseWebView() {
        // Both links are cut so no page callback reaches the listener while the WebView is being
        // destroyed.
        if (webView != null) {
            webView.setWebViewClient(null);
            webViewClient.setListener(null);
        }
    }
}
