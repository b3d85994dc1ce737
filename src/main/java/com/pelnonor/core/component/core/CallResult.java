/*
 * Reduces a CC result to a success flag and an error message. A null result counts as a failure
 * with the message "no result".
 */
package com.pelnonor.core.component.core;

import com.billy.cc.core.component.CCResult;

/**
 * The outcome of one call to a component.
 */
public class CallResult {
    private final boolean success;
    private final String errorMessage;

    public CallResult(CCResult result) {
        this.success = result != null && result.isSuccess();
        this.errorMessage = result == null ? "no result" : result.getErrorMessage();
    }

    public boolean isSuccess() {
        return success;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
