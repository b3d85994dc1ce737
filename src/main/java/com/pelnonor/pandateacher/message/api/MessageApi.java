/*
 * Declares the Retrofit endpoints of the teacher message center. Every call is a POST that sends
 * its arguments as URL query parameters and returns an RxJava Observable of a ResponseModel. The
 * presenters reach these through MessageViewModel to read counts and lists, open single messages,
 * and send read marks and accept or refuse actions back.
 */
package com.pelnonor.pandateacher.message.api;

import com.pelnonor.pandalibrary.base.model.ResponseModel;
import com.pelnonor.pandateacher.home.model.MsgCount;
import com.pelnonor.pandateacher.message.model.MsgDetail;
import com.pelnonor.pandateacher.message.model.MsgList;

import io.reactivex.Observable;

import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Action codes sent through takeMsgAction come in refuse/accept pairs chosen by
 * MessageDetailPresenter: 1/2, 3/4 and 5/6 for message types 5, 6 and 7.
 */
public interface MessageApi {
    /**
     * 从服务器获取未读消息信息  包括数量等
     */
    @POST("/teacher_app/msg_center/info")
    Observable<ResponseModel<MsgCount>> fetchMsgInfo();

    /**
     * 从服务器获取消息列表
     */
    @POST("/teacher_app/msg_center/list")
    Observable<ResponseModel<MsgList>> fetchMsgList(@Query("page") int page, @Query("msg_type") String msgType);

    /**
     * 获取单条消息详情
     */
    @POST("/teacher_app/msg_center/detail")
    Observable<ResponseModel<MsgDetail>> fetchMsgDetail(@Query("msg_id") String msgId);

    /**
     * 设置已读消息
     */
    @POST("/teacher_app/msg_center/read")
    Observable<ResponseModel<Object>> markMsgRead(@Query("msg_id") String msgId);

    /**
     * 设置所有消息为已读
     */
    @POST("/teacher_app/msg_center/read_all")
    Observable<ResponseModel<Object>> markAllRead();

    /**
     * 对消息执行操作（接受/拒绝等）
     */
    @POST("/teacher_app/msg_center/action")
    Observable<ResponseModel<Object>> takeMsgAction(@Query("action_type") int actionType, @Query("msg_id") String msgId);


    /**
     * 调用token/add  发送token到服务器
     */
    @POST("/teacher_app/msg_center/token/add")
    Observable<ResponseModel<Object>> addPushToken(@Query("token") String token);

}
