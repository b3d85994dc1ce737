package com.pelnonor.pandalibrary.common.api;

import com.pelnonor.pandalibrary.base.model.ConfigModel;

import io.reactivex.p;

import retrofit2.a.f;
import retrofit2.a.t;

public interface ConfigService {
    /**
     * The three arguments fill the platform, apptype and appver parameters of /app/config/index.
     */
    @f(a = "/app/config/index")
    p<ConfigModel> fetchConfig(@t(a = "platform") int platform, @t(a = "apptype") String type, @t(a = "appver") String version);
}
