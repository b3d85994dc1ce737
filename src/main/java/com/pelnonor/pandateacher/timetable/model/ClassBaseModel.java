/*
 * Base Gson model that holds the server's "errors" list for subclasses such as AiPracticeModel.
 */
package com.pelnonor.pandateacher.timetable.model;

import com.google.gson.annotations.SerializedName;
import com.pelnonor.pandalibrary.base.model.ErrorsModel;

import java.util.List;

public class ClassBaseModel {

    @SerializedName("errors")
    private List<ErrorsModel> errors;

    public List<ErrorsModel> getErrors() {
        return errors;
    }

    public void setErrors(List<ErrorsModel> errors) {
        this.errors = errors;
    }

    /**
     * Success needs a list that is present and empty. A response without an "errors" key leaves
     * the field null and counts as a failure.
     */
    public boolean isSuccessful(){
        return errors != null && errors.size() == 0;
    }
}
