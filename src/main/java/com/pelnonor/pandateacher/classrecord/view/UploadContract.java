/*
 * Defines the callbacks EvaluateRecordPresenter calls for converted audio, a received upload token
 * and any failure in that chain.
 */
package com.pelnonor.pandateacher.classrecord.view;

import com.pelnonor.core.mvp.BaseView;
import com.pelnonor.pandateacher.mine.model.QiNiuTokenModel;

public interface UploadContract {

    interface UploadView extends BaseView {

        void onUploadError();

        void onTokenReceived(QiNiuTokenModel tokenModel);

        void onAudioConverted(String convertedAudio);
    }
}
