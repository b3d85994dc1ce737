/*
 * Loads a StudyDetailModel by college code or by major through StudyDetailRepository and reports
 * it to a StudyDetailView. Both queries behave the same way. checkResponseSuccess chooses between
 * showStudyDetail and the first error message, and any thrown error becomes showLoadError.
 */
package com.pelnonor.pandateacher.mine.presenter;

import com.pelnonor.core.mvp.BasePresenter;
import com.pelnonor.pandateacher.mine.api2.StudyDetailRepository;
import com.pelnonor.pandateacher.mine.contract.StudyDetailContract;
import com.pelnonor.pandateacher.mine.model.StudyDetailModel;

public class StudyDetailPresenter<V extends StudyDetailContract.StudyDetailView> extends BasePresenter<V> {

    /**
     * Package-private field, created once in the constructor.
     */
    StudyDetailRepository repository;

    public StudyDetailPresenter() {
        super();
        repository = new StudyDetailRepository();
    }

    /**
     * Queries searchCollege; the result goes to onDetailLoaded and the subscription is registered
     * through addDisposable.
     */
    public void loadStudyDetail(String collegeCode) {
        addDisposable(repository.searchCollege(collegeCode)
                .subscribe(model -> onDetailLoaded(model),
                        e -> onDetailLoadFailed(e)));
    }

    private void onDetailLoaded(StudyDetailModel model) {
        if (model.checkResponseSuccess()) {
            getView().showStudyDetail(model);
        } else {
            getView().showError(model.getErrors().get(0).getErrMsg());
        }
    }

    /**
     * The throwable is discarded; the view only learns that loading failed.
     */
    private void onDetailLoadFailed(Throwable e) {
        getView().showLoadError();
    }

    /**
     * Queries searchMajor instead; apart from the separate handler names, the success and failure
     * paths match loadStudyDetail.
     */
    public void loadStudyRecord(String major) {
        addDisposable(repository.searchMajor(major)
                .subscribe(model -> onRecordLoaded(model),
                        e -> logError(e)));
    }

    private void onRecordLoaded(StudyDetailModel model) {
        if (model.checkResponseSuccess()) {
            getView().showStudyDetail(model);
        } else {
            getView().showError(model.getErrors().get(0).getErrMsg());
        }
    }

    /**
     * Same as onDetailLoadFailed: shows the load error and discards the throwable.
     */
    private void logError(Throwable e) {
        getView().showLoadError();
    }
}
