/*
 * Drives the login screen: login and sendVerCode show the loading state, subscribe to a
 * LoginRepository request and route the result or failure to handlers that hide loading and call
 * back into the attached view. A successful sign-in first stores the teacher's fields in
 * preferences and binds the push token, and only then tells the view to move on. Both flows share
 * one repository and the application context, which is used for preference writes and for the
 * network error text.
 */
package com.pelnonor.pandateacher.login.presenter;

import android.content.Context;

import com.orhanobut.logger.Logger;
import com.pelnonor.core.mvp.BasePresenter;
import com.pelnonor.core.util.PreferenceUtils;
import com.pelnonor.pandalibrary.base.model.VerCodeModel;
import com.pelnonor.pandateacher.PandaTeacherApplication;
import com.pelnonor.pandateacher.R;
import com.pelnonor.pandateacher.login.contract.LoginContract;
import com.pelnonor.pandateacher.login.model.LoginModel;
import com.pelnonor.pandateacher.login.repository.LoginRepository;
import com.pelnonor.pandateacher.push.PushUtils;

public class LoginPresenter<V extends LoginContract.LoginView> extends BasePresenter<V> {

    private LoginRepository repository = new LoginRepository();
    private Context context = PandaTeacherApplication.getContext();

    /**
     * 登录
     * @param phone phone
     * @param verCode verCode
     */
    @SuppressWarnings("unchecked")
    public void login(String phone, String verCode) {
        getView().showLoading();
        // The subscription is handed to the base presenter through addDisposable; each emitted
        // model goes to handleLoginResult and any stream error goes to handleLoginError.
        addDisposable(repository
                .requestLogin(phone, verCode)
                .subscribe(model -> this.handleLoginResult(model)
                        , error -> this.handleLoginError(error)
                )
        );
    }

    private void handleLoginResult(LoginModel loginModel) {
        getView().hideLoading();
        // Order matters on success: teacher info is saved and the push token bound before
        // onLoginSuccess, which in LoginActivity leaves the screen.
        if (loginModel.isSuccess()) {
            saveTeacherInfo(loginModel);
            initPush();
            getView().onLoginSuccess();
        } else {
            // A rejected login relies on the error list holding at least one entry; its first
            // message is both logged and shown, then onLoginFailed is called.
            Logger.t("LoginPresenter")
                    .e("loginToServer->%s", loginModel.getErrors().get(0).getErrMsg());
            getView().showError(loginModel.getErrors().get(0).getErrMsg());
            getView().onLoginFailed();
        }
    }

    /**
     * Transport or parsing failures show the generic network error string, not the throwable's
     * message, and unlike a rejected login they do not call onLoginFailed.
     */
    private void handleLoginError(Throwable throwable) {
        Logger.t("LoginPresenter")
                .e("loginToServer->%s", throwable.getMessage());
        getView().hideLoading();
        getView().showError(context.getString(R.string.network_error));
    }

    private void initPush() {
        PushUtils.bindToken();
    }

    /**
     * 获取验证码
     *
     * @param mobile mobile
     */
    @SuppressWarnings("unchecked")
    public void sendVerCode(String mobile, String voice) {
        getView().showLoading();
        addDisposable(
                repository
                        .requestVerCode(mobile, voice)
                        .subscribe(verCodeModel -> this.handleVerCodeResult(verCodeModel)
                                , throwable -> this.logError(throwable)));
    }

    private void handleVerCodeResult(VerCodeModel verCodeModel) {
        // Any non-empty error list counts as failure and only its first message is shown; an empty
        // list means success and leads to onVerCodeSent, and hideLoading runs after either branch.
        if (verCodeModel.getErrors().size() != 0) {
            getView().showError(verCodeModel.getErrors().get(0).getErrMsg());
            Logger.t("LoginPresenter")
                    .e("getVerCode->%s", verCodeModel.getErrors().get(0).getErrMsg());
            getView().onVerCodeFailed();
        } else {
            getView().onVerCodeSent();
        }
        getView().hideLoading();
    }

    private void logError(Throwable throwable) {
        getView().hideLoading();
        getView().showError(context.getString(R.string.network_error));
        Logger.t("LoginPresenter")
                .e("getVerCode->%s", throwable.getMessage());
    }

    /**
     * 保存登录老师信息
     *
     * @param loginModel loginModel
     */
    private void saveTeacherInfo(LoginModel loginModel) {
        // Five teacher fields are written under fixed preference keys; any code that reads them
        // must use the same key strings.
        PreferenceUtils.put(context, "teacher_id", loginModel.getTeacher().getTeacherId());
        PreferenceUtils.put(context, "name", loginModel.getTeacher().getName());
        PreferenceUtils.put(context, "mobile", loginModel.getTeacher().getMobile());
        PreferenceUtils.put(context, "thumb", loginModel.getTeacher().getThumb());
        PreferenceUtils.put(context, "uuid", loginModel.getTeacher().getUuid());
    }
}
