/*
 * Receives calls from JavaScript under the name in INJECTED_NAME and hands each one to the
 * WebMidiManager given at construction. Each of the three entry points tags its string argument
 * with an event code and passes both to dispatchWebMessage. The callback name strings are public
 * constants only.
 */
package com.soltevo.webmidi.midi;

import android.util.Log;
import android.webkit.JavascriptInterface;

public class WebMidiJsBridge {
    public static final String INJECTED_NAME = "Android";

    public static final String CALLBACK_ON_ADD_DESTINATION = "_callback_addDestination";
    public static final String CALLBACK_ON_REMOVE_DESTINATION = "_callback_removeDestination";
    public static final String CALLBACK_ON_ADD_SOURCE = "_callback_addSource";
    public static final String CALLBACK_ON_REMOVE_SOURCE = "_callback_removeSource";
    public static final String CALLBACK_ON_RECEIVE_MIDI_MESSAGE = "_callback_receiveMIDIMessage";

    public static final String CALLBACK_ON_NOT_READY = "_callback_onNotReady";
    public static final String CALLBACK_ON_READY = "_callback_onReady";

    /**
     * Event codes passed as the first argument of dispatchWebMessage, one per entry point below.
     */
    public static final int READY_EVENT=1;
    public static final int SEND_EVENT=2;
    public static final int CLEAR_EVENT=3;

    /**
     * Must not be null, since every entry point dereferences it.
     */
    WebMidiManager manager;

    public WebMidiJsBridge(WebMidiManager m){
        manager = m;
    }

    /**
     * Called from JavaScript; forwards the event to {@link #manager}.
     */
    @JavascriptInterface
    public void onready(String param) {
        Log.w("WebMidiJavaScript", "onready : param:"+param);

        // The string is forwarded unchanged and its parsing is left to the manager.
        manager.dispatchWebMessage(READY_EVENT, param);
    }

    @JavascriptInterface
    public void send(String param){
        manager.dispatchWebMessage(SEND_EVENT, param);
    }

    @JavascriptInterface
    public void clear(String param){
        Log.w("WebMidiJavaScript", "clear: param:"+param);

        manager.dispatchWebMessage(CLEAR_EVENT, param);
    }


}
