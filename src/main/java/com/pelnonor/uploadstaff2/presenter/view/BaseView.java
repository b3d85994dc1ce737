/*
 * Screen callbacks shared by these presenters, on top of the core MVP view contract.
 */
package com.pelnonor.uploadstaff2.presenter.view;

public interface BaseView extends com.pelnonor.core.mvp.BaseView {

    void showLoading();

    void showErrorResId(int resId);

    void showError(String errorContent);

    void hideLoading();

    void showSuccess();

    void showNetworkError();

    void showEmpty();

}
