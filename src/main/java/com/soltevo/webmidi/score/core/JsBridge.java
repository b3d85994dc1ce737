/*
 * Connects Java code to the web page's script. The constructor builds a JsApi proxy whose calls
 * come back into nativeInvoke as NativeRequests. nativeInvoke serialises the request and evaluates
 * window.native_invoke('...'), passing along the request's callback. injectJavaScriptCallback
 * defines window.native_callback, which forwards to the object injected under JS_INJECTED_NAME.
 * After release() the evaluator is gone, so every later evaluation is silently skipped.
 */
package com.soltevo.webmidi.score.core;

import android.util.Log;

import com.soltevo.webmidi.score.bridge.Callback;
import com.soltevo.webmidi.score.bridge.JsApi;
import com.soltevo.webmidi.score.bridge.ScoreListener;
import com.soltevo.webmidi.score.core.callback.JsCallbackProxy;
import com.soltevo.webmidi.score.core.invoke.JsEvaluator;
import com.soltevo.webmidi.score.core.invoke.JsInvocationHandler;
import com.soltevo.webmidi.score.core.invoke.NativeInvoker;
import com.soltevo.webmidi.score.core.invoke.NativeRequest;

/**
 * <p>
 * 实现桥接功能,具体功能包含
 *
 * <p>
 *
 * <ul>
 *
 * <li>1.Java第一次注册Api到Js，主要是通道建立</li>
 *
 * <li>2.Native支持Java调用JS，支持回调</li>
 *
 * <li>3.Js支持Native调用Java</li>
 *
 * <li>4.支持事件注册监听</li>
 *
 * </ul>
 */
public class JsBridge implements NativeInvoker {

    /**
     * Name under which the page's script reaches the Java object, as window.JsBridge.
     */
    public static final String JS_INJECTED_NAME = "JsBridge";


    private static final String TAG = "a";

    private JsEvaluator evaluator;
    private JsApi jsInvoke;
    private JsCallbackProxy callbackProxy;

    public JsBridge(JsEvaluator evaluator, ScoreListener scoreListener) {
        this.evaluator = evaluator;
        this.callbackProxy = JsCallbackProxy.of(scoreListener);
        this.jsInvoke  = JsInvocationHandler.newProxyInstance(this, JsApi.class) ;
    }

    public JsApi getJsInvoke() {
        return jsInvoke;
    }

    public JsCallbackProxy getJsCallbackProxy() {
        return callbackProxy;
    }

    /**
     * 支持Native调用Js
     */
    @Override
    public void nativeInvoke(NativeRequest request) {
        Log.d(TAG, "nativeInvoke: " + request.toJsonString());
        // The JSON is placed inside a single-quoted JS literal, so it is escaped first. For
        // example, {"n":"it's"} becomes {"n":"it\'s"}.
        evaluateWithCallback("window.native_invoke('" + escapeJsString(request.toJsonString()) + "');", request.getCallback());
    }

    public void injectJavaScriptCallback() {
        // Defines a page function that passes each argument on to native_callback of the injected
        // JsBridge object.
        evaluate("window.native_callback = function(data) {\n" +
                "        window." + JS_INJECTED_NAME + ".native_callback(data);\n" +
                "    }");
    }

    public void release() {
        // Runs before evaluator is nulled, because evaluate() does nothing once evaluator is null.
        evaluate("window.native_callback = null;");
        this.evaluator = null;
        this.callbackProxy = null;
    }

    // 转义后可安全放入单引号的js字符串中
    private static String escapeJsString(String value) {
        if (value == null) {
            // A null input stays null, which string concatenation would write as the text null.
            return null;
        }
        // Backslashes are escaped before quotes so the backslash added for a quote is not doubled
        // again. For example, a\b becomes a\\b, and it's becomes it\'s.
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }

    private void evaluateWithCallback(String script, Callback callback) {
        // After release() this is a no-op and the callback is never invoked.
        if (evaluator != null) {
            evaluator.evaluateJavascript(script, callback);
        }
    }

    private void evaluate(String script) {
        if (evaluator != null) {
            evaluator.evaluateJavascript(script, null);
        }
    }
}
