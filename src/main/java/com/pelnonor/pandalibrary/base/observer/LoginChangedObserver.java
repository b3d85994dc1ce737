package com.pelnonor.pandalibrary.base.observer;

/**
 * The name screens implement; registered with LibBaseApplication.registerObserver.
 */
public interface LoginChangedObserver extends LoginObserver {
}
