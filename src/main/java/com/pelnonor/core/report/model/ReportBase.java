/*
 * Holds the metadata shared by every report. The Gson @SerializedName annotations map each field
 * to a short JSON key, so renaming a Java field leaves the serialized form unchanged, while
 * changing a key alters it. Subclasses add their own data, and EventFactory.init fills these
 * fields.
 */
package com.pelnonor.core.report.model;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * 事件汇报元信息
 */
public abstract class ReportBase {

    /**
     * 客户端平台 eg.(android)
     */
    @SerializedName("pf")
    public String platform;

    /**
     * 数据版本
     */
    @SerializedName("v")
    public String ver;

    /**
     * 用户的uid
     */
    @SerializedName("uid")
    public String uid;

    /**
     * 角色 t/s
     */
    @SerializedName("r")
    public String role;

    /**
     * 课程id
     */
    @SerializedName("sid")
    public String roomId;

    /**
     * 操作系统版本
     */
    @SerializedName("ov")
    public String sysVer;

    /**
     * 设备型号
     */
    @SerializedName("dev")
    public String development;


    /**
     * 设备厂商
     */
    @SerializedName("fac")
    public String manufacture;

    /**
     * 客户端版本
     */
    @SerializedName("av")
    public String appVer;

    /**
     * 渠道
     */
    @SerializedName("chn")
    public String appChannel;

    /**
     * 当前网络
     */
    @SerializedName("nt")
    public String network;

    /**
     * 课程开始时间
     */
    @SerializedName("startTime")
    public long startTime;

    /**
     * 课程结束时间
     */
    @SerializedName("endTime")
    public long endTime;

    /**
     * 课堂信息
     */
    @SerializedName("sinfo")
    public Map<String, Object> infoParams;

    @SerializedName("rts")
    public Map<String, Object> rtsParams;

    /**
     * Copied into platform and ver by EventFactory.init for each report built there.
     */
    public static final String PLATFORM = "android";

    public static final String VERSION = "1.0.1";
}
