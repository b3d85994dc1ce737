/*
 * Robolectric tests that run ApiClient against a TestServer created fresh in each setUp. The
 * server sets a cookie on the sign-in path, and the test class itself subscribes on EventBus to
 * collect NotLoginEvents. tearDown unregisters the test, stops the server and resets the RxJava
 * plugins. That reset keeps the virtual clock installed by the retry test from reaching later
 * tests.
 */
package com.pelnonor.core.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.pelnonor.core.TestCoreApplication;
import com.pelnonor.core.TestServer;
import com.pelnonor.core.base.ErrorConsumer;
import com.pelnonor.core.base.RetryUtils;
import com.pelnonor.core.model.NotLoginEvent;
import com.pelnonor.core.model.ResponseModel2;

import io.reactivex.Observable;
import io.reactivex.observers.TestObserver;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import retrofit2.http.GET;

/**
 * The HTTP client every job goes through (ApiClient with its interceptors and converter), against
 * a local server: the sign-in cookie, the logout on a not-logged-in answer, and the retry and
 * error helpers the repositories use.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestCoreApplication.class)
public class HttpClientTest {

    /**
     * Two paths on the local server: one whose reply sets the session cookie, and one that returns
     * plain data.
     */
    public interface Api {
        @GET("/teacher_app/auth/signin")
        Observable<ResponseModel2> signIn();

        @GET("/teacher_app/schedule/list")
        Observable<ResponseModel2> schedules();
    }

    private TestServer server;
    /**
     * A copy-on-write list, so onEvent can add from whichever thread posts the event while the
     * test reads the list.
     */
    private final List<Object> events = new CopyOnWriteArrayList<>();

    @Subscribe
    public void onEvent(NotLoginEvent event) {
        events.add(event);
    }

    @Before
    public void setUp() throws IOException {
        server = new TestServer();
        // Every sign-in reply carries this Set-Cookie, and the first test expects it back on the
        // next request.
        server.cookie("/teacher_app/auth/signin", "session=abc123; Path=/");
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        server.close();
        RxJavaPlugins.reset();
    }

    private Api api() {
        // Each call goes through ApiClient's singleton, which persists between calls until
        // TestServer.resetClient clears it.
        return ApiClient.getInstance().createRetrofitService(Api.class);
    }

    @Test
    public void signInCookieIsSavedAndSentWithLaterRequests() {
        api().signIn().blockingFirst();
        api().schedules().blockingFirst();

        // Index 1 is the schedules request, sent after sign-in; the Cookie header echoes the
        // stored value whole, Path attribute included.
        assertEquals("session=abc123; Path=/", server.requests.get(1).headers.getFirst("Cookie"));
        assertEquals("Application:core-test", server.requests.get(1).headers.getFirst("User-Agent"));
    }

    @Test
    public void offlineRequestIsAnsweredFromTheCache() throws Exception {
        // Clears the singleton so the client is built with this test's Application, the one whose
        // connectivity is switched off below.
        TestServer.resetClient();
        api().schedules().blockingFirst();
        Context app = RuntimeEnvironment.getApplication();
        // With no active network, the second call has to be answered from the cache; the count of
        // 1 shows the server saw only the first request.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertNotNull(api().schedules().blockingFirst());
        assertEquals(1, server.requests.size());
    }

    @Test
    public void notLoginErrorsLogOutAndOtherErrorsDoNot() {
        // An error code unrelated to login still returns the model with its errNo and posts no
        // event.
        server.reply("/teacher_app/schedule/list", "{\"errors\":[{\"errNo\":\"schedule_not_found\",\"errMsg\":\"x\"}]}");
        ResponseModel2 model = api().schedules().blockingFirst();
        assertEquals("schedule_not_found", model.getErrors().get(0).getErrNo());
        assertTrue(events.isEmpty());

        // Each of the two not-login codes posts one NotLoginEvent while still returning the model,
        // which gives 2 events in total.
        for (String errNo : new String[]{"user_not_login", "teacher_not_login"}) {
            server.reply("/teacher_app/schedule/list", "{\"errors\":[{\"errNo\":\"" + errNo + "\",\"errMsg\":\"please sign in\"}]}");
            model = api().schedules().blockingFirst();
            assertEquals("please sign in", model.getErrors().get(0).getErrMsg());
        }
        assertEquals(2, events.size());
    }

    @Test
    public void retryWaitsOneTwoThreeSecondsThenPassesTheError() {
        TestScheduler time = new TestScheduler();
        // Delays the retry schedules on the computation scheduler now run on a virtual clock, so
        // they elapse only when advanceTimeBy moves it.
        RxJavaPlugins.setComputationSchedulerHandler(s -> time);
        AtomicInteger attempts = new AtomicInteger();
        TestObserver<Object> observer = Observable.defer(() -> {
            attempts.incrementAndGet();
            return Observable.error(new IOException("down"));
        }).retryWhen(RetryUtils.retry("test")).test();

        // Trace: the first attempt subscribes at 0 and is still alone at 999 ms. The second
        // attempt runs at 1000 ms, the third 2 s later and the fourth 3 s after that. A further
        // minute adds no attempt, so three retries happen before the IOException reaches the
        // observer.
        time.advanceTimeBy(999, TimeUnit.MILLISECONDS);
        assertEquals(1, attempts.get());
        time.advanceTimeBy(1, TimeUnit.MILLISECONDS);
        assertEquals(2, attempts.get());
        time.advanceTimeBy(2, TimeUnit.SECONDS);
        assertEquals(3, attempts.get());
        time.advanceTimeBy(3, TimeUnit.SECONDS);
        assertEquals(4, attempts.get());

        time.advanceTimeBy(1, TimeUnit.MINUTES);
        assertEquals(4, attempts.get());
        observer.assertError(IOException.class);
        observer.assertNoValues();
    }

    @Test
    public void failedRequestReachesTheErrorConsumer() throws Exception {
        // Stopping the server before the call makes the connection fail, so the IOException must
        // reach ErrorConsumer.error. Either path counts the latch down, and the test waits up to
        // 20 s.
        server.close();
        AtomicReference<Throwable> seen = new AtomicReference<>();
        CountDownLatch done = new CountDownLatch(1);
        api().schedules().subscribe(value -> done.countDown(), new ErrorConsumer<Throwable>() {
            @Override
            public void error(Throwable throwable) {
                seen.set(throwable);
                done.countDown();
            }
        });
        assertTrue(done.await(20, TimeUnit.SECONDS));
        assertNotNull(seen.get());
        assertTrue(seen.get() instanceof IOException);
    }
}
