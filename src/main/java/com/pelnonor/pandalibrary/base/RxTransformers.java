package com.pelnonor.pandalibrary.base;

import io.reactivex.ObservableTransformer;

/**
 * Request on the io scheduler, result on the main thread (the step RxSchedulers applies).
 */
public class RxTransformers {

    public static <T> ObservableTransformer<T, T> defaultTransformer() {
        return RxSchedulers.applySchedulers();
    }

    public static <T> ObservableTransformer<T, T> transformer() {
        return RxSchedulers.applySchedulers();
    }
}
