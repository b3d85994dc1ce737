/*
 * Handles sign-out and upload-token fetching for the settings view, both through UploadRepository.
 * signOut first shows loading, then sends the push token from XGPushConfig as the device id. In
 * both flows an empty errors list means success; otherwise the first error's message is logged and
 * reported.
 */
package com.pelnonor.pandateacher.mine.presenter;

import com.tencent.android.tpush.XGPushConfig;
import com.pelnonor.core.mvp.BasePresenter;
import com.pelnonor.pandalibrary.base.LibBaseApplication;
import com.pelnonor.pandalibrary.base.model.ErrorsListModel;
import com.pelnonor.pandateacher.PandaTeacherApplication;
import com.pelnonor.pandateacher.R;
import com.pelnonor.pandateacher.mine.api2.UploadRepository;
import com.pelnonor.pandateacher.mine.contract.QiNiuTokenContract;
import com.pelnonor.pandateacher.mine.model.QiNiuTokenModel;

public class SettingPresenter<V extends QiNiuTokenContract.QiNiuTokenView> extends BasePresenter<V> {

    private UploadRepository repository;

    public SettingPresenter() {
        super();
        repository = new UploadRepository();
    }

    /**
     * The token is read for the application context and passed to repository.submitFeedback; the
     * result goes to onSignOutResult.
     */
    public void signOut() {
        getView().showLoading();
        String deviceId = XGPushConfig.getToken(PandaTeacherApplication.getContext());
        addDisposable(repository.submitFeedback(deviceId)
                .subscribe(model -> onSignOutResult(model),
                        e1 -> onSignOutError(e1)));
    }

    /**
     * Success is decided by the errors list being empty, not by a flag; otherwise its first
     * message is logged and given to showSignOutError.
     */
    private void onSignOutResult(ErrorsListModel model) {
        if (model.getErrors().size() == 0) {
            getView().onSignOutSuccess();
        } else {
            com.orhanobut.logger.Logger.t("SettingPresenter").e("signOut->%s", model.getErrors().get(0).getErrMsg());
            getView().showSignOutError(model.getErrors().get(0).getErrMsg());
        }
    }

    /**
     * A thrown error passes its toString text straight to the view, while token failures show a
     * resource string instead.
     */
    private void onSignOutError(Throwable e1) {
        getView().showSignOutError(e1.toString());
        com.orhanobut.logger.Logger.t("SettingPresenter").d((Object) e1.toString());
    }

    public void fetchQiNiuToken() {
        addDisposable(repository.getQiNiuToken()
                .subscribe(model -> onQiNiuTokenResult(model),
                        e1 -> logError(e1)));
    }

    /**
     * Same rule as sign-out: zero errors delivers the model, otherwise the first message goes to
     * showError.
     */
    private void onQiNiuTokenResult(QiNiuTokenModel model) {
        if (model.getErrors().size() == 0) {
            getView().showQiNiuToken(model);
        } else {
            com.orhanobut.logger.Logger.t("SettingPresenter").e("getQiNiuToken->%s", model.getErrors().get(0).getErrMsg());
            getView().showError(model.getErrors().get(0).getErrMsg());
        }
    }

    /**
     * Token fetch failures show the upload_log_error string, and the throwable is logged at debug
     * level only.
     */
    private void logError(Throwable e1) {
        com.orhanobut.logger.Logger.t("SettingPresenter").d("getQiNiuToken->%s", e1.toString());
        getView().showError(LibBaseApplication.getContext().getString(R.string.upload_log_error));
    }
}
