/*
 * Call sent to the page. Gson serialises method, seq and args, while callback is transient, so it
 * stays on the Java side and is handed to the evaluator separately. Setters return this, so a
 * request is built in one chained expression.
 */
package com.soltevo.webmidi.score.core.invoke;

import com.google.gson.annotations.SerializedName;
import com.soltevo.webmidi.score.bridge.Callback;
import com.soltevo.webmidi.score.core.JsonMessage;

import java.util.List;

public class NativeRequest extends JsonMessage {


    @SerializedName(value = "method")
    private String method;

    /**
     * JsInvocationHandler never calls setSeq, so its requests keep the default 0.
     */
    @SerializedName(value = "seq")
    private int seq;

    /**
     * Null for methods without parameters. When a ReturnType is present, the Callback has already
     * been removed.
     */
    @SerializedName(value = "args")
    private List<?> args;

    /**
     * transient keeps Gson from serialising the Java callback into the JSON.
     */
    private transient Callback callback;

    public NativeRequest setMethod(String method) {
        this.method = method;
        return this;
    }

    public NativeRequest setSeq(int seq) {
        this.seq = seq;
        return this;
    }

    public NativeRequest setArgs(List<?> args) {
        this.args = args;
        return this;
    }

    public NativeRequest setCallback(Callback callback) {
        this.callback = callback;
        return this;
    }

    public Callback getCallback() {
        return callback;
    }
}
