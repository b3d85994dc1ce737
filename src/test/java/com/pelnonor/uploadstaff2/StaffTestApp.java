package com.pelnonor.uploadstaff2;

import com.pelnonor.core.base.BaseApplication;

/**
 * Test application: the HTTP client's base URL points at the test's local server.
 */
public class StaffTestApp extends BaseApplication {
    public static String baseUrl = "http://127.0.0.1:1/";

    @Override public String getBuildFlavor() { return "master"; }
    @Override public String getBuildType() { return "debug"; }
    @Override public String getBaseUrl() { return baseUrl; }
    @Override public String getFlavor() { return "master"; }
    @Override public String getUserAgent() { return "test"; }
    @Override public String getClientInfo() { return "test"; }
    @Override public String getWXAppId() { return ""; }
}
