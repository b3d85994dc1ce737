/*
 * Checks the first-launch privacy dialog of LoginActivity under the plain Robolectric runner, with
 * no backend. setUp resets two static fields by reflection and then builds a LoginActivity, so
 * each test starts with the SDKs not set up and a newly shown consent dialog; tearDown destroys
 * that activity. Accepting is checked through a preference flag, ThirdSdk.isInitialized and the
 * number of push register broadcasts. Declining is checked through the activity finishing, and the
 * links through the URL that the page dialog's WebView last loaded.
 */
package com.pelnonor.pandateacher.login;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.pelnonor.core.util.PreferenceUtils;
import com.pelnonor.pandateacher.R;
import com.pelnonor.pandateacher.ThirdSdk;
import com.pelnonor.pandateacher.login.ui.LoginActivity;
import com.tencent.android.tpush.XGPushBaseReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

/**
 * J2: the privacy consent shown on the first launch.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivacyConsentTest {

    private Application app;
    /**
     * Kept so tearDown can destroy the screen and recreatedScreenAsksAgain can recreate it.
     */
    private ActivityController<LoginActivity> controller;

    @Before
    public void setUp() throws Exception {
        app = ApplicationProvider.getApplicationContext();
        // Both live in static fields, which outlast a test in the same sandbox.
        setStatic(ThirdSdk.class, "initialized", false);
        setStatic(com.pelnonor.pandalibrary2.common.PrivacyDialog.class, "dialog", null);
        controller = Robolectric.buildActivity(LoginActivity.class).setup();
    }

    @After
    public void tearDown() {
        controller.destroy();
    }

    /**
     * Works only for static fields, since the receiver passed to set is null; setAccessible lets
     * it write private ones.
     */
    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Counts broadcasts sent through the Application whose type extra is the push library's
     * register type; exactly one means the push SDK registered once.
     */
    private long registerCount() {
        return shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> XGPushBaseReceiver.TYPE_REGISTER.equals(i.getStringExtra(XGPushBaseReceiver.EXTRA_TYPE)))
                .count();
    }

    /**
     * Fails the test unless the latest dialog shown is still on screen; that dialog is taken to be
     * the consent dialog.
     */
    private Dialog consentDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void acceptingStoresConsentAndStartsSdksOnce() {
        consentDialog().findViewById(R.id.tv_protocol_confirm).performClick();
        shadowOf(getMainLooper()).idle();

        // The default is true, so reading false proves the acceptance was written under this key.
        assertEquals(false, PreferenceUtils.get(app, "key_first_launch_protocol_v3.6.0", true));
        assertTrue(ThirdSdk.isInitialized());
        assertEquals(1, registerCount());

        // The main screen asks again on its start; the SDKs are not set up a second time, and a
        // later login screen shows no consent.
        ThirdSdk.initThirdSdk(app);
        // Recorded so the next check can prove a new login screen opened no dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        Robolectric.buildActivity(LoginActivity.class).setup();
        assertEquals(1, registerCount());
        assertEquals(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void decliningClosesTheScreenAndKeepsAsking() {
        Dialog dialog = consentDialog();
        dialog.findViewById(R.id.tv_protocol_cancel).performClick();
        shadowOf(getMainLooper()).idle();

        assertFalse(dialog.isShowing());
        assertTrue(controller.get().isFinishing());
        assertFalse(ThirdSdk.isInitialized());
        // Still the default true after declining, so the next launch asks again.
        assertEquals(true, PreferenceUtils.get(app, "key_first_launch_protocol_v3.6.0", true));

        Robolectric.buildActivity(LoginActivity.class).setup();
        // A new login screen shows a new dialog instance rather than reusing the declined one.
        assertNotSame(dialog, consentDialog());
    }

    @Test
    public void recreatedScreenAsksAgain() {
        Dialog first = consentDialog();
        // recreate destroys and rebuilds the activity, and the rebuilt one must show its own
        // dialog.
        controller.recreate();
        assertNotSame(first, consentDialog());
    }

    @Test
    public void agreementLinksOpenTheirPages() {
        assertLinksOpenPages(consentDialog().findViewById(R.id.tv_case_content));
        // The login screen's own agreement line opens the same pages.
        assertLinksOpenPages(controller.get().findViewById(R.id.tv_protocol));
    }

    private void assertLinksOpenPages(TextView text) {
        // Expects at least two clickable spans, the first opening the service agreement and the
        // second the privacy policy.
        ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);

        // Each link opens a dialog with a WebView, and shownPage reads the URL it was given.
        links[0].onClick(text);
        assertEquals("file:///android_asset/service_agreement.html", shownPage());
        links[1].onClick(text);
        assertEquals("file:///android_asset/teacher_privacy_policy.html", shownPage());
    }

    private String shownPage() {
        // Assumes the latest dialog is the page dialog opened by the link just clicked.
        WebView webView = ShadowDialog.getLatestDialog().findViewById(R.id.webView_empty);
        return shadowOf(webView).getLastLoadedUrl();
    }
}
