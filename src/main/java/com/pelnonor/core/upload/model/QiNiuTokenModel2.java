/*
 * Gson model of the Qiniu token response: the upload token, the base URL for uploaded files, and
 * any server errors.
 */
package com.pelnonor.core.upload.model;

import com.google.gson.annotations.SerializedName;
import com.pelnonor.core.model.ErrorsModel;

import java.util.List;

public class QiNiuTokenModel2 {
    @SerializedName(value = "uptoken")
    private String upToken;
    @SerializedName(value = "baseurl")
    private String baseUrl;
    /**
     * UploadLogManager reads the size of this list to decide whether the token can be used,
     * treating an empty list as success.
     */
    @SerializedName(value = "errors")
    private List<ErrorsModel> errors;

    public String getUpToken() {
        return upToken;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public List<ErrorsModel> getErrors() {
        return errors;
    }

    public void setErrors(List<ErrorsModel> errors) {
        this.errors = errors;
    }

    @Override
    public String toString() {
        return "QiNiuTokenModel{" +
                "upToken='" + upToken + '\'' +
                ", baseUrl='" + baseUrl + '\'' +
                ", errors=" + errors +
                '}';
    }
}
