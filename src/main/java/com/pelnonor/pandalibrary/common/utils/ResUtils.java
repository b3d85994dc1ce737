package com.pelnonor.pandalibrary.common.utils;

import androidx.annotation.StringRes;

import com.pelnonor.core.base.BaseApplication;

/**
 * String resources without a Context at hand.
 */
public class ResUtils {

    public static String getString(@StringRes int id) {
        return BaseApplication.getContext().getString(id);
    }
}
