/*
 * Builds one shared OkHttp client with header, cache and cookie interceptors and a 100 MB disk
 * cache, and creates Retrofit service proxies on top of it. getInstance lazily creates the single
 * instance, whose constructor builds the client through config. Each createRetrofitService call
 * then builds a new Retrofit around that same client, using Gson conversion and RxJava 2 call
 * adapters, by default against the application's base URL.
 */
package com.pelnonor.core.api;

import com.pelnonor.core.b.GsonConverterFactory;
import com.pelnonor.core.base.BaseApplication;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * Http请求客户端
 */

public class ApiClient {

    private static final String TAG = "a";
    private OkHttpClient client;

    /**
     * volatile is required for the double-checked locking in getInstance, so another thread never
     * sees a partly constructed instance.
     */
    private static volatile ApiClient instance;

    /**
     * Same text as the message the interceptors compare exceptions against when deciding whether
     * to log them.
     */
    public static final String PERMISSION_EXCEPTION = "Permission denied (missing INTERNET permission?)";

    /**
     * Each call returns a new builder with new interceptor objects and a new Cache over the same
     * OkHttpCache directory.
     */
    public OkHttpClient.Builder config() {
        File cacheFile = new File(BaseApplication.getContext().getCacheDir(), "OkHttpCache");
        // 1024 * 1024 * 100 = 104,857,600 bytes; OkHttp evicts the least recently used entries
        // beyond this size.
        Cache cache = new Cache(cacheFile, 1024 * 1024 * 100); //100Mb
        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
        // Application interceptors run in the order added: HeaderInterceptor,
        // CacheInterceptor, ReceivedCookiesInterceptor, then AddCookiesInterceptor. CacheInterceptor
        // is also a network interceptor, so the headers it rewrites are what the cache stores; as
        // an application interceptor its forced cache reaches the cache when offline.
        okHttpClientBuilder.retryOnConnectionFailure(true)
                .connectTimeout(8, TimeUnit.SECONDS)
                .writeTimeout(8, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .addInterceptor(new HeaderInterceptor())
                .addInterceptor(new CacheInterceptor())
                .addNetworkInterceptor(new CacheInterceptor())
                .addInterceptor(new ReceivedCookiesInterceptor(BaseApplication.getContext()))
                .addInterceptor(new AddCookiesInterceptor(BaseApplication.getContext()))
                .cache(cache);
        return okHttpClientBuilder;
    }

    private ApiClient() {
        client = config().build();
    }


    /**
     * Overwritten on every createRetrofitService call; each returned service uses the Retrofit it
     * was created from.
     */
    private Retrofit retrofit;

    public static ApiClient getInstance() {
        if (instance == null) {
            synchronized (ApiClient.class) {
                if (instance == null) {
                    instance = new ApiClient();
                }
            }
        }

        return instance;
    }

    public <T> T createRetrofitService(final Class<T> service) {
        // Retrofit requires this base URL to end in "/", or building throws
        // IllegalArgumentException.
        return createRetrofitService(service, BaseApplication.getContext().getBaseUrl());
    }

    public <T> T createRetrofitService(final Class<T> service, String baseUrl) {

        retrofit = new Retrofit.Builder().baseUrl(baseUrl).client(client).addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        return retrofit.create(service);

    }
}
