package com.pelnonor.core.mvp;

import com.b.a.e;

import com.pelnonor.core.base.RxThreadUtils;

import io.reactivex.c.f;
import io.reactivex.disposables.b;
import io.reactivex.p;

public abstract class BasePresenter<V extends BaseView> {

    private V view;

    private io.reactivex.disposables.a_2 disposables = new io.reactivex.disposables.a_2();

    public void attachView(V view) {
        this.view = view;
    }

    public void detachView() {
        disposables.a();
        view = null;
    }

    public V getView() {
        return view;
    }

    /**
     * Without an attached view the disposable is only logged, never tracked, so detachView cannot
     * reach it.
     */
    public void addDisposable(b d) {
        if (view == null) {
            e.a("BasePresenter").a((Object) "addDisposable in presenter need a view!");
            return;
        }
        disposables.a(d);
    }

    /**
     * Subscribes at once through RxThreadUtils.switchThread(); the result is kept only if a view
     * is attached.
     */
    public <T> void addDisposable(p<T> p, f<? super T> success, f<? super Throwable> error) {
        b d = p.a(RxThreadUtils.switchThread())
                .a(success::accept, error::accept);
        addDisposable(d);
    }

    /**
     * Errors go only to the log, as their message text.
     */
    public <T> void addDisposable(p<T> p, f<? super T> success) {
        b d = p.a(RxThreadUtils.switchThread())
                .a(success::accept, throwable -> logError(throwable));
        addDisposable(d);
    }

    private static void logError(Throwable throwable) {
        e.a("BasePresenter")
                .a("addDisposable->%s", throwable.getMessage());
    }
}
