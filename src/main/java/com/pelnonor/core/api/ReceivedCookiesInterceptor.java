/*
 * Saves the session cookie from sign-in and sign-up responses into preferences, where
 * AddCookiesInterceptor reads it for later requests. Other responses pass through unchanged.
 * Exceptions are rethrown as IOException, with a debug log for permission failures.
 */
package com.pelnonor.core.api;

import android.content.Context;

import com.orhanobut.logger.Logger;
import com.pelnonor.core.util.PreferenceUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public class ReceivedCookiesInterceptor implements Interceptor {
    private Context context;

    public ReceivedCookiesInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response originalResponse = null;
        try {
            originalResponse = chain.proceed(chain.request());
        } catch (Throwable throwable) {
            if (throwable instanceof SecurityException ||
                    "Permission denied (missing INTERNET permission?)".equals(throwable.getMessage())) {
                Logger.t("Interceptor").d("okhttp intercept error->", throwable.getMessage());
            }
            if (throwable instanceof IOException) throw ((IOException) throwable);
            throw new IOException(throwable);
        }
        // response.request() is the request that produced the final response, so the URL checked
        // here is the one reached after any redirects.
        String url = originalResponse.request().url().toString();
        // This is a plain substring test on the whole URL, so a match in the path or in the query
        // string both count.
        if (url.contains("signin") || url.contains("signup")) {
            if (!originalResponse.headers("Set-Cookie").isEmpty()) {
                // header() returns only the last Set-Cookie value, so when a response sets two
                // cookies, only the second is stored.
                String cookie = originalResponse.header("Set-Cookie");
                PreferenceUtils.setCookie(context, cookie);
            }
        }
        return originalResponse;
    }
}
