/*
 * View callbacks for StudyDetailPresenter: a loaded StudyDetailModel, a server error message, or
 * showLoadError when the request itself fails.
 */
package com.pelnonor.pandateacher.mine.contract;

import com.pelnonor.core.mvp.BaseView;
import com.pelnonor.pandateacher.mine.model.StudyDetailModel;

public interface StudyDetailContract {

    interface StudyDetailView extends BaseView {

        void showStudyDetail(StudyDetailModel model);

        void showError(String errorMsg);

        void showLoadError();
    }
}
