package com.pelnonor.pandateacher.classrecord.ui;

import static com.pelnonor.core.TestServer.PHONE;
import static com.pelnonor.core.TestServer.signIn;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.pelnonor.core.util.PreferenceUtils;
import com.pelnonor.stub.BackendServer;

/** The evaluation pages' tests start alike: the stand-in, the seed teacher signed in, the course types kept, the microphone granted. */
final class EvaluateSetup {
    private EvaluateSetup() {
    }

    static BackendServer start(Application app) throws Exception {
        BackendServer server = BackendServer.start();
        signIn(server, PHONE);
        // as IndexPresenter.saveConfig keeps them from /app/config/index
        PreferenceUtils.put(app, "test_course_typeids", ",2,");
        PreferenceUtils.put(app, "device_course_typeids", ",3,");
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        return server;
    }
}
