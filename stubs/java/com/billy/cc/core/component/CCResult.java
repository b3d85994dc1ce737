// Replacement for the CC component bus (com.billy.cc, not served): the outcome of one call.
package com.billy.cc.core.component;

import java.util.HashMap;
import java.util.Map;

public class CCResult {
    private final boolean success;
    private final String errorMessage;
    private final Map<String, Object> data = new HashMap<>();

    private CCResult(boolean success, String errorMessage) {
        this.success = success;
        this.errorMessage = errorMessage;
    }

    public static CCResult success(String key, Object value) {
        CCResult result = new CCResult(true, null);
        result.data.put(key, value);
        return result;
    }

    public static CCResult error(String message) {
        return new CCResult(false, message);
    }

    public boolean isSuccess() {
        return success;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        return "CCResult{success=" + success + ", errorMessage=" + errorMessage + ", data=" + data + "}";
    }
}
