/*
 * Base for Gson-parsed server responses that holds the "errors" array. A response counts as
 * successful when that array is absent or empty.
 */
package com.pelnonor.uploadstaff2.model;

import com.google.gson.annotations.SerializedName;
import com.pelnonor.core.model.ErrorsModel;

import java.util.List;

public class BaseResponseModel {
    @SerializedName("errors")
    private List<ErrorsModel> errors;

    public List<ErrorsModel> getErrors() {
        return errors;
    }

    public boolean isSuccessful() {
        if (errors == null || errors.size() == 0) {
            return true;
        }

        return false;
    }
}
