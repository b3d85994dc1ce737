/*
 * Defines the screen calls for one message type's paged list: showEmpty follows an empty first
 * page, and showNoMore fires when the held items reach the server total.
 */
package com.pelnonor.pandateacher.message.contract;

import com.pelnonor.core.mvp.BaseView;
import com.pelnonor.pandateacher.message.model.MsgList;

import java.util.List;

/**
 * @desc 每种消息类型的Contract
 */
public interface MessageSingleListContract {
    interface MessageSingleListView extends BaseView {
        void showMessages(List<MsgList.MsgItem> list);

        void finishRefresh();

        void showToast(String msg);

        void showEmpty();

        void showNoMore();

        void finishLoadMore();
    }
}
