/*
 * Drives the evaluation screen: it asks EvaluateRepository for a schedule's evaluation, for the
 * issue-tag config and for a submission, and routes each result to the EvaluateContract view.
 * Every subscription goes through addDisposable. Each response follows one rule: an empty errors
 * list means success, otherwise only the first error's message is shown; a thrown error shows the
 * network_error string instead.
 */
package com.pelnonor.pandateacher.classrecord.presenter;

import android.util.Log;

import com.orhanobut.logger.Logger;
import com.google.gson.Gson;
import com.pelnonor.core.mvp.BasePresenter;
import com.pelnonor.pandalibrary.base.LibBaseApplication;
import com.pelnonor.pandateacher.R;
import com.pelnonor.pandateacher.classrecord.model.CommentEvaluateModel;
import com.pelnonor.pandateacher.classrecord.model.EvaluateConfigModel;
import com.pelnonor.pandateacher.classrecord.model.EvaluateModel;
import com.pelnonor.pandateacher.classrecord.repository.EvaluateRepository;
import com.pelnonor.pandateacher.classrecord.view.EvaluateContract;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class EvaluatePresenter<V extends EvaluateContract.EvaluateView> extends BasePresenter<V> {

    private EvaluateRepository repository = new EvaluateRepository();

    public void loadEvaluate(int scheduleId, int changeNum) {
        addDisposable(repository.requestEvaluate(scheduleId, changeNum).subscribe(model -> handleEvaluate(model), error -> handleEvaluateError(error)));
    }

    private void handleEvaluate(EvaluateModel model) {
        // getErrors() must return a non-null list here, since unlike the config handler there is
        // no null check; on failure the same first message goes to both the content and the submit
        // error callbacks.
        if (model.getErrors().size() == 0) {
            getView().showEvaluate(model);
        } else {
            getView().showContentError(model.getErrors().get(0).getErrMsg());
            getView().showSubmitError(model.getErrors().get(0).getErrMsg());
            Logger.t("EvaluatePresenter").e("getEvaluationContent->%s", model.getErrors().get(0).getErrMsg());
        }
    }

    private void handleEvaluateError(Throwable error) {
        Logger.t("EvaluatePresenter").e("getEvaluationContent->%s", error.getMessage());
        getView().showSubmitError(LibBaseApplication.getContext().getString(R.string.network_error));
        getView().showContentError(LibBaseApplication.getContext().getString(R.string.network_error));
    }

    public void submitEvaluate(int scheduleId, float[] commentElements, MultipartBody.Part audioPart, int ratingLevel, String comment, String userNote, String tags) {
        // The three strings become JSON-typed bodies in the order comment, note, tags, and the
        // repository passes them on positionally to submitComment.
        RequestBody recordingRequestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), comment);
        RequestBody noteRequestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), userNote);
        RequestBody commentRequestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), tags);
        addDisposable(repository.requestSubmit(scheduleId, commentElements, audioPart, ratingLevel, recordingRequestBody, noteRequestBody, commentRequestBody).subscribe(model -> handleSubmitResult(model), error -> handleSubmitError(error)));
    }

    private void handleSubmitResult(CommentEvaluateModel model) {
        if (model.getErrors().size() == 0) {
            getView().onSubmitSuccess();
        } else {
            Logger.t("EvaluatePresenter").e("submitTheEvaluation->%s", model.getErrors().get(0).getErrMsg());
            getView().showSubmitError(model.getErrors().get(0).getErrMsg());
            getView().onSubmitFailure();
        }
    }

    private void handleSubmitError(Throwable error) {
        Logger.t("EvaluatePresenter").e("submitTheEvaluation->%s", error.getMessage());
        getView().showSubmitError(LibBaseApplication.getContext().getString(R.string.network_error));
        getView().onSubmitFailure();

    }
    public void loadEvaluateConfig() {
        addDisposable(repository.requestEvaluateConfig().subscribe(model -> handleEvaluateConfig(model), error -> logError(error)));
    }

    private void handleEvaluateConfig(EvaluateConfigModel error) {
        Log.i("12312312312312",new Gson().toJson(error));
        // Treats a null errors list as success as well as an empty one, so a config response
        // without the key still reaches showEvaluateConfig.
        if (null == error.getErrors() || error.getErrors().size() == 0) {
            getView().showEvaluateConfig(error);
        } else {
            Logger.t("EvaluatePresenter").e("submitTheEvaluation->%s", error.getErrors().get(0).getErrMsg());
            getView().showSubmitError(error.getErrors().get(0).getErrMsg());
        }
    }

    /**
     * Failure path of the config request only; it reports through showSubmitError because the view
     * contract has no config-specific error callback.
     */
    private void logError(Throwable error) {
        Logger.t("EvaluatePresenter").e("submitTheEvaluation->%s", error.getMessage());
        getView().showSubmitError(LibBaseApplication.getContext().getString(R.string.network_error));
    }
}
