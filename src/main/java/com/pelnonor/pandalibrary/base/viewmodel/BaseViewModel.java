/*
 * A base ViewModel that collects Rx subscriptions in one CompositeDisposable and disposes them
 * when it is cleared. It also turns exceptions into client-side ErrorsModel values.
 */
package com.pelnonor.pandalibrary.base.viewmodel;

import androidx.lifecycle.ViewModel;

import com.pelnonor.pandalibrary.base.model.ErrorsModel;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public class BaseViewModel extends ViewModel {
    private CompositeDisposable disposables = new CompositeDisposable();

    protected ErrorsModel fromThrowable(Throwable e) {
        ErrorsModel errorsModel = new ErrorsModel();
        errorsModel.setErrType(ErrorsModel.ERROR_TYPE_FROM_CLIENT);
        // The message may be null for exceptions created without one.
        errorsModel.setErrMsg(e.getMessage());

        return errorsModel;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // clear() disposes every held subscription but leaves the container usable for later
        // additions, unlike dispose().
        disposables.clear();
    }

    /**
     * Every added disposable goes into the same CompositeDisposable instance that onCleared works on.
     */
    public void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }
}
