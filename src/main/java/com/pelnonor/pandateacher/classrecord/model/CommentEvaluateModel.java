package com.pelnonor.pandateacher.classrecord.model;

import com.google.gson.annotations.SerializedName;
import com.pelnonor.pandalibrary.base.model.ErrorsModel;

import java.util.List;

/**
 * Reply of submitting an evaluation; an empty errors list means it was stored.
 */
public class CommentEvaluateModel {

    @SerializedName("errors")
    private List<ErrorsModel> errors;

    public List<ErrorsModel> getErrors() {
        return errors;
    }
}
