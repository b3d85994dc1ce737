/*
 * Keeps one weakly referenced session object that forwards login to a static SocketIoDataChannel
 * and keeps the AuthListener in a static field. getInstance stores the channel argument only when
 * it makes a new instance, so a different channel passed while the old instance is still reachable
 * is ignored. quit clears the listener and the instance reference but leaves the channel
 * untouched.
 */
package com.pelnonor.core.component.datachannel.socketio;

import com.pelnonor.core.component.datachannel.auth.AuthListener;
import com.pelnonor.core.component.datachannel.auth.DataChannelSession;

import java.lang.ref.WeakReference;

public class SocketIoChannelProvider implements DataChannelSession {
    private static WeakReference<SocketIoChannelProvider> instance;
    private static SocketIoDataChannel channel;
    private static AuthListener authListener;

    public static SocketIoChannelProvider getInstance(SocketIoDataChannel socketChannel) {
        if (instance == null || instance.get() == null) {
            instance = new WeakReference<>(new SocketIoChannelProvider());
            channel = socketChannel;
        }
        return instance.get();
    }

    @Override
    public void login(String uid, String token, String roomId, AuthListener authListener) {
        SocketIoChannelProvider.authListener = authListener;
        channel.login(uid, token, roomId, authListener);
    }

    @Override
    public void quit() {
        authListener = null;
        instance = null;
    }
}
