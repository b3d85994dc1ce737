/*
 * Shows a Tencent X5 WebView that loads a student's record_list page, built from a host stored in
 * preferences under "musvg_host". A ScoreController links page and app: it evaluates JavaScript
 * through runJavascriptAsync, its JavaScript interface is added before the first load, and its
 * score script is injected each time a page title arrives. Every score event is only logged. The
 * prePager flag, set when start() is called from TeacherClassroomActivity, decides whether the
 * close or the back button shows, and page events swap them as web history grows. Lifecycle
 * callbacks pause, resume and release the WebView and controller, and the WebView field is nulled
 * on destroy so later script calls return early.
 */
package com.pelnonor.pandateacher2.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.OnClick;

import com.luck.picture.lib.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.soltevo.webmidi.midi.JavascriptEvaluator;
import com.soltevo.webmidi.score.ScoreController;
import com.soltevo.webmidi.score.bridge.ScoreCallback;
import com.soltevo.webmidi.score.bridge.ScoreEventListener;
import com.soltevo.webmidi.score.bridge.model.DeviceChangeInfo;
import com.soltevo.webmidi.score.bridge.model.EraserInfo;
import com.soltevo.webmidi.score.bridge.model.RecordInfo;
import com.soltevo.webmidi.score.bridge.model.ScoreError;
import com.soltevo.webmidi.score.bridge.model.ShowBoardInfo;
import com.soltevo.webmidi.score.bridge.model.TrackInfo;
import com.soltevo.webmidi.score.bridge.payload.VideoInfo;
import com.pelnonor.core.mvp.BasePresenter;
import com.pelnonor.core.util.PreferenceUtils;
import com.pelnonor.pandalibrary.base.BaseActivity;
import com.pelnonor.pandalibrary.common.PandaWebViewClient;
import com.pelnonor.pandalibrary.common.utils.WebCookieUtils;

public class AiPracticeActivity extends BaseActivity implements JavascriptEvaluator {
    @BindView(com.pelnonor.pandateacher.R.id.web_view)
    WebView webView;
    @BindView(com.pelnonor.pandateacher.R.id.iv_close)
    ImageView ivClose;
    @BindView(com.pelnonor.pandateacher.R.id.tv_title)
    TextView tvTitle;
    @BindView(com.pelnonor.pandateacher.R.id.iv_back)
    ImageView ivBack;
    @BindView(com.pelnonor.pandateacher.R.id.ll_no_translucent)
    LinearLayout llNoTranslucent;

    /**
     * True only when start() ran from a context whose simple class name is exactly
     * "TeacherClassroomActivity"; it chooses the close-button layout over the back-button layout.
     */
    private boolean prePager;
    private ScoreController scoreController;
    private PandaWebViewClient webClient;

    private String studentId;

    /**
     * Compares by simple class name, so a call from TeacherClassroomActivity stores true and any
     * other context, including a subclass with another name, stores false.
     */
    public static void start(Context ctx, String studentId) {
        String ctxName = ctx.getClass().getSimpleName();
        Log.d("AiPracticeActivity", "ctxName:" + ctxName);
        Intent intent = new Intent(ctx, AiPracticeActivity.class);
        intent.putExtra("student_id", studentId);
        intent.putExtra("extra_pre_pager", "TeacherClassroomActivity".equals(ctxName));
        ctx.startActivity(intent);
    }


    @Override
    protected int getLayoutId() {
        return com.pelnonor.pandateacher.R.layout.activity_ai_practice;
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    protected void onResume() {
        // The null check covers calls after onDestroy has cleared the field; the WebView and its
        // timers resume before super.onResume().
        if (webView != null) {
            webView.onResume();
            webView.resumeTimers();
        }
        super.onResume();


    }

    @Override
    protected void onPause() {
        // Audio is stopped through the controller's JS invoke before the WebView and its timers
        // are paused.
        if (scoreController != null && scoreController.getJsInvoke() != null) {
            scoreController.getJsInvoke().stopAudio();
        }
        if (webView != null) {
            webView.onPause();
            webView.pauseTimers();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The controller is released before the WebView is destroyed and nulled; after that,
        // runJavascript and evaluateWithCallback return without doing anything.
        if (scoreController != null) {
            scoreController.release();
        }
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        if (prePager) {
        }
        super.onDestroy();

    }

    @Override
    protected void initView() {
        // A missing student_id extra gives null, which String.format writes as the text null in
        // the entry URL; a missing pre-pager extra counts as false.
        studentId = getIntent().getStringExtra("student_id");
        prePager = getIntent().getBooleanExtra("extra_pre_pager", false);
        // The controller runs its scripts through runJavascriptAsync. Every listener callback only
        // logs, and onSync returns false.
        scoreController = new ScoreController(this::runJavascriptAsync, new ScoreEventListener() {
            @Override
            public void onError(ScoreError err) {
                Log.d("AiPracticeActivity", "onError: " + err);
            }

            @Override
            public void onLoadScore(String data) {
                Log.d("AiPracticeActivity", "onLoadScore: " + data);
            }

            @Override
            public void onNewRecord(RecordInfo record) {
                Log.d("AiPracticeActivity", "onNewRecord: " + record);
            }

            @Override
            public void onCursorPosition(int cursor) {
                Log.d("AiPracticeActivity", "onCursorPosition: " + cursor);
            }

            @Override
            public void onDeviceChange(DeviceChangeInfo deviceChange) {
                Log.d("AiPracticeActivity", "onDeviceChange: " + deviceChange);
            }

            @Override
            public void onLoadGraffiti() {
                Log.d("AiPracticeActivity", "onLoadGraffiti: ");
            }

            @Override
            public void onDocumentLoad() {
                Log.d("AiPracticeActivity", "onDocumentLoad: ");
            }

            @Override
            public void onPlayVideo(VideoInfo videoInfo) {
                Log.d("AiPracticeActivity", "onPlayVideo: " + videoInfo);
            }

            @Override
            public void onTrack(TrackInfo trackInfo) {
                Log.d("AiPracticeActivity", "onTrack: ");
            }

            @Override
            public void onEraser(EraserInfo eraser) {
                Log.d("AiPracticeActivity", "onEraser: " + eraser);
            }

            @Override
            public void onShowBoard(ShowBoardInfo showMask) {
                Log.d("AiPracticeActivity", "onShowBoard: " + showMask);
            }

            @Override
            public boolean onSync(String data) {
                Log.d("AiPracticeActivity", "onSync: " + data);
                return false;
            }
        });
        // Clears cached resources, disk files included, before the first page load.
        webView.clearCache(true);
        webClient = new PandaWebViewClient();
        webClient.setListener(new PandaWebViewClient.WebViewCallback() {
            @Override
            public void onPageStarted2() {
                if (webView != null) {
                    webView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageFinished2() {
                // The close button shows only on a page with no back history and only in the
                // classroom layout, reversing the swap that handleUrl makes for http links.
                if (webView != null && !webView.canGoBack() && prePager) {
                    ivClose.setVisibility(View.VISIBLE);
                    ivBack.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onHttpError() {
            }

            @Override
            public void onMainError(WebResourceError des) {
                showToast("\u52a0\u8f7d\u6570\u636e\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5\uff01");
                Log.d("AiPracticeActivity", "[WebResourceError] code: " + des.getErrorCode() + "des: " + des.getDescription());
            }

            @Override
            public boolean shouldOverrideUrl(String url) {
                // handleUrl decides whether the WebView loads the URL itself (false) or the load
                // is overridden (true).
                return handleUrl(url);
            }
        });
        webView.setWebViewClient(webClient);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int i) {
                Log.w("AiPracticeActivity", "onProgressChanged[" + i);
            }

            @Override
            public void onReceivedTitle(WebView webView, String s) {
                // A title that starts with "http" is treated as a URL and not shown, but the score
                // script is injected for every title received.
                if (!s.startsWith("http")) {
                    tvTitle.setText(s);
                }
                scoreController.injectWebScoreJs();
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                Log.d(
                        "AiPracticeActivity",
                        "[" + consoleMessage.messageLevel() + "] "  //消息级别
                                + consoleMessage.message()          //消息主体
                                + "("
                                + consoleMessage.sourceId()         //消息源, url 或 文件地址
                                + ":"
                                + consoleMessage.lineNumber()       //行号
                                + ")"
                );
                return super.onConsoleMessage(consoleMessage);
            }

            @Override
            public Bitmap getDefaultVideoPoster() {
                // Returns a 1x1 ARGB bitmap as the video poster instead of relying on the default.
                return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            }
        });
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setTextZoom(100);
        settings.setDomStorageEnabled(true);
        settings.setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Uses the platform android.webkit.WebSettings constant, which exists from API 21,
            // hence the version check.
            settings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // Replaces the whole user agent with the fixed string "xyzpl/Android".
        settings.setUserAgent("xyzpl/Android");
        // Registered before loadUrl because an added JavaScript interface only becomes visible to
        // pages loaded after it is added.
        webView.addJavascriptInterface(scoreController.getJavascriptInterface(),
                scoreController.getJavascriptInterfaceName());

        String mHost = (String) PreferenceUtils.get(this, "musvg_host", "");
        // For example, host "H" and student "42" give "H/record_list.html?studentId=42".
        String entryUrl = String.format("%s/record_list.html?studentId=%s", mHost, studentId);
        Log.d("AiPracticeActivity", "entry url: " + entryUrl);
        // Cookie sync for the entry URL runs before the page is loaded.
        WebCookieUtils.syncTbsCookies(this, entryUrl);
        webView.loadUrl(entryUrl);
        SensorsDataAutoTrackHelper.loadUrl2(webView, entryUrl);

        // Outside the classroom layout, the top margin is set to zero only when the params are
        // LinearLayout.LayoutParams, the bar turns white, and back replaces close.
        if (!prePager) {
            ViewGroup.LayoutParams layoutParams = llNoTranslucent.getLayoutParams();
            if (layoutParams instanceof LinearLayout.LayoutParams) {
                ((LinearLayout.LayoutParams) layoutParams).topMargin = 0;
                llNoTranslucent.setBackgroundColor(getResources().getColor(R.color.white));
            }
            ivClose.setVisibility(View.GONE);
            ivBack.setVisibility(View.VISIBLE);

        }
    }

    @OnClick
    @SensorsDataInstrumented
    public void onClick(View view) {
        // The back id is com.sobot.chat.R.id.iv_back, the same id the view binding uses, so the
        // cases must keep matching those ids.
        switch (view.getId()) {
            case com.sobot.chat.R.id.iv_back:
                // Back walks the WebView history first and only finishes the activity when there
                // is none left.
                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                } else {
                    if (!isFinishing()) finish();
                }
                break;
            case com.pelnonor.pandateacher.R.id.iv_close:
                if (!isFinishing()) finish();
                break;
        }
        // Click tracking runs after the switch for every bound view, whichever case matched.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }


    @Override
    public void evaluateJavascript(String js) {
        // A null script is dropped; non-null scripts are posted to the UI thread because WebView
        // calls must run there.
        if (null != js) {
            this.runOnUiThread(() -> runJavascript(js));
        }
    }

    /**
     * The WebView is null after onDestroy, so scripts posted late are ignored.
     */
    private void runJavascript(String js) {
        if (webView == null) {
            return;
        }
        webView.evaluateJavascript(js, null);
    }

    private void runJavascriptAsync(String js, @Nullable ScoreCallback<String> callback) {
        if (null != js) {
            this.runOnUiThread(() -> evaluateWithCallback(js, callback));
        }
    }

    /**
     * The callback is passed as its accept method; a null callback means the evaluation result is
     * discarded.
     */
    private void evaluateWithCallback(String js, @Nullable ScoreCallback callback) {
        if (webView == null) {
            return;
        }
        webView.evaluateJavascript(
                js,
                callback == null ? null : callback::accept);
    }

    /**
     * Returns true, so the WebView does not load, for "xyz:" URLs and any non-empty URL that does
     * not start with "http"; returns false for empty URLs and for http or https URLs.
     */
    private boolean handleUrl(String url) {
        Log.d("AiPracticeActivity", "Receive url" + url);
        if (TextUtils.isEmpty(url)) {
            return false;
        } else if (url.startsWith("xyz:")) {
            // Drops the four-character "xyz:" prefix, so "xyz:enable_virtual_dest" gives the path
            // "enable_virtual_dest".
            String path = url.substring(4);
            switch (path) {
                case "enable_virtual_dest":

                    break;
                case "disable_virtual_dest":

                    break;
                default:

            }
            return true;
        } else if (url.startsWith("http")) {
            // In the classroom layout, following an http link shows back and hides close until
            // onPageFinished2 finds no history.
            if (prePager) {
                ivBack.setVisibility(View.VISIBLE);
                ivClose.setVisibility(View.INVISIBLE);
            }
            return false;
        }
        return true;
    }
}
