package com.pelnonor.pandateacher.classrecord.ui;

import android.content.Context;

import com.pelnonor.core.api.ApiClient;
import com.pelnonor.core.util.PreferenceUtils;
import com.pelnonor.pandateacher.ServiceFactory;
import com.pelnonor.pandateacher.login.api.LoginApi;
import com.pelnonor.stub.BackendServer;

import java.lang.reflect.Field;

/** Test helper: a fresh ApiClient for this test's Application, and the seed teacher signed in through the app's LoginApi. */
final class RecordSignIn {
    static final String PHONE = "13800138000";

    private RecordSignIn() {
    }

    /** Signs in (the client's interceptor stores the session cookie) and keeps the course types of the seed config. */
    static void teacher(BackendServer server, Context context) throws Exception {
        Field client = ApiClient.class.getDeclaredField("instance");
        client.setAccessible(true);
        client.set(null, null);
        LoginApi api = ServiceFactory.createService(LoginApi.class);
        api.sendValidateCode(PHONE, "").blockingFirst();
        api.signIn(PHONE, server.issuedCode(PHONE)).blockingFirst();
        // as IndexPresenter.saveConfig keeps them from /app/config/index
        PreferenceUtils.put(context, "test_course_typeids", ",2,");
        PreferenceUtils.put(context, "device_course_typeids", ",3,");
    }
}
