package com.pelnonor.pandalibrary.webview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.pelnonor.pandalibrary.R;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.pelnonor.pandalibrary.TestLibApplication;
import com.pelnonor.pandalibrary.base.LibBaseApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Collections;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestLibApplication.class)
public class WebViewActivityTest {
    /**
     * Replaced by setUp before every test, so no activity state carries from one test to the next.
     */
    private NormalWebViewActivity activity;

    @Before
    public void setUp() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NormalWebViewActivity.class)
                .putExtra("web_url", "https://app-sv.example/#/page");
        // setup() runs create, start and resume, so the WebView has already been handed its URL
        // when a test reads it.
        activity = Robolectric.buildActivity(NormalWebViewActivity.class, intent).setup().get();
    }

    /** The engine's own view: without the X5 core the tbs WebView runs on the system WebView. */
    private static android.webkit.WebView systemView(com.tencent.smtt.sdk.WebView webView) {
        return (android.webkit.WebView) webView.getView();
    }

    private static String withAppParams(String url) {
        // Picks '&' only when the URL already contains '?'; e.g. "a/#/page" has none and becomes
        // "a/#/page?appVersion=V&platform=android". The parameters land after the '#' fragment,
        // because only '?' is checked.
        return url + (url.contains("?") ? "&" : "?") + "appVersion=" + LibBaseApplication.getAppVersionName()
                + "&platform=android";
    }

    @Test
    public void opensTheUrlItIsGivenWithTheAppsVersion() {
        assertEquals(withAppParams("https://app-sv.example/#/page"),
                shadowOf(systemView(activity.getWebView())).getLastLoadedUrl());
    }

    @Test
    public void courseReportThatFailsReopensInTheNativeWebView() {
        String url = "https://app-sv.example/#/courseReport/teacher/42";
        // A separate activity opened on a courseReport URL, so its title and error callbacks reach
        // it alone and not the shared activity from setUp.
        NormalWebViewActivity page = Robolectric.buildActivity(NormalWebViewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NormalWebViewActivity.class).putExtra("web_url", url))
                .setup().get();
        android.webkit.WebView view = systemView(page.getWebView());
        // The title is delivered before the error because the native page is expected to carry it
        // over; it is asserted on its navigation text below.
        shadowOf(view).getWebChromeClient().onReceivedTitle(view, "Report");

        // The error is reported against the URL with the app parameters appended, which is what
        // the page actually loaded.
        shadowOf(view).getWebViewClient().onReceivedError(view, -1, "net::ERR_FAILED", withAppParams(url));

        assertTrue(page.isFinishing());
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(NativeWebViewActivity.class.getName(), next.getComponent().getClassName());
        // The started intent is run as a real NativeWebViewActivity to check it loads the same
        // URL, with the parameters present once and not appended a second time.
        NativeWebViewActivity nativePage = Robolectric.buildActivity(NativeWebViewActivity.class, next).setup().get();
        android.webkit.WebView nativeView = nativePage.findViewById(R.id.nativeWebView);
        assertEquals(withAppParams(url), shadowOf(nativeView).getLastLoadedUrl());
        assertEquals("Report", ((TextView) nativePage.findViewById(R.id.tv_navigation_text)).getText().toString());
        nativePage.findViewById(R.id.btn_back).performClick();
        assertTrue(nativePage.isFinishing());
    }

    @Test
    public void pickedImageGoesToThePageAsBase64() throws Exception {
        // Write storage is granted first so the upload request goes straight to the picker;
        // without it a permission request comes first, as callNativePickerAsksForStorageFirst
        // shows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertTrue(activity.handleUrl("panda://callNative?type=uploadImage"));
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        File png = File.createTempFile("pick", ".png");
        // A real 4x4 PNG on disk gives the activity an image file it can read and encode.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
        LocalMedia media = new LocalMedia();
        media.setPath(png.getPath());

        // Delivers the picker result in PictureSelector's own format, with one LocalMedia pointing
        // at the file.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                PictureSelector.putIntentResult(Collections.singletonList(media)));

        String js = shadowOf(systemView(activity.getWebView())).getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith("callbackHandler(\"") && js.endsWith("\")"));
        // Strips the 'callbackHandler("' prefix and the closing '")', which is 2 characters,
        // leaving only the encoded image.
        String base64 = js.substring("callbackHandler(\"".length(), js.length() - 2);
        // NO_WRAP matches single-line Base64 inside a JS string literal; a non-empty decode shows
        // the image bytes reached the page.
        assertTrue(Base64.decode(base64, Base64.NO_WRAP).length > 0);
    }

    @Test
    public void imageDataFromThePageGoesToWeChatShare() throws Exception {
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
        // The Base64 is URI-encoded because its '+', '/' and '=' characters would otherwise be
        // mangled inside the query parameter.
        String imageData = android.net.Uri.encode(Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP));

        assertTrue(activity.handleUrl("panda://shareImage?type=sceneWeiXinSession&imageData=" + imageData));
        // With no share app installed in the test host, reaching the share step ends in the
        // invite_wx_uninstalled toast, which is what the test can observe.
        assertEquals(activity.getString(R.string.invite_wx_uninstalled), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void openWeiXinWithoutWeChatShowsANoticeAndLoadsNothing() {
        assertFalse(activity.handleUrl("panda://callNative?type=openWeiXin"));
        assertEquals(activity.getString(R.string.subscribe_wx_uninstalled), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void closeViewRequestFinishesThePage() {
        assertTrue(activity.handleUrl("panda://closeViewRequest"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void errorNotifyShowsTheErrorState() {
        assertTrue(activity.handleUrl("panda://errorNotify"));

        TextView hint = activity.findViewById(R.id.tv_holder_hint);
        // The error state is shown by making the hint's parent holder visible, not the hint
        // itself.
        assertEquals(View.VISIBLE, ((View) hint.getParent()).getVisibility());
        assertEquals(activity.getString(R.string.network_error), hint.getText().toString());
    }

    @Test
    public void callNativePickerAsksForStorageFirst() {
        assertTrue(activity.handleUrl("panda://callNative?type=pickImage"));

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Both storage permissions are requested, in this order, and the page stays open while the
        // request is pending.
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void unknownLinksLoadAsPages() {
        assertFalse(activity.handleUrl("panda://somethingNew"));
        assertFalse(activity.handleUrl("panda://shareImage?type=weibo&url=https://img.example/a.png"));
        assertFalse(activity.handleUrl("https://app-sv.example/#/next"));
        assertFalse(activity.isFinishing());
    }
}
