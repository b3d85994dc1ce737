package com.pelnonor.pandateacher.message.api;

import com.pelnonor.pandalibrary.base.model.ResponseModel;
import com.pelnonor.pandateacher.home.model.MsgCount;
import com.pelnonor.pandateacher.message.model.MsgDetail;
import com.pelnonor.pandateacher.message.model.MsgList;

import io.reactivex.p;

import retrofit2.a.o;
import retrofit2.a.t;

/**
 * Message center endpoints. Each reply is wrapped in ResponseModel, and presenters read data only
 * when isSuccess is true. For takeMsgAction, actionType is one of the accept or refuse codes 1 to
 * 6 that MessageDetailPresenter picks from the message type.
 */
public interface MessageApi {
    /**
     * 从服务器获取未读消息信息  包括数量等
     */
    @o(a = "/teacher_app/msg_center/info")
    p<ResponseModel<MsgCount>> fetchMsgInfo();

    /**
     * 从服务器获取消息列表
     */
    @o(a = "/teacher_app/msg_center/list")
    p<ResponseModel<MsgList>> fetchMsgList(@t(a = "page") int page, @t(a = "msg_type") String msgType);

    /**
     * 获取单条消息详情
     */
    @o(a = "/teacher_app/msg_center/detail")
    p<ResponseModel<MsgDetail>> fetchMsgDetail(@t(a = "msg_id") String msgId);

    /**
     * 设置已读消息
     */
    @o(a = "/teacher_app/msg_center/read")
    p<ResponseModel<Object>> markMsgRead(@t(a = "msg_id") String msgId);

    /**
     * 设置所有消息为已读
     */
    @o(a = "/teacher_app/msg_center/read_all")
    p<ResponseModel<Object>> markAllRead();

    /**
     * 对消息执行操作（接受/拒绝等）
     */
    @o(a = "/teacher_app/msg_center/action")
    p<ResponseModel<Object>> takeMsgAction(@t(a = "action_type") int actionType, @t(a = "msg_id") String msgId);


    /**
     * 调用token/add  发送token到服务器
     */
    @o(a = "/teacher_app/msg_center/token/add")
    p<ResponseModel<Object>> addPushToken(@t(a = "token") String token);

}
