package com.pelnonor.pandalibrary.webview;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.OnClick;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.pelnonor.core.glide.ImageLoader;
import com.pelnonor.core.mvp.BasePresenter;
import com.pelnonor.core.util.NetworkUtil;
import com.pelnonor.core.util.PreferenceUtils;
import com.pelnonor.core.util.ToastUtils;
import com.pelnonor.pandalibrary.R;
import com.pelnonor.pandalibrary.R2;
import com.pelnonor.pandalibrary.base.BaseActivity;
import com.pelnonor.pandalibrary.base.LibBaseApplication;
import com.pelnonor.pandalibrary.base.flavor.FlavorUrl;
import com.pelnonor.pandalibrary.common.utils.AndroidBug5497Workaround;
import com.pelnonor.pandalibrary.common.utils.PermissionHelper;
import com.pelnonor.pandalibrary.common.utils.WebCookieUtils;
import com.pelnonor.pandalibrary.share.WxShareRequests;
import com.pelnonor.pandalibrary2.ui.widget.PrimaryRelativeLayout;
import com.pelnonor.pandalibrary2.ui.widget.dialog.PandaDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;

public abstract class WebViewActivity extends BaseActivity {

    RelativeLayout actionBar;
    View statusBar;
    TextView titleText;
    @Nullable
    PrimaryRelativeLayout primaryLayout;
    WebView webView;

    PandaWebViewClient webViewClient;
    /**
     * Starts at 1 and is reset to 1 on every page start. onLoadError overwrites it with the
     * engine's code, and onLoadFinish shows the error state only when it is negative.
     */
    private int errorCode = 1;
    /**
     * Created in initView. onRequestPermissionsResult forwards to it, and handleImageRequest
     * relies on its callbacks.
     */
    public PermissionHelper permissionHelper;

    /**
     * Registered with the app id from LibBaseApplication in initView. Used to check that the app
     * is installed, to open it and to send share requests.
     */
    public IWXAPI wxApi;

    @Override
    public int getLayoutId() {
        return R.layout.activity_webview;
    }

    @Override
    public void initView() {
        // Views are looked up here, and setupWebView runs only after these assignments because it
        // uses webView and, in its callbacks, titleText and primaryLayout.
        actionBar = findViewById(R.id.rl_common_action_bar);
        statusBar = findViewById(R.id.view_status_bar);
        titleText = findViewById(R.id.tv_navigation_text);
        primaryLayout = findViewById(R.id.id_primary_relative_layout);
        webView = findViewById(R.id.webView);
        // Exactly one of the action bar and the status bar spacer is visible; the spacer takes the
        // subclass's color.
        if (isActionBarEnabled()) {
            actionBar.setVisibility(View.VISIBLE);
            statusBar.setVisibility(View.GONE);
        } else { //配置statusbar
            actionBar.setVisibility(View.GONE);
            statusBar.setVisibility(View.VISIBLE);
            statusBar.setBackgroundResource(getStatusBarColorRes());
        }
        // setupWebView calls getUrl and starts loading, so subclasses must be able to return their
        // URL by this point.
        setupWebView();
        //用于处理输入框被遮挡
        if (!NetworkUtil.checkDeviceHasNavigationBar(this)) AndroidBug5497Workaround.assistActivity(this);
        //错误页面的重试
        if (primaryLayout != null) primaryLayout.setErrorRetryListener(this::retryLoad);

        permissionHelper = new PermissionHelper(this);
        //初始化wx配置
        wxApi = WXAPIFactory.createWXAPI(this, LibBaseApplication.getLibApp().getWXAppId(), false);
        wxApi.registerApp(LibBaseApplication.getLibApp().getWXAppId());
    }

    /**
     * Wired to the error page's retry action. It shows loading and then loads the original entry
     * URL, not the current page, so any in-page navigation is dropped.
     */
    private void retryLoad() {
        primaryLayout.showLoading();
        reloadEntryUrl();
    }

    @Override
    protected BasePresenter createPresenter() {
        // Returning null means no presenter backs this screen.
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        //僅針對webview
        if (webView != null) {
            webView.onResume();
            webView.resumeTimers();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        //僅針對webview
        if (webView != null) {
            // Paired with onResume so the page does not keep running timers while the screen is
            // hidden.
            webView.onPause();
            webView.pauseTimers();
        }
    }

    @Override
    public void onDestroy() {
        // The listener is detached first, so late client callbacks do nothing. The web view is
        // then destroyed and nulled, which the null checks in onResume and onPause depend on.
        clearListener();
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @OnClick({
            R2.id.btn_back,
    })
    public void onViewClicked(View view) {
        // Only the back button is bound here. It goes through onBackPressed so that it also walks
        // back through the page history.
        int viewId = view.getId();
        if (R.id.btn_back == viewId) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // Steps back through web history first; the activity closes only when there is no page to
        // go back to.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {
        // Clears the cached content, including disk files, before the first load, so the page is
        // fetched fresh each time the screen opens.
        webView.clearCache(true);
        webViewClient = new PandaWebViewClient();
        webViewClient.setListener(new PandaWebViewClient.PageEventListener() {
            @Override
            public void onLoadStart() {
                // Resetting here keeps an error code from an earlier load from leaking into the
                // next page's finish check.
                errorCode = 1;

            }

            @Override
            public void onLoadFinish() {
                if (primaryLayout != null) {
                    // Only negative codes count as failures. Any other value, including the reset
                    // value 1, shows the content.
                    if (errorCode < 0) {
                        primaryLayout.showError();
                    } else {
                        primaryLayout.showContent();
                    }
                }
            }

            @Override
            public void onLoadError(int i, String s) {
                // For a URL containing courseReport with code -1, the same URL and the current
                // title are passed to NativeWebViewActivity and this screen finishes. Other
                // courseReport codes skip both the reload and the handoff and only reach the title
                // reset. Any other URL reloads at once.
                errorCode = i;
                if (getUrl().contains("courseReport")) {
                    if (i == -1) {
                        Intent intent = new Intent(WebViewActivity.this, NativeWebViewActivity.class);
                        intent.putExtra("url_extra",WebViewActivity.this.getUrl());
                        intent.putExtra("title_extra",WebViewActivity.this.titleText.getText().toString());
                        startActivity(intent);
                        finish();
                        return;
                    }
                } else {
                    webView.reload();
                }

                // Unless the subclass fixes the title, the app name replaces the title of the
                // failed page.
                if (!isTitleFixed()) titleText.setText(getString(R.string.app_name));
            }

            @Override
            public void onHttpError() {
                if (!isTitleFixed()) titleText.setText(getString(R.string.app_name));
            }

            @Override
            public boolean onOverrideUrl(String url) {
                // Returning true here stops the web view from loading the URL itself.
                return handleUrl(url);
            }

            @Override
            public void onTitleReceived(String title) {
                // Titles from onPageFinished apply only from Lollipop up. The chrome client's
                // onReceivedTitle below sets titles on any version.
                if (!isTitleFixed() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    titleText.setText(title);
            }
        });

        webView.setWebViewClient(webViewClient);
        // Static call: remote debugging of page contents is switched off for every web view in the
        // process.
        WebView.setWebContentsDebuggingEnabled(false);
        WebSettings webSettings = webView.getSettings();
        //支持javascript
        webSettings.setJavaScriptEnabled(true);
        // A wide viewport together with overview mode lets pages that declare a viewport size
        // themselves, and zooms other pages out to fit the width.
        webSettings.setUseWideViewPort(true);
        //调整到适合webView的大小
        webSettings.setLoadWithOverviewMode(true);
        //适配H5不同屏幕的分辨率。
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // A fixed 100 percent text zoom keeps the system font size from rescaling page text.
        webSettings.setTextZoom(100);
        // Enables localStorage and sessionStorage for the page.
        webSettings.setDomStorageEnabled(true);
        // An HTTPS page will never load HTTP subresources.
        webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);

        //设置WebChromeClient，处理标题和视频封面
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (!isTitleFixed()) titleText.setText(title);
            }

            @Override
            public Bitmap getDefaultVideoPoster() {
                // A 1x1 bitmap replaces the default video poster, so no placeholder graphic is
                // drawn before playback.
                return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            }
        });
        //隐藏滚动条
        try {
            // Any exception here, including one caused by a null extension, is printed and setup
            // continues.
            webView.getX5WebViewExtension().setHorizontalScrollBarEnabled(false);//水平不显示
            webView.getX5WebViewExtension().setVerticalScrollBarEnabled(false); //垂直不显示
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Adds the app version and platform=android to the URL, using & when a query already
        // exists. For example, a.html?id=3 becomes a.html?id=3&appVersion=<name>&platform=android,
        // while a.html becomes a.html?appVersion=<name>&platform=android.
        final String url = getUrl();
        String entryUrl;
        if (url.contains("?")) {
            entryUrl = url + "&appVersion=" + LibBaseApplication.getAppVersionName() + "&platform=android";
        } else {
            entryUrl = url + "?appVersion=" + LibBaseApplication.getAppVersionName() + "&platform=android";
        }
        //同步cookie
        WebCookieUtils.syncTbsCookies(this, entryUrl);
        //设置允许第三方Cookie写入
        WebCookieUtils.setAcceptThirdPartyCookies2(webView, true);
        // Cookies are synced and third-party cookies allowed before this call, so the first
        // request already carries them.
        webView.loadUrl(entryUrl);
        // The same entry URL is also handed to the analytics SDK helper.
        SensorsDataAutoTrackHelper.loadUrl2(webView, entryUrl);
    }

    /**
     * Reloads the current page, unlike retryLoad, which goes back to the entry URL. It is
     * available to subclasses.
     */
    protected void reloadPage() {
        com.orhanobut.logger.Logger.t(tag).d("reload");
        if (primaryLayout != null) primaryLayout.showLoading();
        webView.reload();
    }

    /**
     * Triggered by the errorNotify scheme. It does nothing when the layout has no
     * PrimaryRelativeLayout.
     */
    protected void showErrorState() {
        if (primaryLayout != null) primaryLayout.showError();
    }

    protected abstract boolean isActionBarEnabled();

    @ColorRes
    protected abstract int getStatusBarColorRes();

    protected abstract String getUrl();

    /**
     * Subclasses return true to keep their own title; every title update in this class checks this
     * method first.
     */
    protected boolean isTitleFixed() {
        return false;
    }

    /**
     * Picks a default base URL from the build flavor, with unknown flavors falling back to the
     * master default. A stored vue_url preference, when present, takes precedence over that
     * default.
     */
    protected String getVueUrl() {
        String target;
        switch (FlavorUrl.getFlavor()) {
            case "dev":
                target = "http://app-sv-dev.example/#/";
                break;
            case "test":
                target = "http://app-sv-test.example/#/";
                break;
            case "pre":
                target = "http://app-sv-pre.example/#/";
                break;
            case "master":
            default:
                target = "https://app-sv.example/#/";
                break;
        }
        return (String) PreferenceUtils.get(this, "vue_url", target);
    }

    public WebView getWebView() {
        return webView;
    }

    protected boolean handleUrl(String url) {
        Uri uri = Uri.parse(url);
        String type = uri.getQueryParameter("type");
        if (url.startsWith("panda://callNative") && "openWeiXin".equals(type)) {
            if (!wxApi.isWXAppInstalled()) {
                ToastUtils.showError(R.string.subscribe_wx_uninstalled);
                return false;
            } else {
                wxApi.openWXApp();
            }
            return true;
        }
        return handleCustomScheme(url);
    }

    /**
     * Clearing the listener makes later client callbacks no-ops, because each one checks for null.
     */
    private void clearListener() {
        if (webView != null && webViewClient != null) webViewClient.setListener(null);
    }

    private void reloadEntryUrl() {
        String url = getUrl();
        com.orhanobut.logger.Logger.t("WebViewActivity").d("retry->%s", url);
        // Adds the same parameters as the entry URL in setupWebView. Cookies are not synced again
        // here.
        url += ((url.contains("?")) ? ("&") : ("?")) + "appVersion=" + LibBaseApplication.getAppVersionName() + "&platform=android";
        Log.d("WebViewActivity", "entry url " + url);
        webView.loadUrl(url);
        SensorsDataAutoTrackHelper.loadUrl2(webView, url);
    }

    //region:js交互协议相关
    //scheme必须为panda://开头
    protected boolean handleCustomScheme(String url) {
        // The prefixes are checked in order. Because handleUrl has already taken callNative with
        // openWeiXin, a callNative URL that reaches this point opens the image picker. The
        // returned boolean tells the web view whether the URL was consumed.
        if (TextUtils.isEmpty(url)) return false;
        if (url.startsWith("panda://shareImage")) {
            return handleShareScheme(url);
        } else if (url.startsWith("panda://closeViewRequest")) {
            finish();
            return true;
        } else if (url.startsWith("panda://errorNotify")) { //js提供错误反馈
            showErrorState();
            return true;
        } else if (url.startsWith("panda://callNative")) { //图片上传
            //展示选择框
            openImagePicker();
            return true;
        }
        return false;
    }

    //打开自带的图库选择图片
    protected void openImagePicker() {
        // Without write permission the method only requests it and returns; the gallery is not
        // opened on this call.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            //申请权限
            ActivityCompat.requestPermissions(this, permissions, flag);
        } else {
            // Single selection with the camera option and compression enabled. The result comes
            // back in onActivityResult under CHOOSE_REQUEST.
            PictureSelector.create(this)
                    .openGallery(PictureMimeType.ofImage())
                    .imageSpanCount(3)
                    .selectionMode(PictureConfig.SINGLE)// 多选 or 单选
                    .isCamera(true)// 是否显示拍照按钮
                    .isZoomAnim(false)// 图片列表点击 缩放效果
                    .compress(true)// 是否压缩 true or false
                    .rotateEnabled(false) // 裁剪是否可旋转图片
                    .forResult(PictureConfig.CHOOSE_REQUEST);
        }
    }

    //传输选择到的图片数据到js进行后续处理
    protected void sendImageToWeb(LocalMedia localMedia) {
        // Decodes the file, re-encodes it as JPEG at quality 80, base64-encodes it and passes it
        // to the page's callbackHandler as a quoted string. NO_WRAP keeps line breaks out of the
        // JavaScript string literal. If the file cannot be decoded, the page gets no callback.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        Bitmap bitmap = BitmapFactory.decodeFile(localMedia.getPath());
        if (bitmap == null) return;
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);
        byte[] data = byteArrayOutputStream.toByteArray();
        String base64 = Base64.encodeToString(data, Base64.NO_WRAP);
        String javascriptMethod = "callbackHandler(\"" + base64 + "\")";
        this.getWebView().evaluateJavascript(javascriptMethod, null);
    }

    //微信分享处理端口
    protected boolean handleShareScheme(String url) {
        // Chooses the action from type. weChat and friendCircle share an image loaded from the url
        // parameter to chat or to the timeline. sceneWeiXinSession and sceneWeiXinTimeline share
        // base64 imageData. local and sceneSaveToLocal save to the gallery from a URL or from
        // base64. Any other type returns false.
        Uri uri = Uri.parse(url);
        String type = uri.getQueryParameter("type");
        switch (type) {
            case "weChat":
                String urlText = uri.getQueryParameter("url");
                shareImageUrl(SendMessageToWX.Req.WXSceneSession, urlText);
                return true;
            case "friendCircle":
                String url2 = uri.getQueryParameter("url");
                shareImageUrl(SendMessageToWX.Req.WXSceneTimeline, url2);
                return true;
            case "local":
                String pic = uri.getQueryParameter("url");
                handleImageRequest("url", pic);
                return true;
            case "sceneWeiXinSession":
                String data1 = uri.getQueryParameter("imageData");
                shareBase64Image(SendMessageToWX.Req.WXSceneSession, data1);
                return true;
            case "sceneWeiXinTimeline":
                String data2 = uri.getQueryParameter("imageData");
                shareBase64Image(SendMessageToWX.Req.WXSceneTimeline, data2);
                return true;
            case "sceneSaveToLocal":
                String data3 = uri.getQueryParameter("imageData");
                handleImageRequest("imageData", data3);
                return true;
        }
        return false;
    }

    //base64转图片后，直接进行分享
    protected void shareBase64Image(int scene, String data) {
        // Invalid base64 makes decode throw IllegalArgumentException, which is only logged. Bytes
        // that are not an image produce a null bitmap, which shareBitmap drops.
        if (TextUtils.isEmpty(data)) return;
        byte[] decode = null;
        try {
            decode = Base64.decode(data, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(decode, 0, decode.length);
            shareBitmap(bitmap, scene);
        } catch (IllegalArgumentException e) {
            com.orhanobut.logger.Logger.t(tag).e("openWXShareWithData->decodeError->%s", e.getMessage());
        }
    }

    protected void shareImageUrl(int sceneType, String imageUrl) {
        // The image loads asynchronously, and sharing happens only when the bitmap arrives. Only
        // onResourceReady is overridden, so a failed load shares nothing.
        SimpleTarget<Bitmap> target = new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                shareBitmap(resource, sceneType);
            }
        };
        ImageLoader.with(this)
                .asBitmap()
                .load(imageUrl)
                .into(target);
    }

    protected void shareBitmap(Bitmap resource, int sceneType) {
        // Null bitmaps are dropped, and a missing WeChat app gets an info toast instead of a
        // request. WxShareRequests builds the image request for the given scene.
        if (resource == null) return;
        if (!wxApi.isWXAppInstalled()) {
            ToastUtils.showInfo(R.string.invite_wx_uninstalled);
            return;
        }
        wxApi.sendReq(WxShareRequests.createImageRequest(sceneType, resource));

    }

    //保存图片到本地
    private void handleImageRequest(String type, String data) {
        // Both read and write storage are required. If either is missing, the save runs from the
        // permission callback once both are granted, and a denial offers the settings dialog. type
        // selects the source: url downloads a file and imageData decodes base64; any other value
        // does nothing.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissionHelper.requestPermission(getResources().getString(R.string.permission_write_and_read), //权限申请描述
                    new PermissionHelper.PermissionCallback() {
                        @Override
                        public void onGranted(String... permissions) {
                            if ("url".equals(type))
                                saveImageFromUrl(data);
                            else if ("imageData".equals(type))
                                saveBase64Image(data);
                        }

                        @Override
                        public void onDenied(String... permissions) {
                            showPermissionDialog();
                        }

                    }, //权限申请回调
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE);
        } else {
            if ("url".equals(type))
                saveImageFromUrl(data);
            else if ("imageData".equals(type))
                saveBase64Image(data);
        }
    }

    protected void saveImageFromUrl(String imageUrl) {
        // Downloads the image to a file through ImageLoader, then decodes it and saves it. A
        // missing or absent file ends the save silently.
        SimpleTarget<File> target = new SimpleTarget<File>() {
            @Override
            public void onResourceReady(File resource, Transition<? super File> transition) {
                if (resource == null || !resource.exists()) return;
                Bitmap bitmap = BitmapFactory.decodeFile(resource.getAbsolutePath());
                saveBitmapToGallery(bitmap);
            }
        };
        ImageLoader.with(this)
                .asFile()
                .load(imageUrl)
                .into(target);
    }

    protected void saveBase64Image(String data) {
        if (TextUtils.isEmpty(data)) return;
        byte[] decode = null;
        try {
            // As in shareBase64Image, invalid base64 is caught and logged, and nothing is saved.
            decode = Base64.decode(data, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(decode, 0, decode.length);
            saveBitmapToGallery(bitmap);
        } catch (IllegalArgumentException e) {
            com.orhanobut.logger.Logger.t(tag).e("saveToLocalWithData->decodeError->%s", e.getMessage());
        }
    }

    protected void saveBitmapToGallery(Bitmap bitmap) {
        //将图片保存到系统相册
        String url = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "img" + System.currentTimeMillis(), null);
        if (url == null) return;
        //通知图库更新
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        // The media scanner is told about the new URI and a success toast is shown; a null URI
        // skips both.
        mediaScanIntent.setData(Uri.parse(url));
        sendBroadcast(mediaScanIntent);
        ToastUtils.showInfo(R.string.save_success);
    }

    /**
     * Shown after storage permission is denied. The positive button opens this app's system
     * settings page and reports the click to analytics; cancel only dismisses the dialog.
     */
    protected void showPermissionDialog() {
        new PandaDialog(this)
                .setDialogMessage(R.string.permission_write_and_read).setDialogPositiveButton(R.string.setting, (dialog, which) -> {
            openAppSettings();
            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
        })
                .setDialogNegativeButton(R.string.dialog_cancel, null)
                .show();
    }

    private void openAppSettings() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A package URI naming this app targets its application details page.
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }
    //endregion

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding here is what lets the PermissionHelper callbacks from handleImageRequest
        // fire.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful picker results are handled. Just the first item is sent, which matches
        // the single-selection mode.
        if (resultCode == Activity.RESULT_OK && requestCode == PictureConfig.CHOOSE_REQUEST) {
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            if (selectList == null || selectList.size() == 0) {
                com.orhanobut.logger.Logger.t(tag).d("ignore!uploadLocalTune with null/zero objects!");
                return;
            }
            LocalMedia localMedia = selectList.get(0);
            sendImageToWeb(localMedia);
        }
    }


}
