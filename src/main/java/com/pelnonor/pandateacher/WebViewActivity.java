/*
 * Hosts a web page inside a swipe-refresh layout and lets each subclass choose the title or
 * status-bar color, retry button background, start URL and URL override policy. initViews sets up
 * the bars, then setupWebView attaches a PandaWebViewClient whose listener switches between the
 * web view and the error view and drives the refresh spinner, then passes getUrl() to the web
 * view. The web view is also called from onResume and onPause. onDestroy detaches the refresh and
 * client listeners before nulling webView, and later callbacks null-check it. getBaseUrl picks a
 * host from the app environment, but a stored "vue_url" preference takes precedence.
 */
package com.pelnonor.pandateacher;

import android.annotation.SuppressLint;
import android.os.Build;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.orhanobut.logger.Logger;
import com.tencent.smtt.export.external.interfaces.l;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.pelnonor.core.mvp.DoodleDelegate;
import com.pelnonor.core.util.NetworkUtils;
import com.pelnonor.core.util.PreferenceUtil;
import com.pelnonor.pandalibrary.base.BaseActivity;
import com.pelnonor.pandalibrary.base.config.AppEnv;
import com.pelnonor.pandalibrary.base.widget.PandaDataListSwipeRefreshLayout;
import com.pelnonor.pandalibrary.common.PandaWebViewClient;
import com.pelnonor.pandalibrary.common.utils.ActivityUtils;
import com.pelnonor.pandalibrary.common.utils.WebViewUtils;

public abstract class WebViewActivity extends BaseActivity {

  @BindView(R.id.navi_title_bar) RelativeLayout naviBar;
  @BindView(R.id.view_status_bar) View statusBar;
  @BindView(R.id.tv_navigation_text) TextView tvNavigText;
  @BindView(R.id.swipe_refresh_layout) PandaDataListSwipeRefreshLayout swipeRefreshLayout;
  @BindView(R.id.webView) WebView webView;
  @BindView(R.id.ll_load_error) LinearLayout errorView;
  @BindView(R.id.tv_retry) TextView retryBtn;

  /**
   * Created in setupWebView during initViews; releaseWebClient removes its listener in onDestroy.
   */
  PandaWebViewClient webViewClient;

  @Override public int getLayoutId() {
    return R.layout.activity_webview;
  }

  @Override public void initViews() {
    // With the navigation bar the status-bar spacer is hidden; without it only the spacer shows,
    // tinted by the subclass color.
    if (useNaviBar()) {
      naviBar.setVisibility(View.VISIBLE);
      statusBar.setVisibility(View.GONE);
      tvNavigText.setText(getTitleText());
    } else {
      naviBar.setVisibility(View.GONE);
      statusBar.setVisibility(View.VISIBLE);
      statusBar.setBackgroundResource(getStatusBarColor());
    }

    retryBtn.setBackgroundResource(getRetryBackground());

    // Runs before the refresh listener is set and before the network check, so the start URL is
    // handed over even when offline.
    setupWebView();

    if (swipeRefreshLayout != null) {
      // The pull gesture is disabled, but setRefreshing still shows the spinner from the client
      // callbacks.
      swipeRefreshLayout.setEnabled(false);
      swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
        @Override public void onRefresh() {
          // Uses the web view's current URL rather than getUrl(), so a refresh stays on the page
          // the user navigated to.
          String url = webView.getUrl();
          webView.a(url);
        }
      });
    }

    // Only shows a notice; it does not stop the attempt already made in setupWebView.
    if (!NetworkUtils.isConnected(this)) {
      ActivityUtils.showNoNetwork(this);
    }
  }

  @Override public void onResume() {
    super.onResume();

    if (webView != null) {
      webView.f();
      webView.d();
    }
  }

  @Override protected void onPause() {
    super.onPause();

    if (webView != null) {
      webView.e();
      webView.c();
    }
  }

  @Override public void onDestroy() {
    // Listeners are cleared before webView is nulled, so client callbacks arriving during teardown
    // reach neither the views nor the activity; super runs last.
    clearRefreshListener();
    releaseWebClient();
    if (webView != null) {
      webView.a();
      webView = null;
    }
    super.onDestroy();
  }

  @Override protected DoodleDelegate createPresenter() {
    return null;
  }

  protected abstract boolean useNaviBar();

  protected abstract int getStatusBarColor();

  protected abstract String getTitleText();

  protected abstract int getRetryBackground();

  protected abstract String getUrl();

  /**
   * Its result is returned unchanged from the client's shouldOverrideUrlLoading.
   */
  protected abstract boolean shouldOverrideUrl(String url);

  @OnClick public void onViewClicked(View view) {
    // Only the back button is handled; other ids are ignored.
    if (R.id.btn_back == view.getId()) {
      finish();
    }
  }

  @OnClick public void retry() {
    // Re-sends the subclass start URL, not the current page, unlike pull-to-refresh.
    String url = getUrl();
    Logger.t("WebViewActivity").d("retry->%s", url);
    webView.a(url);
  }

  protected void reloadWebView() {
    webView.b();
  }

  private void clearRefreshListener() {
    if (swipeRefreshLayout != null) {
      swipeRefreshLayout.setOnRefreshListener(null);
    }
  }

  private void releaseWebClient() {
    // Runs before onDestroy nulls webView, so the listener is cleared on that first pass.
    if (webView != null) {
      webViewClient.setListener(null);
    }
  }

  private void setRefreshing(boolean isRefreshing) {
    if (swipeRefreshLayout != null) {
      swipeRefreshLayout.setRefreshing(isRefreshing);
    }
  }

  /**
   * The listener below mirrors showErrorView: a page start brings the web view back and starts the
   * spinner, finish or load end stops it, and an error swaps in the error view.
   */
  @SuppressLint("SetJavaScriptEnabled") private void setupWebView() {
    webView.a(true);

    webViewClient = new PandaWebViewClient();

    webViewClient.setListener(new PandaWebViewClient.WebClientListener() {
      @Override public void onPageStarted() {
        if (webView != null) {
          webView.setVisibility(View.VISIBLE);
        }
        if (errorView != null) {
          errorView.setVisibility(View.GONE);
        }
        setRefreshing(true);
      }

      @Override public void onPageFinished() {
        setRefreshing(false);
      }

      @Override public void onReceivedError(l error) {
        showErrorView();
      }

      @Override public void onLoadEnded() {
        setRefreshing(false);
      }

      @Override public boolean shouldOverrideUrlLoading(String s) {
        return shouldOverrideUrl(s);
      }
    });

    webView.setWebViewClient(webViewClient);

    WebSettings settings = webView.getSettings();
    settings.b(true);
    settings.a(true);
    // 让webView自适应屏幕宽度
    settings.a(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
    settings.b(100);

    // Applied only from API 21 on.
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
      settings.a(0);
    }

    String url = getUrl();
    // prepareUrl receives the same string just before it goes to the web view.
    WebViewUtils.prepareUrl(this, url);
    webView.a(url);
  }

  protected void showErrorView() {
    if (webView != null) {
      webView.setVisibility(View.GONE);
    }
    if (errorView != null) {
      errorView.setVisibility(View.VISIBLE);
    }
    setRefreshing(false);
  }

  protected String getBaseUrl() {
    // An unknown env keeps the initial default; for example, "stage" with no stored "vue_url"
    // returns the test host.
    String env = AppEnv.getEnv();
    String defaultUrl = "https://app-tv.example/#/";
    switch (env) {
      case "dev": {
        defaultUrl = "http://app-sv-dev.example/#/";
      }
      break;
      case "stage": {
        defaultUrl = "http://app-sv-test.example/#/";
      }
      break;
      case "pre": {
        defaultUrl = "http://app-sv-pre.example/#/";
      }
      break;
      case "product": {
        defaultUrl = "https://app-tv.example/#/";
      }
      break;
    }
    return (String) PreferenceUtil.get(this, "vue_url", defaultUrl);
  }

  public WebView getWebView() {
    // Returns null after onDestroy or unbind.
    return webView;
  }
}
