/*
 * Carries one schedule's evaluation as Gson reads it from JSON: a schedule entry with course, user
 * and teacher names, start and end times, the teacher's rate and comment and the user's radio
 * comment and note, plus lists of user comment rates, updated tunes and errors. The
 * @SerializedName annotations map the snake_case keys to the camelCase fields, and Gson writes the
 * fields directly, so the setters play no part in parsing. EvaluatePresenter checks the errors
 * list before handing the model to the view, and hasCommit and the two rate getters derive their
 * results from the raw fields.
 */
package com.pelnonor.pandateacher.classrecord.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.pelnonor.pandalibrary.base.model.ErrorsModel;

import java.io.Serializable;
import java.util.List;

/**
 * Implements Serializable, as do all three nested classes, because serializing this object also
 * serializes the schedule and every list element; the element classes of each list must be
 * serializable as well for that to succeed.
 */
public class EvaluateModel implements Serializable {

    @SerializedName("schedule")
    private ScheduleModel schedule;
    @SerializedName("sNum")
    private int                   sNum;
    @SerializedName("wNum")
    private int                   wNum;
    @SerializedName("user_comment")
    private List<UserCommentBean>    userComment;
    @SerializedName("updated_tunes")
    private List<UpdatedTunesBean>   updatedTunes;
    /**
     * An empty list means success to the presenter; when the key is absent from the JSON, Gson
     * leaves this field null.
     */
    @SerializedName("errors")
    private List<ErrorsModel> errors;

    public ScheduleModel getSchedule() {
        return schedule;
    }

    public void setSchedule(ScheduleModel schedule) {
        this.schedule = schedule;
    }

    public int getSNum() {
        return sNum;
    }

    public void setSNum(int sNum) {
        this.sNum = sNum;
    }

    public int getWNum() {
        return wNum;
    }

    public void setWNum(int wNum) {
        this.wNum = wNum;
    }

    public List<UserCommentBean> getUserComment() {
        return userComment;
    }

    public void setUserComment(List<UserCommentBean> userComment) {
        this.userComment = userComment;
    }

    public List<UpdatedTunesBean> getUpdatedTunes() {
        return updatedTunes;
    }

    public void setUpdatedTunes(List<UpdatedTunesBean> updatedTunes) {
        this.updatedTunes = updatedTunes;
    }

    public List<ErrorsModel> getErrors() {
        return errors;
    }

    public void setErrors(List<ErrorsModel> errors) {
        this.errors = errors;
    }

    /**
     * Returns true when the schedule's user radio comment is neither null nor empty, since
     * TextUtils.isEmpty covers both: "" gives false and "ok" gives true. It reads the nested
     * class's private field directly, which Java allows from the outer class, and schedule must be
     * non-null or the call throws NullPointerException.
     */
    public boolean hasCommit(){
        return !TextUtils.isEmpty(schedule.userRadioComment);
    }

    public static class ScheduleModel implements Serializable {

        @SerializedName("schedule_id")
        private int    scheduleId;
        @SerializedName("course_name")
        private String courseName;
        @SerializedName("user_name")
        private String userName;
        @SerializedName("teacher_name")
        private String teacherName;
        /**
         * Stored as a 32-bit int, so Gson fails to parse a JSON number outside the int range
         * instead of truncating it.
         */
        @SerializedName("start_timestamp")
        private int    startTimestamp;
        @SerializedName("start_date")
        private String startDate;
        @SerializedName("start_weekday")
        private String startWeekday;
        @SerializedName("start_time")
        private String startTime;
        @SerializedName("end_time")
        private String endTime;
        @SerializedName("teacher_rate")
        private float  teacherRate;
        @SerializedName("teacher_comment")
        private String teacherComment;
        @SerializedName("user_radio_comment")
        private String userRadioComment;
        @SerializedName("radio_time")
        private String radioTime;
        @SerializedName("user_comment")
        private String userComment;
        @SerializedName("user_note")
        private String userNote;

        public int getScheduleId() {
            return scheduleId;
        }

        public void setScheduleId(int scheduleId) {
            this.scheduleId = scheduleId;
        }

        public String getCourseName() {
            return courseName;
        }

        public void setCourseName(String courseName) {
            this.courseName = courseName;
        }

        public int getStartTimestamp() {
            return startTimestamp;
        }

        public void setStartTimestamp(int startTimestamp) {
            this.startTimestamp = startTimestamp;
        }

        public String getStartDate() {
            return startDate;
        }

        public void setStartDate(String startDate) {
            this.startDate = startDate;
        }

        public String getStartWeekday() {
            return startWeekday;
        }

        public void setStartWeekday(String startWeekday) {
            this.startWeekday = startWeekday;
        }

        public String getStartTime() {
            return startTime;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getTeacherName() {
            return teacherName;
        }

        public void setTeacherName(String teacherName) {
            this.teacherName = teacherName;
        }

        public String getTeacherComment() {
            return teacherComment;
        }

        public void setTeacherComment(String teacherComment) {
            this.teacherComment = teacherComment;
        }

        /**
         * Clamps the stored rate to the range 0 to 5: -1 gives 0, 7.5 gives 5 and 3.5 comes back
         * unchanged. A NaN value fails both comparisons and is returned as NaN.
         */
        public float getTeacherRate() {
            if (teacherRate <= 0f) {
                return 0f;
            }
            if (teacherRate > 5) {
                return 5f;
            }
            return teacherRate;
        }

        /**
         * Takes an int, so rates set through here are whole numbers; fractional rates arrive only
         * when Gson writes the float field.
         */
        public void setTeacherRate(int teacherRate) {
            this.teacherRate = teacherRate;
        }

        public String getUserNote() {
            return userNote;
        }

        public void setUserNote(String userNote) {
            this.userNote = userNote;
        }

        public String getUserRadioComment() {
            return userRadioComment;
        }

        public void setUserRadioComment(String userRadioComment) {
            this.userRadioComment = userRadioComment;
        }

        public String getRadioTime() {
            return radioTime;
        }

        public void setRadioTime(String radioTime) {
            this.radioTime = radioTime;
        }

        public String getUserComment() {
            return userComment;
        }

        public void setUserComment(String userComment) {
            this.userComment = userComment;
        }
    }

    public static class UserCommentBean implements Serializable {

        @SerializedName("id")
        private String id;
        /**
         * Kept as a String here, while ScheduleModel keeps schedule_id as an int, so comparing the
         * two needs a conversion.
         */
        @SerializedName("schedule_id")
        private String scheduleId;
        @SerializedName("type")
        private String type;
        @SerializedName("rate")
        private float  rate;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getScheduleId() {
            return scheduleId;
        }

        public void setScheduleId(String scheduleId) {
            this.scheduleId = scheduleId;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        /**
         * Same 0 to 5 clamp as the teacher rate; the >= test returns 5f for exactly 5, the value
         * the plain return would give anyway, so both getters agree on every input.
         */
        public float getRate() {
            if (rate <= 0f) {
                return 0f;
            }
            if (rate >= 5f) {
                return 5f;
            }
            return rate;
        }

        public void setRate(float rate) {
            this.rate = rate;
        }
    }

    public static class UpdatedTunesBean implements Serializable {

        @SerializedName("id")
        private String id;
        @SerializedName("user_id")
        private String userId;
        @SerializedName("schedule_id")
        private String scheduleId;
        @SerializedName("pic_url")
        private String picUrl;
        @SerializedName("status")
        private String status;
        @SerializedName("is_updated")
        private String isUpdated;
        /**
         * Declared as Object, so Gson picks the Java type from the JSON value: a string becomes
         * String, a number Double, an object a map, an array a list, and JSON null stays null;
         * callers must check the runtime type before casting.
         */
        @SerializedName("tip")
        private Object tip;
        /**
         * Typed Object like tip, under the same rule that callers inspect the runtime type first.
         */
        @SerializedName("tune_id")
        private Object tuneId;

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getScheduleId() {
            return scheduleId;
        }

        public void setScheduleId(String scheduleId) {
            this.scheduleId = scheduleId;
        }

        public String getPicUrl() {
            return picUrl;
        }

        public void setPicUrl(String picUrl) {
            this.picUrl = picUrl;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public Object getTip() {
            return tip;
        }

        public void setTip(Object tip) {
            this.tip = tip;
        }

        public Object getTuneId() {
            return tuneId;
        }

        public void setTuneId(Object tuneId) {
            this.tuneId = tuneId;
        }

        public String getIsUpdated() {
            return isUpdated;
        }

        public void setIsUpdated(String isUpdated) {
            this.isUpdated = isUpdated;
        }
    }
}
