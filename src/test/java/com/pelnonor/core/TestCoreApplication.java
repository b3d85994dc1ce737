/*
 * Application for the core's Robolectric tests; it returns fixed flavor, build and identity
 * strings, and a base URL that tests can change.
 */
package com.pelnonor.core;

import com.pelnonor.core.base.BaseApplication;

/**
 * The core's application base with the values a test chooses.
 */
public class TestCoreApplication extends BaseApplication {
    /**
     * Static and mutable so that TestServer's constructor can point it at the port it bound before
     * the client reads getBaseUrl.
     */
    public static String baseUrl = "http://127.0.0.1:1/";

    @Override
    public String getBuildFlavor() {
        return "master";
    }

    @Override
    public String getBuildType() {
        return "debug";
    }

    @Override
    public String getBaseUrl() {
        return baseUrl;
    }

    @Override
    public String getFlavor() {
        return "master";
    }

    @Override
    public String getUserAgent() {
        // HttpClientTest expects this exact value in the User-Agent header of requests.
        return "Application:core-test";
    }

    @Override
    public String getClientInfo() {
        return "Platform:Android;";
    }

    @Override
    public String getWXAppId() {
        return "wx_test";
    }
}
