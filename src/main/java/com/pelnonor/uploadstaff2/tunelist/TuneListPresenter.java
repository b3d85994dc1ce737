/*
 * Loads a tune list for a user, opern and activity in a given order, and submits an array of tune
 * ids, passing each result to the view. Submitting opens the loading indicator before the request,
 * and both of its handlers close it.
 */
package com.pelnonor.uploadstaff2.tunelist;

import com.pelnonor.core.mvp.BasePresenter;
import com.pelnonor.uploadstaff2.R;
import com.pelnonor.uploadstaff2.model.BaseResponseModel;
import com.pelnonor.uploadstaff2.model.StaffTuneListModel;
import com.pelnonor.uploadstaff2.network.StaffTuneListRepository;

public class TuneListPresenter<V extends TuneListContract.TuneListView> extends BasePresenter<V> {
    private StaffTuneListRepository repository = new StaffTuneListRepository();

    public void loadTunes(int uid, String opernId, int actId, int orderBy) {
        addDisposable(repository.getStaffTuneList(uid, opernId, actId, orderBy).subscribe(
                tuneListModel -> handleTuneList(tuneListModel),
                throwable -> handleTuneListError(throwable)
        ));
    }

    /**
     * A failed response sends the first error's message to both showError and showLoadFailed.
     */
    private void handleTuneList(StaffTuneListModel tuneListModel) {
        if (tuneListModel.isSuccessful()) {
            getView().showTunes(tuneListModel.getTunes());
        } else {
            getView().showError(tuneListModel.getErrors().get(0).getErrMsg());
            getView().showLoadFailed(tuneListModel.getErrors().get(0).getErrMsg());
        }
    }

    /**
     * Calls both showNetworkError and the network_error string resource. The throwable itself is
     * neither logged nor shown.
     */
    private void handleTuneListError(Throwable throwable) {
        getView().showNetworkError();
        getView().showErrorResId(R.string.network_error);
    }


    public void submitTunes(int[] ids) {
        getView().showLoading();

        addDisposable(repository.getStaffTuneListByIds(ids).subscribe(
                response -> handleSubmitResult(response),
                throwable -> logError(throwable)
        ));
    }

    private void handleSubmitResult(BaseResponseModel response) {
        if (response.isSuccessful()) {
            getView().showUploadSuccess();
        } else {
            getView().showError(response.getErrors().get(0).getErrMsg());
        }

        getView().hideLoading();
    }

    /**
     * Shows the generic network_error string and closes the loading indicator that submitTunes
     * opened.
     */
    private void logError(Throwable throwable) {
        getView().showErrorResId(R.string.network_error);
        getView().hideLoading();
    }
}
