/*
 * Serializable Gson model of the response that ClassRemoteApi.getClassStatus returns from
 * TeacherApi.enterClassroom. Channel, user, video and timing values come back as stored. The
 * "uploadlog" integer is turned into a boolean, and the nested SocketOptions is flattened into
 * three string getters. Errors arrive in the same object and nothing here checks them, so a caller
 * has to look at getErrors before trusting the rest.
 */
package com.pelnonor.pandateacher.timetable.model;

import com.google.gson.annotations.SerializedName;
import com.pelnonor.core.model.SocketOptions;
import com.pelnonor.pandalibrary.base.model.ErrorsModel;

import java.io.Serializable;
import java.util.List;

public class StatusModel implements Serializable {
    @SerializedName("server_time")
    private int serverTime;  // 服务器时间

    @SerializedName("start_time")
    private String startTime;   // 上课时间

    @SerializedName("avchannel")
    private String avChannel;  // 视频频道号

    @SerializedName("uploadlog")
    private int uploadLog;  // 结束课程是否上传log

    @SerializedName("teacherId")
    private String teacherId;  // teacher id

    @SerializedName("userId")
    private String userId;  // student id

    @SerializedName("channelProfile")
    private int channelProfile;  // 视频通道属性

    @SerializedName("dataChannel")
    private int dataChannel;  // 文档频道号

    @SerializedName("errors")
    private List<ErrorsModel> errors;

    @SerializedName("videoMode")
    private int videoMode;

    @SerializedName("videoProfile")
    private int videoProfile;

    @SerializedName("is_evaluation")
    private int isEvaluation;

    /**
     * is_first is read as a JSON boolean. is_evaluation and is_regular_course stay raw ints, and
     * their getters return them unconverted.
     */
    @SerializedName("is_first")
    private boolean isFirst;

    @SerializedName("is_regular_course")
    private int isRegularCourse;

    @SerializedName("socketIoData")
    private SocketOptions socketIoData;

    public int getIsEvaluation() {
        return isEvaluation;
    }

    public int getIsRegularCourse() {
        return isRegularCourse;
    }

    public boolean isFirst() {
        return isFirst;
    }

    public int getServerTime() {
        return serverTime;
    }

    public String getStartTime() {
        return startTime;
    }

    public List<ErrorsModel> getErrors() {
        return errors;
    }

    public String getAvChannel() {
        return avChannel;
    }

    /**
     * Only the exact value 1 gives true. A value of 0 or 2, or a missing key (default 0), gives
     * false.
     */
    public boolean getUploadFlag() {
        return uploadLog == 1;
    }

    public String getTeacherId() {
        return teacherId;
    }

    public String getUserId() {
        return userId;
    }

    public int getDataChannel() {
        return dataChannel;
    }

    public int getChannelProfile() {
        return channelProfile;
    }

    public int getVideoMode(){return videoMode;}

    public int getVideoProfile(){return videoProfile;}

    /**
     * Gives "" instead of null when "socketIoData" is absent, so callers can test with isEmpty().
     * When the object is present, its url is returned as-is.
     */
    public String getSocketIoUrl(){
        return socketIoData != null ? socketIoData.url : "";
    }

    public String getSocketIoPath(){
        return socketIoData != null ? socketIoData.path : "";
    }

    public String getSocketIoSsid(){
        return socketIoData != null ? socketIoData.query.ssid : "";
    }


    /**
     * Debug text keyed by the JSON names. isEvaluation, isFirst and isRegularCourse are left out,
     * and socketIoData is printed through its own toString.
     */
    @Override
    public String toString() {
        return "StatusModel{" +
                "server_time=" + serverTime +
                ", start_time='" + startTime + '\'' +
                ", avchannel='" + avChannel + '\'' +
                ", uploadlog=" + uploadLog +
                ", teacherId='" + teacherId + '\'' +
                ", userId='" + userId + '\'' +
                ", channelProfile=" + channelProfile +
                ", dataChannel='" + dataChannel + '\'' +
                ", errors=" + errors +
                ",videoMode=" + videoMode + "" +
                ",videoProfile=" + videoProfile + "" +
                ",socketIoData=" + socketIoData + "" +
                '}';
    }


}
