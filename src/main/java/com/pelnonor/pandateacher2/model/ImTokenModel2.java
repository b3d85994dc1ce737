/*
 * Gson-mapped response for IM token requests. im_token carries the token and errors lists
 * failures; TeacherPresenter treats an empty errors list as success.
 */
package com.pelnonor.pandateacher2.model;

import com.google.gson.annotations.SerializedName;
import com.pelnonor.core.model.ErrorsModel;

import java.util.List;

public class ImTokenModel2 {
    
    @SerializedName("im_token")
    private String imToken;

    @SerializedName("errors")
    private List<ErrorsModel> errors;

    public String getImToken() {
        return imToken;
    }

    public List<ErrorsModel> getErrors() {
        return errors;
    }
}
