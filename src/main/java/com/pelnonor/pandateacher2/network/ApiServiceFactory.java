/*
 * Creates Retrofit implementations of API interfaces through the ApiClient instance.
 */
package com.pelnonor.pandateacher2.network;

import com.pelnonor.core.api.ApiClient;

public class ApiServiceFactory {

    public static <T> T createService(Class<T> clz) {
        return ApiClient.getInstance().createRetrofitService(clz);
    }
}
