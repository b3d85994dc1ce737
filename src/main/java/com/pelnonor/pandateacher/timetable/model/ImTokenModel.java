/*
 * Serializable Gson model for a response with the "im_token" string and any server errors. It has
 * no success check, so a caller reads getErrors itself before using the token.
 */
package com.pelnonor.pandateacher.timetable.model;

import com.google.gson.annotations.SerializedName;
import com.pelnonor.pandalibrary.base.model.ErrorsModel;

import java.io.Serializable;
import java.util.List;

public class ImTokenModel implements Serializable {
    @SerializedName("im_token")
    private String imToken;

    @SerializedName("errors")
    private List<ErrorsModel> errors;

    public String getImToken() {
        return imToken;
    }

    public void setImToken(String im_token) {
        this.imToken = im_token;
    }

    public List<ErrorsModel> getErrors() {
        return errors;
    }

    public void setErrors(List<ErrorsModel> errors) {
        this.errors = errors;
    }
}
