/*
 * Adds the stored cookie and a Connection: close header to each outgoing request and passes the
 * request down the chain. Exceptions are rethrown as IOException, with a debug log for permission
 * failures. The cookie it reads is the one ReceivedCookiesInterceptor saves after sign-in or
 * sign-up.
 */
package com.pelnonor.core.api;

import android.content.Context;

import com.orhanobut.logger.Logger;
import com.pelnonor.core.util.PreferenceUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class AddCookiesInterceptor implements Interceptor {
    private Context context;

    public AddCookiesInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        // addHeader appends the value rather than replacing it; the value is whatever
        // PreferenceUtils last stored.
        builder.addHeader("Cookie", PreferenceUtils.getCookie(context));
        // Asks the server to close the connection after the response, so requests are not kept on
        // a pooled keep-alive connection.
        builder.addHeader("Connection", "close");
        try {
            return chain.proceed(builder.build());
        } catch (Throwable throwable) {
            if (throwable instanceof SecurityException || "Permission denied (missing INTERNET permission?)".equals(throwable.getMessage())) {
                Logger.t("Interceptor").d("okhttp intercept error->", throwable.getMessage());
            }
            if (throwable instanceof IOException) throw ((IOException) throwable);
            // The interceptor may only throw IOException, so unchecked errors are wrapped and
            // reach the call's failure path as IOException.
            throw new IOException(throwable);
        }
    }
}
