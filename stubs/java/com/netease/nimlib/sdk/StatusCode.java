// Stand-in for the NetEase NIM SDK with its RTS module (not served; the IM service cannot run here): the login state.
package com.netease.nimlib.sdk;

public enum StatusCode {
    UNLOGIN, NET_BROKEN, CONNECTING, LOGINING, LOGINED, KICKOUT, PWD_ERROR
}
