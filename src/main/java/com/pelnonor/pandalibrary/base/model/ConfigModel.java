/*
 * Holds configuration parsed by Gson from JSON. Most fields are bound to snake_case keys through
 * @SerializedName, and every value is kept as a string or a list of strings. Most getters return
 * raw fields, but a few interpret them. getForceDownload tests for "1", and the two TypeIdStr
 * methods join id lists into comma-delimited strings. getStatReportInterval parses and clamps the
 * report period, while getStatService and getStatRule substitute defaults for empty values.
 */
package com.pelnonor.pandalibrary.base.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.pelnonor.core.util.DateUtils;

import java.io.Serializable;
import java.util.List;

public class ConfigModel implements Serializable {
    @SerializedName("ucs_tel")
    private String ucsTel;
    @SerializedName("tcs_tel")
    private String tcsTel;

    /**
     * 基础包版本，影响oss上下载的music、svga目录下的资源
     */
    @SerializedName("ver")
    private String ver;
    /**
     * 音频包版本，影响OSS上Audio目录下的音频资源，如context, courseware, training
     */
    @SerializedName("a_ver")
    private String aVer;

    /**
     * Filled from the JSON key "iplist"; getIps returns it unchanged.
     */
    @SerializedName("iplist")
    private String ips;

    /**
     * 图片包版本，影响OSS上Image目录下的图片资源
     */
    @SerializedName("i_ver")
    private String iVer;
    @SerializedName("image_service")
    private String imageService;
    @SerializedName("upload_tune_limit")
    private String uploadTuneLimit;
    @SerializedName("adu")
    private String adu;
    @SerializedName("ver_desc")
    private String verDesc;
    /**
     * 是否强制升级，1-是 其他或空为否
     */
    @SerializedName("force_download")
    private String forceDownload;
    @SerializedName("vue_url")
    private String vueUrl;
    /**
     * 体验课的typeId
     */
    @SerializedName("device_course_id")
    private String deviceCourseId;
    /**
     * 测试类型课程id
     */
    @SerializedName("test_course_id")
    private String testCourseId;
    private List<ErrorsModel> errors;
    /**
     * The annotation still applies to the next field despite the blank line, binding
     * "device_course_ids" to deviceCourseIds. "test_course_ids" binds to testCourseIds in the same
     * way.
     */
    @SerializedName("device_course_ids")

    private List<String> deviceCourseIds;
    @SerializedName("test_course_ids")

    private List<String> testCourseIds;
    @SerializedName("exp_course_url")
    private String expCourseUrl;

    /**
     * 自定义网络状况统计服务器
     */
    private String statService;
    /**
     * 网络状况统计上报周期（单位：秒，默认为10，范围5~300）
     */
    private String statReportInterval;

    @SerializedName("musvg")
    private String muSvgHost;

    @SerializedName("teacher_agreement_url")
    private String agreementUrl;

    /**
     * 实时网络评估规则
     */
    private String networkInfo;

    /**
     * 教学端最新版
     */
    @SerializedName("tea_vue_url")
    private String teaVueUrl;
    /**
     * 学生端最新版
     */
    @SerializedName("stu_vue_url")
    private String stuVueUrl;

    /**
     * Kept as an unparsed string; the setter lets it be replaced after parsing.
     */
    @SerializedName("enter_bg_warning_config")
    private String enterBgWarningConfigs;

    public boolean getForceDownload() {
        // Only the exact string "1" counts as true; null, "0", "true" and " 1" all give false.
        if (forceDownload != null && forceDownload.equals("1")) {
            return true;
        } else {
            return false;
        }
    }

    public String getAdu() {
        return adu;
    }

    public String getUcsTel() {
        return ucsTel;
    }

    public void setUcsTel(String ucsTel) {
        this.ucsTel = ucsTel;
    }

    public String getTcsTel() {
        return tcsTel;
    }

    public void setTcsTel(String tcsTel) {
        this.tcsTel = tcsTel;
    }

    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public String getAVer() {
        return aVer;
    }

    public String getIps() {
        return ips;
    }

    public void setAVer(String aVer) {
        this.aVer = aVer;
    }

    /**
     * Returns the "ver_desc" text, the same field that setUpdateTips writes.
     */
    public String getUpdateTips() {
        return verDesc;
    }

    public void setUpdateTips(String updateTips) {
        this.verDesc = updateTips;
    }

    public String getIVer() {
        return iVer;
    }

    public void setIVer(String iVer) {
        this.iVer = iVer;
    }

    public String getImageService() {
        return imageService;
    }

    public void setImageService(String imageService) {
        this.imageService = imageService;
    }

    public String getUploadTuneLimit() {
        return uploadTuneLimit;
    }

    public void setUploadTuneLimit(String uploadTuneLimit) {
        this.uploadTuneLimit = uploadTuneLimit;
    }

    public String getVueUrl() {
        return vueUrl;
    }

    /**
     * Returns the single id from "device_course_id". The list comes from getDeviceCourseTypeIds
     * instead.
     */
    public String getDeviceCourseTypeId() {
        return deviceCourseId;
    }

    public void setDeviceCourseId(String deviceCourseId) {
        this.deviceCourseId = deviceCourseId;
    }

    public String getTestCourseTypeId() {
        return testCourseId;
    }

    public void setTestCourseId(String testCourseId) {
        this.testCourseId = testCourseId;
    }

    public List<ErrorsModel> getErrors() {
        return errors;
    }

    public void setErrors(List<ErrorsModel> errors) {
        this.errors = errors;
    }

    public List<String> getDeviceCourseTypeIds() {
        return deviceCourseIds;
    }

    /**
     * Overloads the single-id setter by parameter type; this one replaces the deviceCourseIds
     * list.
     */
    public void setDeviceCourseId(List<String> deviceCourseIds) {
        this.deviceCourseIds = deviceCourseIds;
    }

    public List<String> getTestCourseTypeIds() {
        return testCourseIds;
    }

    public void setTestCourseIds(List<String> testCourseIds) {
        this.testCourseIds = testCourseIds;
    }

    public String getExpCourseUrl() {
        return expCourseUrl;
    }

    public void setExpCourseUrl(String expCourseUrl) {
        this.expCourseUrl = expCourseUrl;
    }

    public String getDeviceCourseTypeIdStr() {
        StringBuilder stringBuilder = new StringBuilder();
        // For ["12", "34"] the result is ",12,34,", and a null or empty list gives "". Every id
        // has a comma on both sides, so a search for ",12," cannot match inside ",123,".
        if (deviceCourseIds != null && !deviceCourseIds.isEmpty()) {
            stringBuilder.append(",");
            for (String id : deviceCourseIds) {
                stringBuilder.append(id).append(",");
            }
        }
        return stringBuilder.toString();
    }

    public String getTestCourseTypeIdStr() {
        StringBuilder stringBuilder = new StringBuilder();
        // Builds the same comma-enclosed form from testCourseIds; for ["7"] the result is ",7,".
        if (testCourseIds != null && !testCourseIds.isEmpty()) {
            stringBuilder.append(",");
            for (String id : testCourseIds) {
                stringBuilder.append(id).append(",");
            }
        }
        return stringBuilder.toString();
    }

    public String getStatService() {
        // Null or empty becomes "", so this getter never returns null.
        if (TextUtils.isEmpty(statService)) {
            return "";
        }
        return statService;
    }

    public Integer getStatReportInterval() {
        // DateUtils.makeInteger converts the raw string, and a null result gives the default of 10
        // seconds.
        Integer interval = DateUtils.makeInteger(statReportInterval);
        if (interval == null) {
            return 10;
        } else if (interval <= 5) {
            return 5;
        } else if (interval >= 300) {
            return 300;
        } else {
            return interval;
        }
    }

    public String getStatRule() {
        if (TextUtils.isEmpty(networkInfo)) {
            // With no rule configured, a built-in JSON array is returned. It has entries for modes
            // "21", "11" and "01", each holding five ranges with min, max, title and level. That
            // shape matches the mode and range fields of NetworkStatModel.
            return "[{\"mode\":\"21\",\"range\":[{\"min\": 1040,\"max\": -1,\"title\": \"良好\",\"level\":1},{\"min\": 800,\"max\": 1039,\"title\": \"好\",\"level\":2},{\"min\": 600,\"max\": 799,\"title\": \"一般\",\"level\":3},{\"min\": 360,\"max\": 599,\"title\": \"差\",\"level\":4},{\t\"min\": 0,\t\"max\": 359,\t\"title\": \"很差\",\"level\":5}]},{\"mode\":\"11\",\"range\":[{\"min\": 1040,\"max\": -1,\"title\": \"良好\",\"level\":1},{\"min\": 800,\"max\": 1039,\"title\": \"好\",\"level\":2},{\"min\": 600,\"max\": 799,\"title\": \"一般\",\"level\":3},{\"min\": 360,\"max\": 599,\"title\": \"差\",\"level\":4},{\t\"min\": 0,\t\"max\": 359,\t\"title\": \"很差\",\"level\":5}]},{\"mode\":\"01\",\"range\":[{\"min\": 1040,\"max\": -1,\"title\": \"良好\",\"level\":1},{\"min\": 800,\"max\": 1039,\"title\": \"好\",\"level\":2},{\"min\": 600,\"max\": 799,\"title\": \"一般\",\"level\":3},{\"min\": 360,\"max\": 599,\"title\": \"差\",\"level\":4},{\t\"min\": 0,\t\"max\": 359,\t\"title\": \"很差\",\"level\":5}]}]";
        }
        return networkInfo;
    }

    public String getStuVueUrl() {
        return stuVueUrl;
    }

    public String getTeaVueUrl() {
        return teaVueUrl;
    }

    public String getMuSvgHost() {
        return muSvgHost;
    }

    public String getAgreementUrl() {
        return agreementUrl;
    }

    public String getEnterBgWarningConfigs() {
        return enterBgWarningConfigs;
    }

    public void setEnterBgWarningConfigs(String enterBgWarningConfigs) {
        this.enterBgWarningConfigs = enterBgWarningConfigs;
    }

    @Override
    public String toString() {
        // Prints most fields under their JSON key names but leaves out ips, expCourseUrl,
        // muSvgHost, agreementUrl and enterBgWarningConfigs.
        return "ConfigModel{" +
                "ucs_tel='" + ucsTel + '\'' +
                ", tcs_tel='" + tcsTel + '\'' +
                ", ver='" + ver + '\'' +
                ", a_ver='" + aVer + '\'' +
                ", i_ver='" + iVer + '\'' +
                ", image_service='" + imageService + '\'' +
                ", upload_tune_limit='" + uploadTuneLimit + '\'' +
                ", adu='" + adu + '\'' +
                ", ver_desc='" + verDesc + '\'' +
                ", force_download='" + forceDownload + '\'' +
                ", vue_url='" + vueUrl + '\'' +
                ", device_course_id='" + deviceCourseId + '\'' +
                ", test_course_id='" + testCourseId + '\'' +
                ", statService='" + statService + '\'' +
                ", statReportInterval='" + statReportInterval + '\'' +
                ", device_course_ids=" + deviceCourseIds +
                ", test_course_ids=" + testCourseIds +
                ", networkInfo='" + networkInfo + '\'' +
                ", tea_vue_url='" + teaVueUrl + '\'' +
                ", stu_vue_url='" + stuVueUrl + '\'' +
                ", errors=" + errors +
                '}';
    }
}
