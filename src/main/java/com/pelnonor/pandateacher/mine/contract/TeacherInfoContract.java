/*
 * Declares the view side of teacher profile editing: showing the full teacher model and area data,
 * error, retry and empty states, loading on and off, and an upload's result as either a path or an
 * error description.
 */
package com.pelnonor.pandateacher.mine.contract;

import com.pelnonor.core.mvp.BaseView;
import com.pelnonor.pandateacher.index.model.TeacherFullModel;
import com.pelnonor.pandateacher.mine.model.AreaModel;

public interface TeacherInfoContract {

    interface TeacherInfoView extends BaseView {

        void showTeacherInfo(TeacherFullModel teacherFullModel);

        void showArea(AreaModel areaModel);

        void showError(String message);

        void showRetry();

        void showEmpty();

        void showLoading();

        void hideLoading();

        void showUploadSuccess(String path);

        void showUploadError(String errorDesc);
    }
}
