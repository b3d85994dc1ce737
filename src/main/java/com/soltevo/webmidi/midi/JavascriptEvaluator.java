/*
 * Hands JavaScript source to whatever runs it on the page.
 */
package com.soltevo.webmidi.midi;

public interface JavascriptEvaluator {
    public void evaluateJavascript(String script);
}
