/*
 * Rx error consumer base: accept logs each throwable's message under the RxThrowable tag, then
 * passes it to the subclass's error method for handling.
 */
package com.pelnonor.core.base;

import com.orhanobut.logger.Logger;

import io.reactivex.functions.Consumer;

import java.net.UnknownHostException;

public abstract class ErrorConsumer<T> implements Consumer<Throwable> {

    @Override
    public void accept(Throwable throwable) {
        Logger.t("RxThrowable").d("accept->%s", throwable.getMessage());
        if (throwable instanceof UnknownHostException) {
            //  网络不可用
        }
        error(throwable);
    }

    public abstract void error(Throwable throwable);
}
