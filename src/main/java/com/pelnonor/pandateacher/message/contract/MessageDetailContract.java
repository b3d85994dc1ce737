/*
 * Defines the screen calls MessageDetailPresenter makes to show a loaded message and its response
 * buttons.
 */
package com.pelnonor.pandateacher.message.contract;

import com.pelnonor.core.mvp.BaseView;
import com.pelnonor.pandateacher.message.model.MsgDetail;

/**
 * @desc 消息详情Contract
 */
public interface MessageDetailContract {

    interface MessageDetailView extends BaseView {
        void showDetail(MsgDetail detail);

        /**
         * Receives the refuse label first and the accept label second.
         */
        void showButtons(String text1, String text2);

        void showTitle(String title);

        void showUnknownState();

        void showToast(String msg);

        void showLoading();

        void hideLoading();
    }
}
