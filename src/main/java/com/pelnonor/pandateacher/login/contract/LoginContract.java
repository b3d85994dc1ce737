/*
 * Callbacks a login screen implements so the presenter can report loading, errors and the outcome
 * of sign-in and code requests.
 */
package com.pelnonor.pandateacher.login.contract;

import com.pelnonor.core.mvp.BaseView;

public interface LoginContract {

    interface LoginView extends BaseView {

        void showLoading();

        void showError(String error);

        void onLoginSuccess();

        void hideLoading();

        void onVerCodeFailed();

        void onLoginFailed();

        void onVerCodeSent();
    }
}
