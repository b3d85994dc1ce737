/*
 * Holds the JSON reply of the lesson detail request. Gson fills it through the @SerializedName
 * keys, and the rest of the code reads it only through getters. The top level carries the errors
 * list, the lesson, its student, the uploaded staff pictures and the student's earlier lessons.
 * ScheduleBean extends HistorySchedulesBean, so the current lesson also carries the start date,
 * start time and end time of a past lesson. A key missing from the reply leaves its field null, or
 * 0 for int fields, because nothing here fills defaults.
 */
package com.pelnonor.pandateacher.timetable.model;

import com.google.gson.annotations.SerializedName;
import com.pelnonor.pandalibrary.base.model.ErrorsModel;

import java.util.List;

/**
 * Reply of the schedule detail: the lesson, its student, the staff pictures uploaded for it and the
 * student's earlier lessons. An empty errors list means success.
 */
public class ClassDetailModel {

    /**
     * A missing "errors" key leaves this null rather than an empty list, so callers see either
     * case on success.
     */
    @SerializedName("errors")
    private List<ErrorsModel> errors;

    @SerializedName("schedule")
    private ScheduleBean schedule;

    @SerializedName("user")
    private UserBean user;

    @SerializedName("tunes")
    private List<TunesBean> tunes;

    /**
     * Past lessons of the same student, parsed into the base class that ScheduleBean also extends.
     */
    @SerializedName("history_schedules")
    private List<HistorySchedulesBean> historySchedules;

    public List<ErrorsModel> getErrors() {
        return errors;
    }

    public ScheduleBean getSchedule() {
        return schedule;
    }

    public UserBean getUser() {
        return user;
    }

    public List<TunesBean> getTunes() {
        return tunes;
    }

    public List<HistorySchedulesBean> getHistorySchedules() {
        return historySchedules;
    }

    /**
     * Extending HistorySchedulesBean lets the one "schedule" object supply its own keys plus
     * start_date, start_time and end_time, which are read through the inherited getters.
     */
    public static class ScheduleBean extends HistorySchedulesBean {

        @SerializedName("schedule_id")
        private int scheduleId;

        @SerializedName("course_id")
        private String courseId;

        @SerializedName("course_name")
        private String courseName;

        // 学生的备注
        @SerializedName("user_note")
        private String userNote;

        // 教务给老师的备注
        @SerializedName("admin_t_comment")
        private String adminTComment;

        public int getScheduleId() {
            return scheduleId;
        }

        public String getCourseId() {
            return courseId;
        }

        public String getCourseName() {
            return courseName;
        }

        public String getUserNote() {
            return userNote;
        }

        public String getAdminTComment() {
            return adminTComment;
        }
    }

    public static class UserBean {

        /**
         * The detail screen passes this id on to load the student's practice record.
         */
        @SerializedName("user_id")
        private int userId;

        @SerializedName("name")
        private String name;

        // 年龄
        @SerializedName("birthday_y")
        private int birthdayY;

        // 学琴年限
        @SerializedName("start_y")
        private int startY;

        public int getUserId() {
            return userId;
        }

        public String getName() {
            return name;
        }

        public int getBirthdayY() {
            return birthdayY;
        }

        public int getStartY() {
            return startY;
        }
    }

    /**
     * One staff picture uploaded for the lesson. tuneId is set only for pictures taken from the
     * staff library.
     */
    public static class TunesBean {

        @SerializedName("id")
        private String id;

        @SerializedName("pic_url")
        private String picUrl;

        @SerializedName("tune_id")
        private String tuneId;

        public String getId() {
            return id;
        }

        public String getPicUrl() {
            return picUrl;
        }

        public String getTuneId() {
            return tuneId;
        }
    }

    /**
     * Also the base of ScheduleBean. The three times stay raw strings with no parsing, so their
     * format is whatever the reply sends.
     */
    public static class HistorySchedulesBean {

        @SerializedName("start_date")
        private String startDate;

        @SerializedName("start_time")
        private String startTime;

        @SerializedName("end_time")
        private String endTime;

        public String getStartDate() {
            return startDate;
        }

        public String getStartTime() {
            return startTime;
        }

        public String getEndTime() {
            return endTime;
        }
    }
}
