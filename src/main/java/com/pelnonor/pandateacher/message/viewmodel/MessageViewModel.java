package com.pelnonor.pandateacher.message.viewmodel;

import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;

import com.orhanobut.logger.Logger;
import com.pelnonor.pandalibrary.base.RxTransformers;
import com.pelnonor.pandalibrary.base.model.ResponseModel;
import com.pelnonor.pandateacher.PandaTeacherApplication;
import com.pelnonor.pandateacher.ServiceFactory;
import com.pelnonor.pandateacher.home.model.MsgCount;
import com.pelnonor.pandateacher.message.api.MessageApi;
import com.pelnonor.pandateacher.message.model.MsgDetail;
import com.pelnonor.pandateacher.message.model.MsgList;
import com.tencent.android.tpush.XGPushConfig;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

/**
 * @desc 消息中心的数据仓库：未读数量（LiveData，所有页面共用）、本地已读标记，以及消息接口的请求
 */
public class MessageViewModel {
    private static final String TAG = "MessageViewModel";
    private static volatile MessageViewModel instance;

    private final MutableLiveData<MsgCount> msgCount = new MutableLiveData<>();
    // 本次运行中已读的消息 id
    private final Map<String, Boolean> marks = new HashMap<>();

    public static MessageViewModel getInstance() {
        if (instance == null) {
            synchronized (MessageViewModel.class) {
                if (instance == null) {
                    instance = new MessageViewModel();
                }
            }
        }
        return instance;
    }

    private MessageApi api() {
        return ServiceFactory.createService(MessageApi.class);
    }

    public MutableLiveData<MsgCount> getMsgCount() {
        return msgCount;
    }

    /**
     * 重新获取各类型的未读数量，成功后更新 msgCount
     */
    public void refreshMsgCount() {
        api().fetchMsgInfo()
                .compose(RxTransformers.transformer())
                .subscribe(responseModel -> {
                    if (responseModel.isSuccess()) {
                        msgCount.postValue(responseModel.getData());
                    }
                }, throwable -> Logger.t(TAG).e("refreshMsgCount->%s", throwable.getMessage()));
    }

    /**
     * 单条消息详情
     */
    public Observable<ResponseModel<MsgDetail>> fetchMessageInfo(String msgId) {
        return api().fetchMsgDetail(msgId).compose(RxTransformers.transformer());
    }

    /**
     * 某一类型的消息列表，page 从 1 开始
     */
    public Observable<ResponseModel<MsgList>> fetchMessageDetail(int page, String msgType) {
        return api().fetchMsgList(page, msgType).compose(RxTransformers.transformer());
    }

    /**
     * 全部设为已读
     */
    public Observable<ResponseModel<Object>> fetchUnreadCount() {
        return api().markAllRead().compose(RxTransformers.transformer());
    }

    /**
     * 接受/拒绝等操作
     */
    public Observable<ResponseModel<Object>> respond(int actionType, String msgId) {
        return api().takeMsgAction(actionType, msgId).compose(RxTransformers.transformer());
    }

    /**
     * 上报已读；成功后本地也标记为已读
     */
    public Observable<ResponseModel<Object>> readMessage(String msgId) {
        return api().markMsgRead(msgId)
                .compose(RxTransformers.transformer())
                .doOnNext(responseModel -> {
                    if (responseModel.isSuccess()) {
                        setMarked(msgId, true);
                    }
                });
    }

    /**
     * 把推送 token 发给服务器；还没有 token 时返回 null
     */
    @SuppressWarnings("unchecked")
    public Observable<ResponseModel> registerPushToken() {
        String token = XGPushConfig.getToken(PandaTeacherApplication.getContext());
        if (TextUtils.isEmpty(token)) {
            return null;
        }
        return (Observable) api().addPushToken(token).compose(RxTransformers.transformer());
    }

    public synchronized void setMarked(String id, boolean isRead) {
        marks.put(id, isRead);
    }

    public synchronized boolean isMarked(String id) {
        Boolean isRead = marks.get(id);
        return isRead != null && isRead;
    }
}
