/*
 * Gson fills errNo and errMsg from the JSON keys named in the annotations; a key missing from the
 * response leaves its field null.
 */
package com.pelnonor.core.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One entry of a response's errors list.
 */
public class ErrorsModel implements Serializable {
    @SerializedName("errNo")
    private String errNo;
    @SerializedName("errMsg")
    private String errMsg;

    public String getErrNo() {
        return errNo;
    }

    public String getErrMsg() {
        return errMsg;
    }
}
