/*
 * Declares the one extra view callback for a successful report upload.
 */
package com.pelnonor.uploadstaff2.report;

import com.pelnonor.uploadstaff2.presenter.view.BaseView;

public interface ReportContract {

    interface ReportView extends BaseView {
        void showUploadSuccess();
    }
}
