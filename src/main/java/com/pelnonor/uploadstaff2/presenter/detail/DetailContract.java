package com.pelnonor.uploadstaff2.presenter.detail;

import com.pelnonor.uploadstaff2.model.StaffTunesDetailModel;
import com.pelnonor.uploadstaff2.presenter.view.BaseView;

import java.util.List;

public interface DetailContract {

    interface DetailView extends BaseView {

        /**
         * DetailPresenter calls this only for a non-empty list and calls showEmpty otherwise.
         */
        void showTunes(List<StaffTunesDetailModel.TunesModel> tunes);

    }

}
