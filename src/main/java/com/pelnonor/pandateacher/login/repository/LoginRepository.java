/*
 * Thin layer that builds the LoginApi client through ServiceFactory and returns its observables
 * after applying the shared RxTransformers default transformer, so the presenter subscribes to
 * ready-composed streams.
 */
package com.pelnonor.pandateacher.login.repository;

import com.pelnonor.pandalibrary.base.RxTransformers;
import com.pelnonor.pandalibrary.base.model.VerCodeModel;
import com.pelnonor.pandateacher.ServiceFactory;
import com.pelnonor.pandateacher.login.api.LoginApi;
import com.pelnonor.pandateacher.login.model.LoginModel;

import io.reactivex.Observable;

public class LoginRepository {

    /**
     * 发送验证码
     * @param mobile mobile
     * @param voice voice
     * @return observable
     */
    public Observable<VerCodeModel> requestVerCode(String mobile, String voice) {
        // A fresh service is created on every call; mobile and voice go straight into the form
        // fields, with the voice value sent as the audio flag.
        return ServiceFactory.createService(LoginApi.class)
                .sendValidateCode(mobile, voice)
                .compose(RxTransformers.defaultTransformer());
    }

    /**
     * 登录
     *
     * @param mobile    mobile
     * @param verCode verCode
     * @return loginModel
     */
    public Observable<LoginModel> requestLogin(String mobile, String verCode) {
        return ServiceFactory.createService(LoginApi.class)
                .signIn(mobile,verCode)
                .compose(RxTransformers.defaultTransformer());
    }

}
