/*
 * View callbacks for TeacherBasicPresenter's video flow: the stored video path, upload progress,
 * the final uploaded URL, errors, and hiding the progress or loading indicators.
 */
package com.pelnonor.pandateacher.mine.contract;

import com.pelnonor.core.mvp.BaseView;

public interface TeacherBasicContract {

    interface TeacherBasicView extends BaseView {

        void showVideoPath(String videoPath);

        void showUploadProgress(double percent);

        void showUploadedUrl(String url);

        void showError(String errorDesc);

        void hideUploadProgress();

        void hideLoading();
    }
}
