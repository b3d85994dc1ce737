// Stand-in for the NetEase NIM SDK with its RTS module (not served; the IM service cannot run here): hands out the services.
package com.netease.nimlib.sdk;

import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;

public class NIMClient {
    private static final AuthService AUTH = new AuthService();
    private static final AuthServiceObserver AUTH_OBSERVER = new AuthServiceObserver();

    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> clazz) {
        if (clazz == AuthService.class) {
            return (T) AUTH;
        }
        if (clazz == AuthServiceObserver.class) {
            return (T) AUTH_OBSERVER;
        }
        throw new IllegalArgumentException("no such service: " + clazz);
    }
}
