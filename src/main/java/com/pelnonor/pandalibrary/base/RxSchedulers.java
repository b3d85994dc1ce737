/*
 * Supplies a reusable transformer for compose() that subscribes the upstream on the RxJava io
 * scheduler and delivers results on the Android main thread.
 */
package com.pelnonor.pandalibrary.base;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;

public class RxSchedulers {

    public static <T> ObservableTransformer<T, T> applySchedulers() {
        return upstream -> schedule(upstream);
    }

    private static ObservableSource schedule(Observable upstream) {
        return upstream.subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }
}
