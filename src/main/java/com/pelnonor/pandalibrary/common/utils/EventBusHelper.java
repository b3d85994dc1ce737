package com.pelnonor.pandalibrary.common.utils;

import org.greenrobot.eventbus.EventBus;

/**
 * Registers a subscriber once, however often the screen is set up again.
 */
public class EventBusHelper {

    public static void register(Object subscriber) {
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }
}
