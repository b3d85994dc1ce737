package com.pelnonor.pandateacher.mine;

import com.pelnonor.core.api.ApiClient;
import com.pelnonor.pandateacher.ServiceFactory;
import com.pelnonor.core.util.PreferenceUtils;
import com.pelnonor.pandateacher.login.api.LoginApi;
import com.pelnonor.pandateacher.login.model.LoginModel;
import com.pelnonor.stub.BackendServer;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** Shared steps of the mine tests: a fresh API client and a teacher signed in through the app's LoginApi. */
public final class MineTestSupport {
    public static final String PHONE = "13800138000";

    private MineTestSupport() {
    }

    /**
     * ApiClient keeps the Application its cookie interceptors were built with; each test has a new one. Then the
     * teacher signs in through the app's own LoginApi, whose reply's cookie the client stores.
     */
    public static BackendServer signIn() throws Exception {
        BackendServer server = BackendServer.start();
        Field client = ApiClient.class.getDeclaredField("instance");
        client.setAccessible(true);
        client.set(null, null);
        LoginApi api = ServiceFactory.createService(LoginApi.class);
        api.sendValidateCode(PHONE, "").blockingFirst();
        LoginModel login = api.signIn(PHONE, server.issuedCode(PHONE)).blockingFirst();
        // as the login screen does, the teacher's id is kept (log names and uploads use it)
        PreferenceUtils.put(RuntimeEnvironment.getApplication(), "teacher_id", login.getTeacher().getTeacherId());
        return server;
    }

    /** The stand-in's log lines from index from on, one text. */
    public static String logSince(BackendServer server, int from) {
        synchronized (server.log) {
            return String.join("\n", server.log.subList(from, server.log.size()));
        }
    }
}
