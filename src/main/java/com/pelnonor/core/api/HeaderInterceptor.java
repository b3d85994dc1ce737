/*
 * Adds User-Agent and Client-info headers, both taken from the application object, to every
 * request. Exceptions are rethrown as IOException, with a debug log for permission failures.
 */
package com.pelnonor.core.api;

import com.orhanobut.logger.Logger;
import com.pelnonor.core.base.BaseApplication;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class HeaderInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        // OkHttp only supplies its own User-Agent when none is present, so the value set here is
        // the one that gets sent.
        Request request = chain.request()
                .newBuilder()
                .addHeader("User-Agent", BaseApplication.getContext().getUserAgent())
                .addHeader("Client-info", BaseApplication.getContext().getClientInfo())
                .build();
        try {
            return chain.proceed(request);
        } catch (Throwable throwable) {
            if (throwable instanceof SecurityException ||
                    "Permission denied (missing INTERNET permission?)".equals(throwable.getMessage())) {
                Logger.t("Interceptor").d("okhttp intercept error->", throwable.getMessage());
            }
            if (throwable instanceof IOException) throw ((IOException) throwable);
            // Unchecked errors are wrapped because the interceptor may only throw IOException, so
            // they reach the call's failure callback.
            throw new IOException(throwable);
        }
    }
}
