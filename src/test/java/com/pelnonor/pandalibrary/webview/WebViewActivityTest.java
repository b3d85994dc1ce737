package com.pelnonor.pandalibrary.webview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.pelnonor.pandalibrary.R;
import com.pelnonor.pandalibrary.TestLibApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestLibApplication.class)
public class WebViewActivityTest {
    private NormalWebViewActivity activity;

    @Before
    public void setUp() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NormalWebViewActivity.class)
                .putExtra("web_url", "https://app-sv.example/#/page");
        activity = Robolectric.buildActivity(NormalWebViewActivity.class, intent).setup().get();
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
        assertEquals(View.VISIBLE, ((View) hint.getParent()).getVisibility());
        assertEquals(activity.getString(R.string.network_error), hint.getText().toString());
    }

    @Test
    public void callNativePickerAsksForStorageFirst() {
        assertTrue(activity.handleUrl("panda://callNative?type=pickImage"));

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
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
