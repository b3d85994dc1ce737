package com.pelnonor.pandateacher.login.api;

import com.pelnonor.pandalibrary.base.model.VerCodeModel;
import com.pelnonor.pandateacher.login.model.LoginModel;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Form-encoded POST endpoints for teacher login. The audio field of sendValidateCode is sent as a
 * string: LoginActivity passes "true" for a voice call and "" otherwise.
 */
public interface LoginApi {

    /**
     * 老师登录
     *
     * @param mobile   mobile
     * @param verCode verCode
     * @return observable
     */
    @POST("/teacher_app/auth/signin")
    @FormUrlEncoded
    Observable<LoginModel> signIn(@Field("mobile") String mobile,
                                  @Field("code") String verCode);

    /**
     * 获取验证码
     *
     * @param mobile mobile
     * @param voice voice
     * @return observable
     */
    @POST("/teacher_app/auth/send_validate_code")
    @FormUrlEncoded
    Observable<VerCodeModel> sendValidateCode(@Field("mobile") String mobile,
                                              @Field("audio") String voice);
}
