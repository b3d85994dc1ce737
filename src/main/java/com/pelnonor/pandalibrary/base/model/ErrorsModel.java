package com.pelnonor.pandalibrary.base.model;

/**
 * One entry of the "errors" list every reply carries. errNo is a text code such as
 * "user_not_login" or "schedule_not_found". errType tells a client-side failure (network,
 * parsing) apart from an error the server sent.
 */
public class ErrorsModel {
    public static final int ERROR_TYPE_FROM_SERVER = 0;
    public static final int ERROR_TYPE_FROM_CLIENT = 1;

    private String errNo;
    private String errMsg;
    private int errType = ERROR_TYPE_FROM_SERVER;

    public String getErrNo() {
        return errNo;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public void setErrType(int errType) {
        this.errType = errType;
    }

    @Override
    public String toString() {
        return "ErrorsModel{errNo='" + errNo + "', errMsg='" + errMsg + "', errType=" + errType + "}";
    }
}
