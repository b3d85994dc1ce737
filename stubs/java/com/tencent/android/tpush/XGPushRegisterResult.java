/*
 * Stand-in for Tencent XG/TPNS push (com.tencent.android.tpush), XGPushRegisterResult: the
 * registration result handed to XGPushBaseReceiver.onRegisterResult.
 */
package com.tencent.android.tpush;

public class XGPushRegisterResult {
    private final String token;

    public XGPushRegisterResult(String token) {
        this.token = token;
    }

    /** The device token; null when registration failed. */
    public String getToken() {
        return token;
    }
}
