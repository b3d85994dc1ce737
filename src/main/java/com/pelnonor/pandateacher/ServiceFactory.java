/*
 * Builds Retrofit service proxies through the shared ApiClient, either for the flavor's base URL
 * or for a statistics address read from preferences.
 */
package com.pelnonor.pandateacher;

import android.text.TextUtils;

import com.pelnonor.core.api.ApiClient;
import com.pelnonor.core.util.PreferenceUtils;
import com.pelnonor.pandalibrary.base.flavor.FlavorUrl;

public class ServiceFactory {

    public static <T> T createService(Class<T> service) {
        return ApiClient.getInstance().createRetrofitService(service, FlavorUrl.getBaseUrl());
    }

    public static <T> T createStatService(Class<T> service) {
        // 统计服务地址取自配置，未配置时返回null
        String statService = (String) PreferenceUtils.get(PandaTeacherApplication.getContext(), "stat_service", "");
        // An empty or unset "stat_service" yields null, so callers must check the result before
        // use.
        if (TextUtils.isEmpty(statService)) {
            return null;
        }
        return ApiClient.getInstance().createRetrofitService(service, statService);
    }
}
