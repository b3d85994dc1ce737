/*
 * Loads picture details for a set of tune ids through its own repository and sends the outcome to
 * the view. A successful, non-empty reply goes to showTunes, and a successful, empty one goes to
 * showEmpty. A server error logs and shows the first error message, and a thrown error leads to
 * showNetworkError.
 */
package com.pelnonor.uploadstaff2.presenter.detail;

import com.orhanobut.logger.Logger;
import com.pelnonor.core.model.ErrorsModel;
import com.pelnonor.core.mvp.BasePresenter;
import com.pelnonor.uploadstaff2.model.StaffTunesDetailModel;
import com.pelnonor.uploadstaff2.network.StaffTunesDetailRepository;

public class DetailPresenter<V extends DetailContract.DetailView> extends BasePresenter<V> {

    private StaffTunesDetailRepository tuneRepository;

    public DetailPresenter() {
        tuneRepository = new StaffTunesDetailRepository();
    }

    public void loadTunePictures(int[] tuneIds) {
        addDisposable(tuneRepository.getStaffTunesDetail(tuneIds)
                .subscribe(model -> DetailPresenter.this.handleDetailResult(model),
                        throwable -> DetailPresenter.this.logError(throwable)));
    }

    private void handleDetailResult(StaffTunesDetailModel detailModel) {
        if (detailModel.isSuccessful()) {
            // Emptiness is left to the model's isListEmpty rather than checked here for null or
            // size.
            if (!detailModel.isListEmpty()) {
                getView().showTunes(detailModel.getTunes());
            } else {
                getView().showEmpty();
            }
        } else {
            // Only the first error entry is logged and shown, so a failed reply needs at least
            // one.
            Logger.t("StaffDetailPresenter").e("getStaffBookPicture->%s",
                    detailModel.getErrors().get(0).getErrMsg());
            getView().showError(((ErrorsModel) detailModel.getErrors().get(0)).getErrMsg());
        }
    }

    private void logError(Throwable throwable) {
        Logger.t("StaffDetailPresenter").e("getStaffBookPicture->%s", throwable.getMessage());
        getView().showNetworkError();
    }
}
