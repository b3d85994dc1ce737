/*
 * Declares the view callbacks that StaffRotatePresenter drives: loading state, error messages,
 * upload, copy and rotate results, tune display, and the rotate items to process.
 */
package com.pelnonor.uploadstaff2.rotate.presenter;

import com.pelnonor.core.mvp.BaseView;
import com.pelnonor.uploadstaff2.model.StaffTunesDetailModel;
import com.pelnonor.uploadstaff2.ui.rotate.model.StaffRotateInfo;

import java.util.List;

public interface StaffRotateContract {
    interface View2 extends BaseView {
        void showErrorMessage(String err);
        void showLoading();
        void hideLoading();
        void onUploadSuccess();
        void onOperationSuccess();
        void onRotateSuccess();
        void showRotateError(String err);
        void showTunes(List<StaffTunesDetailModel.TunesModel> tunes);
        /**
         * The presenter reads this list from a worker thread, not the main thread.
         */
        List<StaffRotateInfo> getRotateItems();
    }
}
