/*
 * Base presenter that holds one attached view and a CompositeDisposable of Rx subscriptions. The
 * Observable overloads subscribe through RxThreadUtils.switchThread() and pass the resulting
 * Disposable to addDisposable(Disposable), which tracks it only while a view is attached.
 * detachView disposes every tracked subscription and drops the view.
 */
package com.pelnonor.core.mvp;

import com.orhanobut.logger.Logger;

import com.pelnonor.core.base.RxThreadUtils;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public abstract class BasePresenter<V extends BaseView> {

    private V view;

    private CompositeDisposable disposables = new CompositeDisposable();

    public void attachView(V view) {
        this.view = view;
    }

    public void detachView() {
        // clear() disposes the subscriptions but keeps the container usable, so it still works
        // after a later attachView.
        disposables.clear();
        view = null;
    }

    public V getView() {
        return view;
    }

    public void addDisposable(Disposable d) {
        // A subscription that is not tracked keeps running after detachView, because the
        // Observable overloads have already subscribed before this check.
        if (view == null) {
            Logger.t("BasePresenter").d((Object) "addDisposable in presenter need a view!");
            return;
        }
        disposables.add(d);
    }

    public <T> void addDisposable(Observable<T> p, Consumer<? super T> success, Consumer<? super Throwable> error) {
        Disposable d = p.compose(RxThreadUtils.switchThread())
                .subscribe(success::accept, error::accept);
        addDisposable(d);
    }

    public <T> void addDisposable(Observable<T> p, Consumer<? super T> success) {
        Disposable d = p.compose(RxThreadUtils.switchThread())
                .subscribe(success::accept, throwable -> logError(throwable));
        addDisposable(d);
    }

    private static void logError(Throwable throwable) {
        Logger.t("BasePresenter")
                .d("addDisposable->%s", throwable.getMessage());
    }
}
