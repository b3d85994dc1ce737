package com.pelnonor.core.base;

import android.app.Application;

/**
 * Application base: the process-wide context and the build/flavour values the HTTP client and
 * reports read.
 */
public abstract class BaseApplication extends Application {

    private static BaseApplication context;

    /**
     * Set in onCreate; subclasses call super.onCreate() first.
     */
    public static BaseApplication getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
    }

    public abstract String getBuildFlavor();

    public abstract String getBuildType();

    public abstract String getBaseUrl();

    public abstract String getFlavor();

    public abstract String getUserAgent();

    public abstract String getClientInfo();

    public abstract String getWXAppId();
}
