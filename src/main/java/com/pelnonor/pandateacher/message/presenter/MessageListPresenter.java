/*
 * Drives the message-center overview. readAll calls the repository, and on success clears the
 * shared count LiveData, asks for a fresh count and posts a MessageReadEvent on the default
 * EventBus. observeMsgCount ties the screen to that LiveData, so both the clearing and the later
 * refresh reach showUnreadList through the observer. TAG is also used by MessageDetailPresenter's
 * logging.
 */
package com.pelnonor.pandateacher.message.presenter;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.orhanobut.logger.Logger;
import com.pelnonor.core.mvp.BasePresenter;
import com.pelnonor.pandalibrary.base.model.ErrorsModel;
import com.pelnonor.pandalibrary.base.model.ResponseModel;
import com.pelnonor.pandateacher.PandaTeacherApplication;
import com.pelnonor.pandateacher.R;
import com.pelnonor.pandateacher.home.model.MsgCount;
import com.pelnonor.pandateacher.message.contract.MessageListContract;
import com.pelnonor.pandateacher.message.viewmodel.MessageViewModel;
import com.pelnonor.pandateacher.message.model.MessageReadEvent;

/**
 * @desc 消息列表的Presenter
 */
public class MessageListPresenter<V extends MessageListContract.MessageListView> extends BasePresenter<V> {
    public static final String TAG = "MessageListPresenter";
    private MessageViewModel repository = MessageViewModel.getInstance();
    private Context context = PandaTeacherApplication.getContext();

    public void readAll() {
        getView().showLoading();
        addDisposable(
                repository.fetchUnreadCount()
                        .subscribe(responseModel -> onReadAllResult(responseModel),
                                throwable -> logError(throwable))
        );
    }

    /**
     * Clearing to null first makes active observers show a null list at once, until the refreshed
     * count arrives.
     */
    private void onReadAllResult(ResponseModel responseModel) {
        getView().hideLoading();
        if (responseModel.isSuccess()) {
            repository.getMsgCount().setValue(null);
            refreshUnreadCount();
            org.greenrobot.eventbus.EventBus.getDefault().post(new MessageReadEvent());
        } else {
            handleError(responseModel);
        }
    }

    /**
     * Network failures hide loading and show a generic toast; the count and the event are left
     * untouched.
     */
    private void logError(Throwable throwable) {
        Logger.t(TAG).e("readAll->%s", throwable.getMessage());
        getView().hideLoading();
        getView().showToast(context.getString(R.string.network_error));
    }

    public void refreshUnreadCount() {
        repository.refreshMsgCount();
    }

    /**
     * Shows only the first server error; null or empty errors show nothing.
     */
    private void handleError(ResponseModel<?> responseModel) {
        if (responseModel.errors != null && !responseModel.errors.isEmpty()) {
            ErrorsModel error = (ErrorsModel) responseModel.errors.get(0);
            getView().showToast(error.getErrMsg());
        }
    }

    /**
     * LiveData drops the observer when the owner is destroyed; a null count passes null to
     * showUnreadList.
     */
    public void observeMsgCount(LifecycleOwner lifecycleOwner) {
        MessageViewModel.getInstance().getMsgCount().observe(lifecycleOwner, new Observer() {
            @Override
            public void onChanged(Object obj) {
                updateList((MsgCount) obj);
            }

            public void updateList(MsgCount unreadData) {
                getView().showUnreadList(unreadData != null ? unreadData.getList() : null);
            }
        });
    }

}
