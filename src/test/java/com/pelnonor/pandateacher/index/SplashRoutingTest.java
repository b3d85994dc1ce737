/*
 * Launches SplashActivity with different stored login values and intents, advances the main
 * looper's clock, and checks which activity it starts and whether it finishes. Delayed routing is
 * checked by idling just short of two seconds and then up to them. Notification launches route
 * without any idling, and a brought-to-front launch routes nowhere. No server is involved; logIn
 * only writes preferences.
 */
package com.pelnonor.pandateacher.index;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import com.pelnonor.core.util.PreferenceUtils;
import com.pelnonor.pandateacher.R;
import com.pelnonor.pandateacher.index.ui.SplashActivity;
import com.pelnonor.pandateacher.index.ui.TeacherGuideActivity;
import com.pelnonor.pandateacher.index.ui.main.MainActivity;
import com.pelnonor.pandateacher.login.ui.LoginActivity;
import com.tencent.android.tpush.XGPushClickedResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * J1: where the splash screen goes on launch (J26: the guide on the first one).
 */
@RunWith(RobolectricTestRunner.class)
public class SplashRoutingTest {

    private Application app;

    @Before
    public void setUp() {
        app = ApplicationProvider.getApplicationContext();
    }

    /**
     * setup runs create, start and resume, so anything the splash posts waits on the main looper.
     */
    private SplashActivity launch(Intent intent) {
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    /**
     * Both values count as a stored login; a cookie without teacher_id goes to login instead.
     */
    private void logIn() {
        PreferenceUtils.setCookie(app, "sid=teacher");
        PreferenceUtils.put(app, "teacher_id", "7");
    }

    @Test
    public void firstLaunchOpensGuideAfterTwoSecondsLaterLaunchesLogin() {
        SplashActivity splash = launch(new Intent(app, SplashActivity.class));

        // At 1900 ms nothing has been started yet.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(splash).getNextStartedActivity());

        // Another 100 ms reaches 2000 ms, when a first launch starts the guide and the splash
        // finishes.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(TeacherGuideActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        TeacherGuideActivity guide = Robolectric.buildActivity(TeacherGuideActivity.class, next).setup().get();
        guide.findViewById(R.id.tv_guide_skip).performClick();
        shadowOf(getMainLooper()).idle(); // lets ButterKnife's click debounce turn back on
        assertEquals(LoginActivity.class.getName(),
                shadowOf(guide).getNextStartedActivity().getComponent().getClassName());

        // The guide was handled in the first part, so a second launch without a login goes
        // straight to LoginActivity.
        splash = launch(new Intent(app, SplashActivity.class));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(LoginActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void storedLoginOpensMain() {
        logIn();
        SplashActivity splash = launch(new Intent(app, SplashActivity.class));

        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void cookieWithoutTeacherIdGoesToLoginAndDropsCookie() {
        // With isShowGuide false, the guide branch is skipped and the login check is reached.
        PreferenceUtils.put(app, "isShowGuide", false); // the guide was seen on an earlier launch
        PreferenceUtils.setCookie(app, "sid=teacher");
        SplashActivity splash = launch(new Intent(app, SplashActivity.class));

        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The splash also drops the cookie, which then reads back as empty.
        assertEquals("", PreferenceUtils.getCookie(app));
    }

    @Test
    public void notificationLaunchRoutesAtOnceToPushLink() {
        logIn();
        // The push payload is the JSON content of an XGPushClickedResult in the tag.tpush.NOTIFIC
        // extra, here a link to lesson records.
        Intent intent = new Intent(app, SplashActivity.class)
                .putExtra("tag.tpush.NOTIFIC", new XGPushClickedResult("{\"url\":\"panda://app/lessonRecords\"}", 0));
        SplashActivity splash = launch(intent);

        // Read from the application's shadow, with no idling: routing happened during setup.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The lesson-records link is passed on as the from extra push_open_class_record.
        assertEquals("push_open_class_record", next.getStringExtra("from"));
        assertTrue(splash.isFinishing());

        // a notification without a link opens the main screen
        launch(new Intent(app, SplashActivity.class)
                .putExtra("tag.tpush.NOTIFIC", new XGPushClickedResult("{\"id\":\"4003\"}", 0)));
        // A payload with only an id still routes to MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void splashBroughtToFrontFinishesWithoutRouting() {
        logIn();
        // With this flag the splash finishes during setup.
        Intent intent = new Intent(app, SplashActivity.class).addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        SplashActivity splash = launch(intent);

        assertTrue(splash.isFinishing());
        // Three seconds is past the routing delay, yet neither the splash nor the application has
        // started anything.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
