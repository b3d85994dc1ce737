package com.pelnonor.pandalibrary.base.viewmodel;

import androidx.lifecycle.ViewModel;

import com.pelnonor.pandalibrary.base.model.ErrorsModel;

import io.reactivex.disposables.a_2;
import io.reactivex.disposables.b;

public class BaseViewModel extends ViewModel {
    private a_2 disposables = new a_2();

    /**
     * Always tagged as a client-side error; errMsg is the throwable's message, which may be null.
     */
    protected ErrorsModel fromThrowable(Throwable e) {
        ErrorsModel errorsModel = new ErrorsModel();
        errorsModel.setErrType(ErrorsModel.ERROR_TYPE_FROM_CLIENT);
        errorsModel.setErrMsg(e.getMessage());

        return errorsModel;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        disposables.a();
    }

    /**
     * Every added disposable goes into the same a_2 instance that onCleared works on.
     */
    public void addDisposable(b disposable) {
        disposables.a(disposable);
    }
}
