/*
 * Declares view callbacks for showing a tune list, reporting a failed load message and confirming
 * that submitted tunes were accepted.
 */
package com.pelnonor.uploadstaff2.tunelist;

import com.pelnonor.uploadstaff2.model.StaffTuneListModel;
import com.pelnonor.uploadstaff2.presenter.view.BaseView;

import java.util.List;

public interface TuneListContract {

    interface TuneListView extends BaseView {
        void showTunes(List<StaffTuneListModel.TuneModel> tunes);

        void showLoadFailed(String errMsg);

        void showUploadSuccess();
    }

}
