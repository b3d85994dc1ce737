package com.pelnonor.core.base;

import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * RxJava 线程转换工具
 */

public class RxThreadUtils {
    /**
     * 切换订阅线程，ObserverOn 切换到 Android 的主线程
     * @param <T> 类型
     * @return 线程转换器
     */
    public static <T> ObservableTransformer<T, T> switchThread() {
        // Results are delivered through the Android main-thread scheduler, so subscribers may
        // touch views directly.
        return upstream -> upstream.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
