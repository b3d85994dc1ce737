/*
 * Holds the combined outcome of a broadcast as a success flag and a list of messages. toString
 * ignores the messages on success and prints "No Error!"; otherwise it prints each message
 * followed by ";" inside brackets, e.g. "ErrorMessages:[a;b;]".
 */
package com.pelnonor.core.component.core;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class ComponentResult {
    public boolean isSuccess;
    public List<String> errorMessages;

    public ComponentResult(boolean isSuccess, @NonNull List<String> errorMessages) {
        this.isSuccess = isSuccess;
        this.errorMessages = errorMessages;
    }

    /**
     * Wraps a single message in a one-element list.
     */
    public ComponentResult(boolean isSuccess, @NonNull String errorMsg) {
        this.isSuccess = isSuccess;
        this.errorMessages = new ArrayList<>(1);
        errorMessages.add(errorMsg);
    }

    /**
     * A type with no handlers counts as a failure.
     */
    public static ComponentResult createNoHandlersResult() {
        return new ComponentResult(false, "no handlers!!!");
    }

    @Override
    public String toString() {
        if (isSuccess) {
            return "No Error!";
        } else {
            StringBuilder builder = new StringBuilder();
            builder.append("ErrorMessages:[");
            for (String msg : errorMessages) {
                builder.append(msg).append(";");
            }
            builder.append("]");
            return builder.toString();
        }
    }
}
