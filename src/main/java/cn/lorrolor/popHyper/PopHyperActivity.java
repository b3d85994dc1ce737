/*
 * Shows web content in a panel-style activity. The "data" intent extra is either loaded directly
 * as an http(s) URL, or parsed as JSON on a pool thread, with its requestUrl posted back through
 * mHandler to the UI thread for loading. onCreate sizes the window, then initView sizes the
 * content panel to two thirds of the screen height and wires the close icon and the empty space to
 * finish. setData then configures the SafeWebView and starts loading. Once a page loads, its title
 * replaces the header text, and every finish plays the push_bottom_out exit animation.
 */
package cn.lorrolor.popHyper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lorrolor.http.NtThreadPools;
import cn.lorrolor.richtext.NHyperMsg;
import cn.lorrolor.utils.HyperJavascript;

import com.baidu.security.api.webview.SafeWebView;
import com.lorrolor.xnchatui.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import org.json.JSONObject;

/**
 * 弹窗页面
 * <p>
 * 1、如果链接以http:或https:开头，直接加载url；
 * 2、否则把链接当作json处理，取其中的requestUrl再加载url
 */
public class PopHyperActivity extends Activity implements View.OnClickListener {

    /**
     * Starts as the raw "data" extra. On the JSON path the worker thread overwrites it with the
     * resolved requestUrl, or leaves it unchanged when parsing fails.
     */
    private String hyperurl;

    private SafeWebView wv_content;
    private TextView tv_wv_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A touch outside the window's bounds finishes the activity.
        setFinishOnTouchOutside(true);
        setContentView(R.layout.xn_pop_hyper_layout);
        Window window = getWindow();
        // The window covers the whole screen; the visible panel height is limited separately in
        // initView.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        initView();
        setData();
    }

    private void initView() {
        wv_content = findViewById(R.id.wv_content);
        tv_wv_title = findViewById(R.id.tv_wv_title);
        RelativeLayout rl_content = findViewById(R.id.rl_pop_hyper);
        ImageView iv_close = findViewById(R.id.iv_wv_close);
        iv_close.setOnClickListener(this);

        //获取屏幕的高
        int heightPixels = getResources().getDisplayMetrics().heightPixels;
        // The panel height changes only when its parent lays it out with LinearLayout params. On a
        // 1920-pixel-high screen it becomes 1920 * 2 / 3 = 1280 pixels, with integer division
        // rounding down.
        ViewGroup.LayoutParams layoutParams = rl_content.getLayoutParams();
        if (layoutParams instanceof LinearLayout.LayoutParams) {
            layoutParams.height = heightPixels * 2 / 3;
            rl_content.setLayoutParams(layoutParams);
        }

        // Taps on the spacer area outside the panel close the page through onClick.
        LinearLayout ll_space = findViewById(R.id.ll_space);
        ll_space.setOnClickListener(this);
    }


    private void setData() {
        Intent intent = getIntent();
        hyperurl = intent.getStringExtra("data");
        // With a missing or empty extra, no settings are applied and nothing is loaded, so the
        // panel stays empty.
        if (!TextUtils.isEmpty(hyperurl)) {
            NHyperMsg hyperCls = new NHyperMsg();
            hyperCls.setSafeWebView(wv_content);
            WebSettings settings = wv_content.getSettings();
            settings.setJavaScriptEnabled(true);// 支持js
            settings.setSupportZoom(false);//缩放配置
            settings.setDefaultTextEncodingName("UTF-8");// 设置默认的文本编码名称
            // 对于5.0以上的系统做https和http的兼容
            if (Build.VERSION.SDK_INT >= 21) {
                // Compatibility mode lets an https page load some http sub-resources instead of
                // blocking all of them; the constant exists only from API 21.
                settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
            settings.setRenderPriority(WebSettings.RenderPriority.HIGH);// 渲染优先级
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);// 排版,防止内容超出屏幕
            settings.setUseWideViewPort(true);//支持viewport
            settings.setLoadWithOverviewMode(true);
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);//默认缓存模式
            // Alpha zero makes the WebView fully transparent, so the layout behind it shows
            // wherever the page draws no background.
            wv_content.setBackgroundColor(Color.parseColor("#00000000"));
            settings.setDomStorageEnabled(true);//启用Dom Storage
            wv_content.setHorizontalScrollBarEnabled(false);
            wv_content.setVerticalScrollBarEnabled(false);

            // Exposes a HyperJavascript instance to page scripts as the global object lorrolor;
            // this relies on JavaScript being enabled above.
            wv_content.addJavascriptInterface(new HyperJavascript(), "lorrolor");
            wv_content.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);//阻止子View获取焦点

            wv_content.getSettings().setBlockNetworkImage(false);//允许加载网络图片
            // Only onPageFinished is overridden, so navigation otherwise follows WebViewClient
            // defaults and links open inside this WebView.
            wv_content.setWebViewClient(new WebViewClient() {
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    String title = view.getTitle();
                    // An empty page title keeps whatever header text the layout or an earlier page
                    // set.
                    if (!TextUtils.isEmpty(title)) {
                        tv_wv_title.setText(title);
                    }
                }
            });

            if (hyperurl.startsWith("http:") || hyperurl.startsWith("https:")) {
                wv_content.loadUrl(hyperurl);
            } else {
                // JSON parsing runs on a pool thread, and the URL is handed back through mHandler
                // because the WebView may only be touched on the UI thread.
                NtThreadPools.getInstance().getThread().execute(new Runnable() {
                    @Override
                    public void run() {
                        hyperurl = createUrl();
                        // When the JSON has no requestUrl, optString yields an empty string. When
                        // parsing fails, the value stays the non-URL extra. Either way this check
                        // fails and nothing loads.
                        if (hyperurl.startsWith("http:") || hyperurl.startsWith("https:")) {
                            Message msg = mHandler.obtainMessage();
                            msg.what = 1;
                            msg.obj = hyperurl;
                            mHandler.sendMessage(msg);
                        }
                    }
                });
            }
        }
    }

    /**
     * Built with the no-argument constructor while the activity is constructed, so it is bound to
     * the UI thread's looper; message code 1 carries the URL string to load.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    String  url=(String)msg.obj;
                    wv_content.loadUrl(url);
                    break;
            }
        }

    };


    /**
     * 链接不是http地址时，按json解析并获取其中的requestUrl
     *
     * @return url
     */
    private String createUrl() {
        try {
            // On a parse failure the catch leaves hyperurl as it was, so the raw extra is
            // returned.
            JSONObject urlJson = new JSONObject(hyperurl);
            hyperurl = urlJson.optString("requestUrl");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hyperurl;
    }


    @Override
    public void finish() {
        super.finish();
        // Runs on every finish call, replacing the default transition with no enter animation and
        // the push_bottom_out exit animation.
        overridePendingTransition(0, R.anim.push_bottom_out);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // The analytics click event is recorded before the view id is checked, so clicks on any
        // view registered with this listener are tracked.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
        if (v.getId() == R.id.iv_wv_close) {
            finish();
        } else if (v.getId() == R.id.ll_space) {
            finish();
        }
    }

}
