/*
 * Fetches the latest full upload history from a repository it creates itself, then sends each
 * outcome to the attached view. A non-empty list goes to showHistory, and a null or empty list
 * goes to showEmpty. A server failure sends the same text to both showError and showErrorDetail. A
 * thrown error leads to showNetworkError.
 */
package com.pelnonor.uploadstaff2.presenter;

import com.orhanobut.logger.Logger;
import com.pelnonor.core.mvp.BasePresenter;
import com.pelnonor.uploadstaff2.model.StaffTuneFullHistoryModel;
import com.pelnonor.uploadstaff2.network.StaffTuneFullHistoryRepository;

public class HistoryPresenter<V extends HistoryContract.HistoryView> extends BasePresenter<V> {

    private StaffTuneFullHistoryRepository historyRepository;

    public HistoryPresenter() {
        historyRepository = new StaffTuneFullHistoryRepository();
    }

    /**
     * The subscription is passed to addDisposable, so BasePresenter holds it rather than
     * discarding it.
     */
    public void loadRecentHistory() {
        addDisposable(historyRepository.getFullHistory()
                .subscribe(fullHistoryModel -> HistoryPresenter.this.handleHistoryResult(fullHistoryModel),
                        throwable -> HistoryPresenter.this.logError(throwable)));
    }

    private void handleHistoryResult(StaffTuneFullHistoryModel fullHistoryModel) {
        if (fullHistoryModel.isSuccessful()) {
            if (fullHistoryModel.getTunes() != null && fullHistoryModel.getTunes().size() != 0) {
                getView().showHistory(fullHistoryModel.getTunes());
            } else {
                getView().showEmpty();
            }
        } else {
            // Only the first error entry is read, so an unsuccessful reply is expected to carry at
            // least one.
            String errorMessage = fullHistoryModel.getErrors().get(0).getErrMsg();
            Logger.t("StaffHistoryPresenter").e("getRecentTuneFullHistoryList->%s", errorMessage);
            getView().showError(errorMessage);
            getView().showErrorDetail(errorMessage);
        }
    }

    private void logError(Throwable throwable) {
        Logger.t("StaffHistoryPresenter").e("getRecentTuneFullHistoryList->%s", throwable.getMessage());
        getView().showNetworkError();
    }

}
