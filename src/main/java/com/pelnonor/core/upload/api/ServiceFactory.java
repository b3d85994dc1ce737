package com.pelnonor.core.upload.api;

import com.pelnonor.core.api.ApiClient;

/**
 * API Service Factory
 */

public class ServiceFactory {
    /**
     * 获取 Retrofit 实现的接口
     * @param interfaceClass    接口类
     * @param <T>   指定类型
     * @return  接口的具体实现
     */
    public static <T> T createRetrofitService(Class<T> interfaceClass) {
        // Every service comes from the shared ApiClient instance, so all services share its setup.
        return ApiClient.getInstance().createRetrofitService(interfaceClass);
    }
}
