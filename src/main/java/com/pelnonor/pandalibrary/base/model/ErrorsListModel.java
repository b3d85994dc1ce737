package com.pelnonor.pandalibrary.base.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A reply that carries only the "errors" list. An empty or missing list means success.
 */
public class ErrorsListModel {
    private List<ErrorsModel> errors = new ArrayList<>();

    public List<ErrorsModel> getErrors() {
        return errors;
    }

    public boolean checkResponseSuccess() {
        return errors == null || errors.isEmpty();
    }
}
