package com.pelnonor.pandalibrary.base.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The reply envelope {"errors":[...], "data":{...}}. A reply succeeds when errors is missing or
 * empty. A failure on the client side is wrapped the same way, with one client error.
 */
public class ResponseModel<T> {
    public List<ErrorsModel> errors;
    public T data;

    public ResponseModel() {
    }

    public ResponseModel(ErrorsModel error) {
        errors = new ArrayList<>();
        errors.add(error);
    }

    public T getData() {
        return data;
    }

    public List<ErrorsModel> getErrors() {
        return errors;
    }

    public boolean isSuccess() {
        return errors == null || errors.isEmpty();
    }

    public boolean isSuccessful() {
        return isSuccess();
    }
}
