/*
 * Error report that holds a category and a code. build always stamps msgId 1, and the data-channel
 * component broadcasts these reports on auth failures.
 */
package com.pelnonor.core.component.core.message;

public class ErrorMessage extends MessageBase {

    public int errorType;
    public int errorCode;


    public static ErrorMessage build(int errorType, int errorCode) {
        ErrorMessage errorMessage = new ErrorMessage();
        errorMessage.msgId = 1;
        errorMessage.errorType = errorType;
        errorMessage.errorCode = errorCode;

        return errorMessage;
    }
}
