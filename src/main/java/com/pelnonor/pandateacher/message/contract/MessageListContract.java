/*
 * Defines the screen calls of the message-center overview; showUnreadList receives the per-type
 * unread list from MsgCount, or null once the count is cleared.
 */
package com.pelnonor.pandateacher.message.contract;

import com.pelnonor.core.mvp.BaseView;
import com.pelnonor.pandateacher.home.model.MsgCount;

import java.util.List;

public interface MessageListContract {
    interface MessageListView extends BaseView {
        void showUnreadList(List<MsgCount.MsgItem> unreadList);

        void showToast(String msg);

        void showLoading();

        void hideLoading();
    }
}
