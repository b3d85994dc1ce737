/*
 * Loads one message type's list page by page. refresh fetches page 1 and asks MessageViewModel to
 * refresh unread counts, and loadMore fetches the page after the last loaded one and appends it.
 * Each received item's read state is recorded in MessageViewModel with setMarked. messages and
 * page are shared by both paths, and setMsgType must be called before the first request.
 */
package com.pelnonor.pandateacher.message.presenter;

import android.content.Context;

import com.orhanobut.logger.Logger;
import com.pelnonor.core.mvp.BasePresenter;
import com.pelnonor.pandalibrary.base.model.ErrorsModel;
import com.pelnonor.pandalibrary.base.model.ResponseModel;
import com.pelnonor.pandateacher.PandaTeacherApplication;
import com.pelnonor.pandateacher.R;
import com.pelnonor.pandateacher.message.contract.MessageSingleListContract;
import com.pelnonor.pandateacher.message.viewmodel.MessageViewModel;
import com.pelnonor.pandateacher.message.model.MsgList;

import java.util.ArrayList;
import java.util.List;

public class MessageSingleListPresenter<V extends MessageSingleListContract.MessageSingleListView> extends BasePresenter<V> {
    public static final String TAG = "MessageSingleList";
    // is_read 为该值时表示已读
    private static final int MSG_HAVE_READ = 2;
    /**
     * Held items shown on screen; page is the last page loaded successfully, starting at 1.
     */
    private List<MsgList.MsgItem> messages = new ArrayList<>();
    private int page = 1;
    private String msgType;
    private MessageViewModel repository = MessageViewModel.getInstance();
    private Context context = PandaTeacherApplication.getContext();

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public void refresh() {
        Logger.d(TAG, "refresh: ");
        requestFirstPage();
        refreshUnreadCount();
    }

    private void refreshUnreadCount() {
        Logger.d(TAG, "refreshMsgCount: ");
        repository.refreshMsgCount();
    }

    private void requestFirstPage() {
        addDisposable(
                repository.fetchMessageDetail(1, msgType)
                        .subscribe(responseModel -> onFirstPageResult(responseModel),
                                throwable -> onFirstPageError(throwable))
        );
    }


    /**
     * page resets to 1 only on success, and messages is replaced by a copy of the new page so
     * later appends leave the response list alone.
     */
    private void onFirstPageResult(ResponseModel responseModel) {
        if (responseModel.isSuccess()) {
            page = 1;
            MsgList msgList = (MsgList) responseModel.data;
            List<MsgList.MsgItem> msgItems = msgList.getList();
            if (msgItems != null && msgItems.size() > 0) {
                messages = new ArrayList<>(msgItems);
                getView().showMessages(messages);
                for (MsgList.MsgItem item : msgItems) {
                    // is_read equal to 2 counts as read; any other value marks the item unread.
                    boolean isRead = item.getIsRead() == MSG_HAVE_READ;
                    repository.setMarked(item.getId(), isRead);
                }
            } else {
                getView().showEmpty();
            }
        } else {
            getView().finishRefresh();
            handleError(responseModel);
        }
    }


    private void onFirstPageError(Throwable throwable) {
        Logger.t(TAG).e("loadData->%s", throwable.getMessage());
        getView().showToast(context.getString(R.string.network_error));
        getView().finishRefresh();
    }

    /**
     * Same as refresh: reloads page 1 and the counts.
     */
    public void retry() {
        Logger.d(TAG, "retry: ");
        refresh();
    }

    /**
     * Requests page + 1 without changing page, so a failed or error response leaves page as it is
     * and the next call asks for the same page; after page 1 this asks for 2, and page becomes 2
     * only on success.
     */
    public void loadMore() {
        Logger.d(TAG, "loadMore: ");
        addDisposable(
                repository.fetchMessageDetail(page + 1, msgType)
                        .subscribe(responseModel -> onNextPageResult(responseModel),
                                throwable -> logError(throwable))
        );
    }

    private void onNextPageResult(ResponseModel responseModel) {
        if (responseModel.isSuccess()) {
            page++;
            MsgList msgList = (MsgList) responseModel.data;
            List<MsgList.MsgItem> tempArray = msgList.getList();
            // New items are only appended when some messages are already held.
            if (messages != null && messages.size() > 0) {
                for (MsgList.MsgItem item : tempArray) {
                    boolean isRead = item.getIsRead() == MSG_HAVE_READ;
                    repository.setMarked(item.getId(), isRead);
                }
                messages.addAll(tempArray);
                getView().showMessages(messages);
                // Example: 20 held plus 5 new against a total of 25 gives 25, so the view is told
                // there is no more.
                if (messages.size() == msgList.getTotal()) {
                    getView().showNoMore();
                }
            }
        } else {
            getView().finishLoadMore();
            handleError(responseModel);
        }
    }


    /**
     * Load-more network failures toast and end the footer spinner, leaving page and messages as
     * they were.
     */
    private void logError(Throwable throwable) {
        Logger.t(TAG).e("loadData->%s", throwable.getMessage());
        getView().showToast(context.getString(R.string.network_error));
        getView().finishLoadMore();
    }

    private void handleError(ResponseModel<?> responseModel) {
        if (responseModel.errors != null && !responseModel.errors.isEmpty()) {
            ErrorsModel error = (ErrorsModel) responseModel.errors.get(0);
            getView().showToast(error.getErrMsg());
        }
    }
}
