/*
 * Full-screen WebView page that takes its URL and title from the Intent extras "url_extra" and
 * "title_extra". initView configures the settings and sets the title from the extra or the app
 * name. It attaches clients that show the content layout when a page finishes and replace the
 * title with the page's own title. It then appends app version and platform parameters, syncs
 * cookies for that URL and loads it. No presenter is used.
 */
package com.pelnonor.pandalibrary.webview;

import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.pelnonor.core.mvp.BasePresenter;
import com.pelnonor.pandalibrary.R;
import com.pelnonor.pandalibrary.base.BaseActivity;
import com.pelnonor.pandalibrary.base.LibBaseApplication;
import com.pelnonor.pandalibrary.common.utils.WebCookieUtils;
import com.pelnonor.pandalibrary2.ui.widget.PrimaryRelativeLayout;

public class NativeWebViewActivity extends BaseActivity {

    /**
     * primaryLayout is bound as optional and may be null; the other three views are required.
     */
    @BindView(R.id.nativeWebView)
    WebView webView;
    @BindView(R.id.view_status_bar)
    View statusBar;
    @BindView(R.id.tv_navigation_text)
    TextView tvNavigText;
    @BindView(R.id.id_primary_relative_layout)
    @Nullable
    PrimaryRelativeLayout primaryLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_native_webview;
    }


    @Override
    protected void initView() {
        Log.i("NativeWebViewActivity", "initView");
        initCommonView();
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // A wide viewport with overview mode lays the page out at its viewport width and zooms out
        // to fit the screen.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        // Pinch zoom stays on, but the on-screen zoom buttons are hidden.
        settings.setDisplayZoomControls(false);

        settings.setAllowFileAccess(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setDefaultTextEncodingName("utf-8");

        statusBar.setVisibility(View.GONE);
        // This is only the first title; onReceivedTitle below overwrites it once the page reports
        // its own.
        tvNavigText.setText(getTitleText());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The check is needed because the layout may lack the optional container, and then
                // a finished page has no visible effect here.
                if (primaryLayout != null) {
                    primaryLayout.showContent();
                }
            }
        });

        // setMixedContentMode exists only from API 21; compatibility mode lets a secure page load
        // some insecure subresources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onReceivedTitle(WebView view, String title) {
                    super.onReceivedTitle(view, title);
                    tvNavigText.setText(title);
                }

                // 用1x1的空白图作为默认视频封面
                @Override
                public Bitmap getDefaultVideoPoster() {
                    return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
                }
            });

        String baseUrl = getUrl();
        // For example, "p?x=1" becomes "p?x=1&appVersion=V&platform=android" and "p" becomes
        // "p?appVersion=V&platform=android". With no url extra the base is "", so only the query
        // remains.
        String url = baseUrl + (baseUrl.contains("?") ? "&" : "?") + "appVersion="
                + LibBaseApplication.getAppVersionName() + "&platform=android";
        // Cookies are synced for the final decorated URL before loadUrl requests it.
        WebCookieUtils.syncWebkitCookies(this, url);
        webView.loadUrl(url);
        // The analytics helper receives the same decorated URL that was loaded.
        SensorsDataAutoTrackHelper.loadUrl2(webView, url);

    }

    private String getTitleText() {
        String stringExtra = getIntent().getStringExtra("title_extra");
        // isEmpty covers both a missing and an empty extra, and either falls back to the app name.
        if (TextUtils.isEmpty(stringExtra)) {
            return getString(R.string.app_name);
        }
        return stringExtra;
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    private String getUrl() {
        // Returns "" rather than null, so the concatenation in initView never sees null.
        if (getIntent().getStringExtra("url_extra") != null && !TextUtils.isEmpty(getIntent().getStringExtra("url_extra"))) {
            Log.i("NativeWebViewActivity", getIntent().getStringExtra("url_extra"));
            return getIntent().getStringExtra("url_extra");
        }
        return "";
    }
}
