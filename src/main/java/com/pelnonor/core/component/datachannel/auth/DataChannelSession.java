/*
 * Entry point for a session: log into a room with credentials and a callback, or quit.
 */
package com.pelnonor.core.component.datachannel.auth;

public interface DataChannelSession {
    void login(String uid, String token, String roomId, AuthListener authListener);
    void quit();
}
