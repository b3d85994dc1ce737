/*
 * Delegates Retrofit service creation to the shared ApiClient instance.
 */
package com.pelnonor.core.component.staff.network;

import com.pelnonor.core.api.ApiClient;

public class StaffServiceFactory {

    public static  <T> T createRetrofitService(Class<T> clazz) {
        return ApiClient.getInstance().createRetrofitService(clazz);
    }
}
