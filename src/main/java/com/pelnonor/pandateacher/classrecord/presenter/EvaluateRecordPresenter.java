/*
 * Prepares a recorded AMR file for upload: convertAudio decodes it to WAV on an io thread, then on
 * the main thread hands the WAV path to the view and only after that fetches an upload token from
 * QiNiuTokenRepository. Every failure, whether a thrown error, an empty path or a token response
 * with errors, shows the error_upload_radio toast and calls onUploadError.
 */
package com.pelnonor.pandateacher.classrecord.presenter;

import android.text.TextUtils;

import com.orhanobut.logger.Logger;
import com.pelnonor.core.mvp.BasePresenter;
import com.pelnonor.core.util.ToastUtils;
import com.pelnonor.pandalibrary.record.AmrFileDecoder;
import com.pelnonor.pandateacher.R;
import com.pelnonor.pandateacher.classrecord.repository.QiNiuTokenRepository;
import com.pelnonor.pandateacher.classrecord.view.UploadContract;
import com.pelnonor.pandateacher.mine.model.QiNiuTokenModel;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class EvaluateRecordPresenter<V extends UploadContract.UploadView> extends BasePresenter<V> {

    private QiNiuTokenRepository repository = new QiNiuTokenRepository();

    public void loadQiNiuToken() {
        addDisposable(repository.requestQiNiuToken().subscribe(model -> handleQiNiuToken(model), error -> handleQiNiuTokenError(error)));
    }

    private void handleQiNiuToken(QiNiuTokenModel model) {
        if (model.getErrors().size() == 0) {
            getView().onTokenReceived(model);
        } else {
            Logger.t("EvaluateRecordPresenter").e("getQiNiuToken->%s", model.getErrors().get(0).getErrMsg());
            ToastUtils.showError(R.string.error_upload_radio);
            getView().onUploadError();
        }
    }

    private void handleQiNiuTokenError(Throwable error) {
        Logger.t("EvaluateRecordPresenter").d("getQiNiuToken->%s", error.toString());
        ToastUtils.showError(R.string.error_upload_radio);
        getView().onUploadError();
    }

    public void convertAudio(final String audioPath, final String outPutPath) {
        // Observable.create catches the IOException from convertAmrToWav and routes it to
        // logError, and RxJava 2 turns a null emitted path into a NullPointerException error, so
        // only a non-null path reaches handleConvertedAudio.
        addDisposable(Observable.create((ObservableOnSubscribe<String>) e -> convertAmrToWav(audioPath, outPutPath, e)).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe((Consumer<String>) convertedAudio -> handleConvertedAudio(convertedAudio), (Consumer<Throwable>) error -> logError(error)));
    }


    private static void convertAmrToWav(String audioPath, String outPutPath, ObservableEmitter<String> e) throws IOException {
        AmrFileDecoder decoder = new AmrFileDecoder();
        FileInputStream amrAudio = new FileInputStream(new File(audioPath));
        // Emits the decoder's result once and does not call onComplete.
        e.onNext(decoder.amrToWav(amrAudio, outPutPath));
    }

    private void handleConvertedAudio(String convertedAudio) {
        Logger.t("EvaluateRecordPresenter").d("convertAudio->%s", convertedAudio);
        // Since null goes to the error path, an empty string is the only non-path that can arrive
        // here; it leads to the toast and onUploadError.
        if (!TextUtils.isEmpty(convertedAudio)) {
            getView().onAudioConverted(convertedAudio);
            // Called after onAudioConverted, so the view holds the WAV path before onTokenReceived
            // fires.
            loadQiNiuToken();
        } else {
            ToastUtils.showError(R.string.error_upload_radio);
            getView().onUploadError();
        }
    }

    private void logError(Throwable error) {
        Logger.t("EvaluateRecordPresenter").d("convertAudio->%s", error.getMessage());
        ToastUtils.showError(R.string.error_upload_radio);
        getView().onUploadError();
    }
}
