/*
 * Controls HTTP caching according to connectivity. It is added both as an application and as a
 * network interceptor. When offline it forces the request to be served from cache and broadcasts
 * that the network is unavailable. On every response it rewrites Cache-Control: max-age=0 when
 * connected, so stored entries are revalidated each time, and a three-week max-stale when offline.
 */
package com.pelnonor.core.api;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.orhanobut.logger.Logger;
import com.pelnonor.core.base.BaseApplication;
import com.pelnonor.core.util.NetworkUtils;

import java.io.IOException;

import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class CacheInterceptor implements Interceptor {

    //网络不可用时发送的本地广播 action
    public static String CONNECTIVITY_CHANGE = "no_network";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        //如果网络不可用, 强制使用缓存数据
        if (!NetworkUtils.isConnected(BaseApplication.getContext())) {
            // FORCE_CACHE means only-if-cached with unlimited staleness; if nothing is cached,
            // OkHttp answers with a synthetic 504 instead of using the network.
            request = request.newBuilder()
                    .cacheControl(CacheControl.FORCE_CACHE)
                    .build();
            //网络不可用, 发送通知
            LocalBroadcastManager.getInstance(BaseApplication.getContext()).sendBroadcast(new Intent(CONNECTIVITY_CHANGE));   //发送网络不可用广播
        }
        Response response = null;
        try {
            response = chain.proceed(request);
        } catch (Throwable throwable) {
            if (throwable instanceof SecurityException ||
                    "Permission denied (missing INTERNET permission?)".equals(throwable.getMessage())) {
                Logger.t("Interceptor").d("okhttp intercept error->", throwable.getMessage());
            }
            if (throwable instanceof IOException) throw ((IOException) throwable);
            throw new IOException(throwable);
        }
        // Connectivity is checked again after the call returns, so the headers follow the state at
        // the time of the response, not the state at the request.
        if (NetworkUtils.isConnected(BaseApplication.getContext())) {
            // 0 * 60 = 0 seconds, so a stored response counts as stale at once and the next
            // connected request goes to the server.
            int maxAge = 0 * 60;//有网络时, 缓存立即过期
            response = response.newBuilder()
                    .header("Cache-Control", "public, max-age=" + maxAge)
                    .removeHeader("Pragma")
                    .build();
        } else {
            // 60 * 60 * 24 * 21 = 1,814,400 seconds, which is 21 days.
            int maxStale = 60 * 60 * 24 * 21;//3周 离线情况下, 使用有效期为三周的缓存
            response = response.newBuilder()
                    .header("Cache-Control", "public, only-if-cached, max-stale=" + maxStale)
                    .removeHeader("Pragma")
                    .build();

        }
        return response;
    }
}
