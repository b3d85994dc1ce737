package com.pelnonor.pandalibrary;

import com.pelnonor.pandalibrary.base.LibBaseApplication;

/**
 * The library's application base with the build values a test chooses (the app's own
 * application brings in every screen).
 */
public class TestLibApplication extends LibBaseApplication {
    public static String buildFlavor = "dev";

    /**
     * LeakCanary 1.6 installs once per process, while Robolectric creates an application for
     * every test in one process.
     */
    @Override
    protected void setupLeakCanary() {
    }

    @Override
    public int getLauncherIcon() {
        return 0;
    }

    @Override
    public String getBuildFlavor() {
        return buildFlavor;
    }

    @Override
    public String getBuildType() {
        return "debug";
    }

    @Override
    public String getBaseUrl() {
        return "https://app.service.example";
    }

    @Override
    public String getFlavor() {
        return buildFlavor;
    }

    @Override
    public String getUserAgent() {
        return "test";
    }

    @Override
    public String getClientInfo() {
        return "test";
    }

    @Override
    public String getWXAppId() {
        return "wx_test";
    }
}
