/*
 * Declares calls from Java into the web page. JsBridge makes it a dynamic proxy through
 * JsInvocationHandler, so each call becomes a request named by its JsMethod value, or by the Java
 * method name when there is none. No method returns a value; replies arrive through a Callback
 * argument.
 */
package com.soltevo.webmidi.score.bridge;

import com.soltevo.webmidi.score.annotation.JsMethod;
import com.soltevo.webmidi.score.annotation.ReturnType;
import com.soltevo.webmidi.score.bridge.state.PlaybackState;
import com.soltevo.webmidi.score.core.RawJson;

public interface JsApi {

    @JsMethod("onSync")
    public void sync(String type, RawJson data);

    public void setCursorPosition(int cursorPosition);

    @JsMethod("getVideoStatus")
    public void setVideoStatus(PlaybackState playbackState);

    public void pushDataToBack(Object data);

    public void showBoard(int status);

    @JsMethod("stopAudio")
    public void stopAudio();

    public void showEraser(int isAllow);

    public void loadScore(String uuid);

    public void clearGraffiti();

    /**
     * Sent as "getTeacherStatus". ReturnType makes the handler remove cb from the arguments and
     * pass it the page's reply parsed as an Integer.
     */
    @JsMethod("getTeacherStatus")
    @ReturnType(Integer.class)
    public void getTagCount(Callback<Integer> cb);

    public void showLabels();

    public void hideLabels();
}
