/*
 * Drives BannerRouter.route with BannerItems that Gson parses from JSON, and checks the effect
 * through Robolectric: the latest toast and the next started activity. jump_type 1 is a mini
 * program that needs WeChat. jump_type 2 opens its url in a browser when open_type is 0 and in
 * NormalWebViewActivity otherwise. An unknown type, a missing url or a missing jump_info starts
 * nothing.
 */
package com.pelnonor.pandalibrary.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.Gson;
import com.pelnonor.pandalibrary.R;
import com.pelnonor.pandalibrary.TestLibApplication;
import com.pelnonor.pandalibrary.banner.model.BannerItem;
import com.pelnonor.pandalibrary.webview.NormalWebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestLibApplication.class)
public class BannerRouterTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Gson fills the item straight from the JSON, so the keys in these strings must match
     * BannerItem's serialized field names.
     */
    private static BannerItem banner(String json) {
        return new Gson().fromJson(json, BannerItem.class);
    }

    @Test
    public void miniProgramNeedsWeChat() {
        BannerItem item = banner("{\"name\":\"a\",\"jump_type\":\"1\",\"jump_info\":{\"user_name\":\"gh_1\",\"path\":\"p/index\"}}");

        // No WeChat package is installed in the test, so routing must show the not-installed toast
        // and start no activity.
        BannerRouter.route(app, item.getJumpType(), item);

        assertEquals(app.getString(R.string.invite_wx_uninstalled), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void urlWithOpenTypeZeroGoesToTheBrowser() {
        // Registering a ResolveInfo for this VIEW intent makes a browser activity resolve the url
        // in the test's package manager.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://page.example/a"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(view, browser);
        BannerItem item = banner("{\"jump_type\":\"2\",\"jump_info\":{\"url\":\"https://page.example/a\",\"open_type\":\"0\"}}");

        BannerRouter.route(app, item.getJumpType(), item);

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://page.example/a", started.getDataString());
    }

    @Test
    public void urlWithOtherOpenTypeOpensTheInAppPage() {
        BannerItem item = banner("{\"jump_type\":\"2\",\"jump_info\":{\"url\":\"https://page.example/b\",\"open_type\":\"1\"}}");

        BannerRouter.route(app, item.getJumpType(), item);

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(NormalWebViewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("https://page.example/b", started.getStringExtra("web_url"));
        // The page is started from an application context, where Android needs
        // FLAG_ACTIVITY_NEW_TASK, so that flag must be set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void otherJumpTypesAndMissingTargetsDoNothing() {
        // Three cases: an unknown jump type, a url jump with no url, and a url jump with no
        // jump_info; none may start an activity or show a toast.
        BannerRouter.route(app, "3", banner("{\"jump_type\":\"3\",\"jump_info\":{\"url\":\"https://page.example/c\"}}"));
        BannerRouter.route(app, "2", banner("{\"jump_type\":\"2\",\"jump_info\":{\"open_type\":\"1\"}}"));
        BannerRouter.route(app, "2", banner("{\"jump_type\":\"2\"}"));

        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(ShadowToast.getLatestToast());
    }
}
