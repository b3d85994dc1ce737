/*
 * Supplies Retrofit service instances bound to the stat service base URL kept in preferences.
 */
package com.pelnonor.core.report.service;

import android.text.TextUtils;

import com.pelnonor.core.api.ApiClient;
import com.pelnonor.core.base.BaseApplication;
import com.pelnonor.core.util.PreferenceUtils;

public class StatService {
	private static String statServiceUrl = "";

	public static <T> T createRetrofitService(final Class<T> clazz) {
		// Cached after the first non-empty read; while it is empty, preferences are checked again
		// on each call.
		if (TextUtils.isEmpty(statServiceUrl)) {
			statServiceUrl = (String) PreferenceUtils.get(BaseApplication.getContext(),
					"stat_service", "");
		}
		return ApiClient.getInstance().createRetrofitService(clazz, statServiceUrl);
	}
}
