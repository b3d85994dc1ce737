/*
 * Builds Retrofit service proxies for a given interface by handing the class to the ApiClient
 * instance.
 */
package com.pelnonor.uploadstaff2.api;

import com.pelnonor.core.api.ApiClient;

/**
 * Service工厂
 */
public class ServiceFactory {

    /**
     * 创建retrofit服务
     */
    public static <T> T createService(Class<T> clazz) {
        return ApiClient.getInstance().createRetrofitService(clazz);
    }

}
