package cn.lorrolor.utils.common;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lorrolor.base.NBaseActivity;
import cn.lorrolor.network.imInf.utils.NLogger.NLogger;
import cn.lorrolor.richtext.NHyperMsg;

import com.baidu.security.api.webview.SafeWebView;
import com.lorrolor.xnchatui.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/**
 * 应用内打开链接的浏览页面
 */
public class XNExplorerActivity extends NBaseActivity {
    @Override
    protected int initLayout() {
        return R.layout.nt_activity_explorer;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView nt_iv_keyback = (ImageView) $(R.id.nt_iv_chat_keyback);
        TextView nt_tv_chat_close = (TextView) $(R.id.nt_tv_chat_close);
        // The close label is hidden, so the back arrow is the only on-screen way out.
        nt_tv_chat_close.setVisibility(View.GONE);

        nt_iv_keyback.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                // The analytics click record is made before the back action runs.
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                onBackPressed();
            }
        });
        initStatusBarHeight();
        Intent intent = getIntent();
        String url;
        try {
            // The key must match the one the starting component puts in the intent; a missing
            // extra gives null.
            url = intent.getStringExtra("urlintextmsg");
            NLogger.t("url跳转").i("内部打开链接 url:" + url);
            // A null or blank URL leaves the screen empty with no page loaded, and webView stays
            // null, so onDestroy skips teardown.
            if (url == null || url.trim().length() == 0) {
                return;
            }

            if (!url.trim().toLowerCase().startsWith("http")) {
                url = "http://" + url;
            }
            webView = (SafeWebView) findViewById(R.id.wv_xn_explorer);
            new NHyperMsg().setSafeWebView(webView);
            WebSettings webSettings = webView.getSettings();
            webSettings.setDefaultTextEncodingName("UTF-8");
            webSettings.setSupportMultipleWindows(true);
            webSettings.setLoadsImagesAutomatically(true);
            // JavaScript, multiple windows and automatic window opening are all enabled, so page
            // scripts can open pop-up windows.
            webSettings.setJavaScriptEnabled(true);

            //多窗口，允许js弹出窗口
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

            webSettings.setSupportZoom(true);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setAppCacheEnabled(true);
            webSettings.setDomStorageEnabled(true);
            //支持http https混合加载
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The mixed-content setting exists only from API 21, hence the version check.
                webSettings.setMixedContentMode(
                        WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
            webSettings.setUseWideViewPort(true);
            webSettings.setLoadWithOverviewMode(true);
            // 设置缓存模式
            webSettings.setCacheMode( WebSettings.LOAD_DEFAULT );
            webView.loadUrl(url);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {

                    // A new dialog is built for each SSL error; the load waits until
                    // handler.proceed() or handler.cancel() is called.
                    AlertDialog.Builder builder = new AlertDialog.Builder(XNExplorerActivity.this);
                    builder.setMessage("ssl证书验证失败");
                    builder.setPositiveButton("继续",
                            new DialogInterface.OnClickListener() {
                                @Override
                                @SensorsDataInstrumented
                                public void onClick(DialogInterface dialog, int which) {
                                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                                    handler.proceed();
                                }
                            });
                    builder.setNegativeButton("取消",
                            new DialogInterface.OnClickListener() {
                                @Override
                                @SensorsDataInstrumented
                                public void onClick(DialogInterface dialog, int which) {
                                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                                    handler.cancel();
                                }
                            });
                    // Only the back key's ACTION_UP is consumed, and it cancels the handler before
                    // dismissing, so closing with back rejects the certificate instead of leaving
                    // the load waiting.
                    builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode,
                                             KeyEvent event) {
                            if (event.getAction() == KeyEvent.ACTION_UP
                                    && keyCode == KeyEvent.KEYCODE_BACK) {
                                handler.cancel();
                                dialog.dismiss();
                                return true;
                            }
                            return false;
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    try {

                        // The check is case-sensitive, so links such as "tel:" or "mailto:" are
                        // sent out as an ACTION_VIEW intent for another app to open.
                        if (!url.startsWith("http://") && !url.startsWith("https://")) {
                            Intent intent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(url));
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            // Clearing the component lets the system pick the target app by intent
                            // filter alone.
                            intent.setComponent(null);
                            XNExplorerActivity.this.startActivity(intent);
                            return true;
                        }
                    } catch (Exception e) { //防止crash (如果手机上没有安装处理某个scheme开头的url的APP, 会导致crash)
                        return true;//没有安装该app时，返回true，表示拦截自定义链接，但不跳转
                    }
                    // http(s) links are loaded here by hand, so true is returned to tell the
                    // WebView the navigation is already handled.
                    view.loadUrl(url);
                    return true;
                }
            });
        } catch (Exception e) {
            // Any exception during setup leaves the screen open with no page, without a crash.
            return;
        }
    }

    //设置状态栏占位高度
    private void initStatusBarHeight() {
        // getIdentifier returns 0 when the platform has no such dimension, and the > 0 check skips
        // resizing in that case.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0 && Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // 根据资源ID获取响应的尺寸值
            int statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
            // The placeholder view's height is set in pixels. For example, 24dp at density 3 gives
            // 72 px.
            $(R.id.status_bar).getLayoutParams().height = statusBarHeight;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    private SafeWebView webView;

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (webView != null) {
            // The WebView is removed from its parent before it is destroyed, so the layout no
            // longer holds a destroyed view.
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }

            webView.stopLoading();
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearHistory();
            webView.clearView();
            webView.removeAllViews();

            try {
                // Any Throwable from destroy is only printed, so activity teardown always
                // finishes.
                webView.destroy();
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }

    }
}
