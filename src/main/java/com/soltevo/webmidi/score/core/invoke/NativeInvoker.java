/*
 * Receives each request built by JsInvocationHandler. JsBridge implements it by evaluating the
 * request in the page.
 */
package com.soltevo.webmidi.score.core.invoke;

public interface NativeInvoker {

    void nativeInvoke(NativeRequest request);
}
