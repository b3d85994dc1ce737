/*
 * Defines the callbacks EvaluatePresenter drives: config and evaluation data, content and submit
 * error messages, and submit success or failure.
 */
package com.pelnonor.pandateacher.classrecord.view;

import com.pelnonor.core.mvp.BaseView;
import com.pelnonor.pandateacher.classrecord.model.EvaluateConfigModel;
import com.pelnonor.pandateacher.classrecord.model.EvaluateModel;

public interface EvaluateContract {
    interface EvaluateView extends BaseView {

        void showEvaluateConfig(EvaluateConfigModel evaluateConfigModel);

        void showEvaluate(EvaluateModel evaluateModel);

        void showContentError(String errMsg);

        void onSubmitSuccess();

        void onSubmitFailure();

        /**
         * Also receives load and config failures, not only submit errors.
         */
        void showSubmitError(String errMsg);
    }
}
