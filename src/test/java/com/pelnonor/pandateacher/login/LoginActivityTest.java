/*
 * Drives LoginActivity under BackendRunner against a BackendServer that setUp starts before each
 * test, along with a new ApiClient and a new activity. The tests fill and click views through the
 * small helpers at the bottom. They then check what the server recorded (its issued codes, its
 * request log and its data store), the latest toast, and what PreferenceUtils kept. Results of a
 * click arrive after it returns, so every outcome that depends on a request is polled with waitFor
 * rather than checked straight away.
 */
package com.pelnonor.pandateacher.login;

import static com.pelnonor.core.TestServer.resetClient;
import static com.pelnonor.core.TestServer.PHONE;
import static com.pelnonor.core.TestServer.logSince;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.pelnonor.core.api.ApiClient;
import com.pelnonor.core.util.PreferenceUtils;
import com.pelnonor.pandateacher.R;
import com.pelnonor.pandateacher.index.ui.main.MainActivity;
import com.pelnonor.pandateacher.login.ui.LoginActivity;
import com.pelnonor.stub.BackendRunner;
import com.pelnonor.stub.BackendServer;
import com.tencent.android.tpush.XGPushConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import static com.pelnonor.core.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J3: log in with the phone and the SMS or voice-call code the backend stand-in issued. */
@RunWith(BackendRunner.class)
public class LoginActivityTest {
    /**
     * Read by the tests through issuedCode, log and store to see what the app sent and what the
     * server answered.
     */
    private BackendServer server;
    private LoginActivity activity;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start();
        // ApiClient is a process-wide singleton whose cookie interceptors keep the Application they were built
        // with; Robolectric makes a new Application per test, so each test starts with a new client.
        resetClient();
        // Built after resetClient, so any ApiClient the activity obtains while it is created is
        // the new one; setup() takes it to resumed, so its views can be typed into at once.
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @Test
    public void smsCodeLogin_storesSessionAndTeacherAndOpensMain() {
        // The phone must be in the field before the get-code click; with an empty field the click
        // only shows a toast, as the empty-phone test shows.
        type(R.id.et_login_phone_number, PHONE);
        click(R.id.iv_login_get_verification_code);
        TextView getCode = activity.findViewById(R.id.iv_login_get_verification_code);
        // The button turning disabled is the sign that the code request was accepted and the
        // countdown started.
        waitFor(() -> !getCode.isEnabled()); // the countdown runs
        // Read from the server rather than the screen; null would mean no code was issued for this
        // phone.
        String code = server.issuedCode(PHONE);
        assertNotNull(code);

        type(R.id.et_login_verification_code, code);
        ((CheckBox) activity.findViewById(R.id.ck_agree)).setChecked(true);
        click(R.id.btn_login);
        // The activity finishing itself is taken as the sign that login succeeded and the next
        // screen was started.
        waitFor(activity::isFinishing);

        // The stored cookie is a name=value pair whose name is the server's session cookie.
        assertTrue(PreferenceUtils.getCookie(activity).startsWith(BackendServer.SESSION_COOKIE + "="));
        // The empty default makes a missing teacher_id fail here instead of passing silently.
        assertEquals("1001", PreferenceUtils.get(activity, "teacher_id", ""));
        // the login binds this install's push token to the teacher at the stand-in
        String token = "\"push_token\":\"" + XGPushConfig.getToken(activity) + "\"";
        // Rows from the store are matched through their toString text, so the token is looked for
        // as its JSON fragment; polled because the binding request goes out after login completes.
        waitFor(() -> ((List<?>) server.store.where("teachers", "teacher_id", "1001")).get(0).toString().contains(token));
        // getNextStartedActivity consumes the recorded intent, so it is read once and reused
        // below.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // the main screen's first calls go out with the stored session cookie
        int from = server.log.size();
        // Built with the very intent LoginActivity started, extras included.
        Robolectric.buildActivity(MainActivity.class, next).setup();
        // The "-> ok" suffix shows the server accepted the request, which it would not with a
        // missing or wrong session.
        waitFor(() -> logSince(server, from).contains("GET /teacher_app/schedule/schedule_num -> ok"));
    }

    @Test
    public void countdownEndsWithoutCode_voiceButtonAsksForVoiceCall() {
        type(R.id.et_login_phone_number, PHONE);
        click(R.id.iv_login_get_verification_code);
        TextView getCode = activity.findViewById(R.id.iv_login_get_verification_code);
        waitFor(() -> !getCode.isEnabled());
        // Advances the main looper's clock by 61 seconds, so every countdown tick posted within
        // that span runs without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(getCode.isEnabled());

        // Scans every dialog shown so far; only one still showing and holding the voice-call view
        // counts, and the last such match wins.
        View voice = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.id_voice_call) != null) voice = d.findViewById(R.id.id_voice_call);
        }
        assertNotNull("voice-call dialog shown", voice);
        // Log baseline taken just before the click, so the check below sees only the voice-call
        // request.
        int from = server.log.size();
        voice.performClick();
        waitFor(() -> logSince(server, from).contains("voice-call code for " + PHONE));
        // Asking for a voice call starts the countdown again, which disables the button anew.
        waitFor(() -> !getCode.isEnabled());
    }

    @Test
    public void emptyOrMalformedPhone_noCodeAndNoCountdown() {
        // Empty-phone check: the request log must not grow at all, which proves the phone is
        // checked before any request is sent.
        int from = server.log.size();
        click(R.id.iv_login_get_verification_code);
        // One idle is enough here because the empty-phone check makes no request.
        idle();
        assertEquals(activity.getString(R.string.login_error_message_phone_number_is_not_empty_text), ShadowToast.getTextOfLatestToast());
        assertEquals("no request for an empty phone", from, server.log.size());

        // Clears the previous toast so the waitFor below waits for the new one instead of matching
        // the old.
        ShadowToast.reset();
        // Seven digits, too short to be accepted as a phone number.
        type(R.id.et_login_phone_number, "1380013");
        click(R.id.iv_login_get_verification_code);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Please enter a valid phone number", ShadowToast.getTextOfLatestToast());
        // The button staying enabled shows no countdown was started for the rejected number.
        assertTrue(((TextView) activity.findViewById(R.id.iv_login_get_verification_code)).isEnabled());
        assertNull(server.issuedCode("1380013"));
    }

    @Test
    public void wrongCode_showsServerMessageAndStays() {
        type(R.id.et_login_phone_number, PHONE);
        click(R.id.iv_login_get_verification_code);
        waitFor(() -> server.issuedCode(PHONE) != null);
        // Picks a six-digit code that cannot equal the issued one: if the server issued "000000"
        // the test types "111111".
        String wrong = server.issuedCode(PHONE).equals("000000") ? "111111" : "000000";
        type(R.id.et_login_verification_code, wrong);
        ((CheckBox) activity.findViewById(R.id.ck_agree)).setChecked(true);
        click(R.id.btn_login);
        waitFor(() -> "Wrong verification code".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

        // A failed login leaves the screen open, starts nothing and stores no cookie.
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("", PreferenceUtils.getCookie(activity));
    }

    /**
     * Sets the text directly, so no key events or IME actions are involved.
     */
    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * Runs every task queued on the main looper whose time has come, without advancing the clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
