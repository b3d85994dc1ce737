/*
 * Callbacks that report authentication success, rejection with a code, token failure or being
 * kicked out.
 */
package com.pelnonor.core.component.datachannel.auth;

public interface AuthListener {
    void onAuthSuccess();

    void onAuthFailure(int errCode);

    void onAuthTokenFailed();

    void onAuthKickOut();
}
