/*
 * View callbacks used by SettingPresenter: an upload token, a general error, sign-out success or
 * failure, and showLoading, which signOut calls before sending its request.
 */
package com.pelnonor.pandateacher.mine.contract;

import com.pelnonor.core.mvp.BaseView;
import com.pelnonor.pandateacher.mine.model.QiNiuTokenModel;

public interface QiNiuTokenContract {

    interface QiNiuTokenView extends BaseView {

        void showQiNiuToken(QiNiuTokenModel qiNiuTokenModel);

        void showError(String error);

        void onSignOutSuccess();

        void showSignOutError(String error);

        void showLoading();
    }
}
