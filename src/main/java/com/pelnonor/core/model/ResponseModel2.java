/*
 * Gson-bound response whose success check treats both a missing and an empty errors list as
 * success.
 */
package com.pelnonor.core.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 接口响应模型（errors格式）
 */
public class ResponseModel2 {
    /**
     * The errors list.
     */
    @SerializedName("errors")
    private List<ErrorsModel> errors;

    public List<ErrorsModel> getErrors() {
        return errors;
    }

    /**
     * Unlike isSuccessful in the other models, null errors counts as success here.
     */
    public boolean checkResponseSuccess() {
        return errors == null || errors.size() == 0;
    }

}
