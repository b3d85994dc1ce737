package com.pelnonor.pandalibrary.base.model;

/**
 * Reply to a login-code request: only the "errors" list is read.
 */
public class VerCodeModel extends ErrorsListModel {
}
