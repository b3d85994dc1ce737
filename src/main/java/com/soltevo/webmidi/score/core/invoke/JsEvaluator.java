/*
 * Runs a script in the page. JsBridge passes either a callback for the reply or null.
 */
package com.soltevo.webmidi.score.core.invoke;

import com.soltevo.webmidi.score.bridge.Callback;

public interface JsEvaluator {
    void evaluateJavascript(String script,Callback callback);
}
