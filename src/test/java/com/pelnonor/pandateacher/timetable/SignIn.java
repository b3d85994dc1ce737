package com.pelnonor.pandateacher.timetable;

import com.pelnonor.core.api.ApiClient;
import com.pelnonor.pandateacher.ServiceFactory;
import com.pelnonor.pandateacher.login.api.LoginApi;
import com.pelnonor.stub.BackendServer;

import java.lang.reflect.Field;

/** Test helper: a fresh ApiClient for this test's Application, and the seed teacher signed in through the app's LoginApi. */
final class SignIn {
    static final String PHONE = "13800138000";
    /** A second teacher of the seed, with no classes. */
    static final String NEW_TEACHER_PHONE = "13800138001";

    private SignIn() {
    }

    /** ApiClient keeps the Application it was built with; Robolectric makes a new one per test. */
    static void resetClient() throws Exception {
        Field client = ApiClient.class.getDeclaredField("instance");
        client.setAccessible(true);
        client.set(null, null);
    }

    /** Asks a code, signs in with it; the client's interceptor stores the session cookie. */
    static void teacher(BackendServer server) throws Exception {
        teacher(server, PHONE);
    }

    static void teacher(BackendServer server, String phone) throws Exception {
        resetClient();
        LoginApi api = ServiceFactory.createService(LoginApi.class);
        api.sendValidateCode(phone, "").blockingFirst();
        api.signIn(phone, server.issuedCode(phone)).blockingFirst();
    }
}
