package com.pelnonor.pandalibrary.base.observer;

/**
 * Told by LibBaseApplication.loginChanged when the user logs in or out.
 */
public interface LoginObserver {
    void onLoginChanged();
}
