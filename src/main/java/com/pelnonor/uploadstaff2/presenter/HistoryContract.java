/*
 * Defines the history screen's callbacks: showHistory gets a non-empty tune list, and
 * showErrorDetail gets the server's error text alongside BaseView's handlers.
 */
package com.pelnonor.uploadstaff2.presenter;

import com.pelnonor.uploadstaff2.model.StaffTuneFullHistoryModel;
import com.pelnonor.uploadstaff2.presenter.view.BaseView;

import java.util.List;

public interface HistoryContract {

    interface HistoryView extends BaseView {

        void showHistory(List<StaffTuneFullHistoryModel.TuneFullHistoryModel> tunes);

        void showErrorDetail(String errorContent);

    }

}
