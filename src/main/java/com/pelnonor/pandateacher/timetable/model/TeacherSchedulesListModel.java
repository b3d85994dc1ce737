/*
 * Serializable Gson model for a teacher's schedule list: a list of SchedulesModel entries plus an
 * "errors" list. The client also uses this type for failures: TimetableSchedulePresenter creates
 * an empty instance and adds one error through setError. isSuccess, which treats a null or empty
 * error list as success, is what tells a real list apart from such a failure. Each SchedulesModel
 * builds its display name from the course count and maps a status string to ScheduleBeanStatusEnum
 * by index.
 */
package com.pelnonor.pandateacher.timetable.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.pelnonor.pandalibrary.base.model.ErrorsModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TeacherSchedulesListModel implements Serializable {

    @SerializedName("errors")
    private List<ErrorsModel> errors;

    @SerializedName("schedules")
    private List<SchedulesModel> schedules;

    public List<SchedulesModel> getSchedules() {
        return schedules;
    }

    public void setSchedules(List<SchedulesModel> schedules) {
        this.schedules = schedules;
    }

    public List<ErrorsModel> getErrors() {
        return errors;
    }

    /**
     * Merges instead of replacing. The first call stores the given list object itself, and later
     * calls addAll into it, which also grows the list the first caller passed in. A null argument
     * is stored as-is when no list exists yet, but makes addAll throw NullPointerException once
     * one does.
     */
    public void setErrors(List<ErrorsModel> errors) {
        if (this.errors == null) {
            this.errors = errors;
        } else {
            this.errors.addAll(errors);
        }
    }

    /**
     * Creates a mutable ArrayList on first use, so one error can be added to an instance that Gson
     * never filled. A list Gson did fill is appended to directly.
     */
    public void setError(ErrorsModel model) {
        if (errors == null) {
            errors = new ArrayList<>();
        }
        errors.add(model);
    }

    /**
     * The default is the opposite of ClassBaseModel.isSuccessful: a missing "errors" key counts as
     * success here. One setError call makes this false.
     */
    public boolean isSuccess() {
        return errors == null || errors.isEmpty();
    }

    public static class SchedulesModel implements Serializable {

        @SerializedName("schedule_id")
        private int scheduleId;

        @SerializedName("course_id")
        private String courseId;

        @SerializedName("course_name")
        private String courseName;

        @SerializedName("start_timestamp")
        private int startTimestamp;

        @SerializedName("start_date")
        private String startDate;

        @SerializedName("start_weekday")
        private String startWeekday;

        @SerializedName("start_time")
        private String startTime;

        @SerializedName("end_time")
        private String endTime;

        @SerializedName("duration")
        private int duration;

        @SerializedName("user_name")
        private String userName;

        @SerializedName("status")
        private String status;

        @SerializedName("user_comment")
        private String userComment;

        @SerializedName("course_num")
        private String courseNum;

        @SerializedName("api_version")
        private int apiVersion;

        @SerializedName("is_new")
        private boolean isNewReport;

        @SerializedName("user_radio_comment")
        private String userRadioComment;

        public String getUserRadioComment() {
            return userRadioComment;
        }

        public boolean isNewReport() {
            return isNewReport;
        }

        public int getScheduleId() {
            return scheduleId;
        }

        public void setScheduleId(int scheduleId) {
            this.scheduleId = scheduleId;
        }

        /**
         * Compares courseNum as text, so only the exact spellings "1.0", "1.00", "0.0" and "0.00"
         * return the bare name. Anything else is appended after " x ". Example: courseName "Piano"
         * with courseNum "2.00" gives "Piano x 2.00", while "1.0" gives "Piano".
         */
        public String getCourseName() {
            if (TextUtils.equals("1.0", getCourseNum())
                    || TextUtils.equals("1.00", getCourseNum())
                    || TextUtils.equals("0.0", getCourseNum())
                    || TextUtils.equals("0.00", getCourseNum())
            ) {
                return courseName;
            } else {
                return String.format("%s x %s", courseName, courseNum);
            }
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

        public int getDuration() {
            return duration;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        // status翻译
        public ScheduleBeanStatusEnum getStatusEnum(String status) {
            // Parses the argument, not the status field, with Integer.valueOf, which throws
            // NumberFormatException for null or non-numeric text. Example: "-4" gives AbSent, and
            // an integer with no matching constant gives null.
            return ScheduleBeanStatusEnum.fromIndex(Integer.valueOf(status));
        }

        public String getUserComment() {
            return userComment;
        }

        public void setUserComment(String userComment) {
            this.userComment = userComment;
        }

        /**
         * Private, so the raw count is reachable from outside only through the formatted
         * getCourseName.
         */
        private String getCourseNum() {
            return courseNum;
        }

        public void setCourseNum(String courseNum) {
            this.courseNum = courseNum;
        }

        public String getCourseId() {
            return courseId;
        }

        public void setCourseId(String courseId) {
            this.courseId = courseId;
        }

        public int getApiVersion() {
            return apiVersion;
        }

        public void setApiVersion(int apiVersion) {
            this.apiVersion = apiVersion;
        }

        /**
         * Maps server status integers to labels. Order and Default both use 0, and AbSent (-4) and
         * TAbsent (-6) share one label but have different indexes.
         */
        public enum ScheduleBeanStatusEnum {
            Order("预约", 0),
            OrderSuccess("预约成功", 1),
            HavingClassNow("正在上课", 2),
            NormalClassEnd("正常上课结束", -1),
            LeaveClassEnd("请假结束", -2),
            AbSent("缺席", -4),
            TAbsent("缺席", -6),
            Default("默认", 0);

            String name;
            int index;

            ScheduleBeanStatusEnum(String name, int index) {
                this.name = name;
                this.index = index;
            }

            /**
             * Scans values() in declaration order and returns the first constant with a matching
             * index. So 0 always gives Order and never Default, and an unmatched value such as 3
             * gives null, which a caller should check.
             */
            public static ScheduleBeanStatusEnum fromIndex(int index) {
                ScheduleBeanStatusEnum[] statusEnums = ScheduleBeanStatusEnum.values();

                for (ScheduleBeanStatusEnum statusEnum : statusEnums) {
                    if (statusEnum.getIndexInt() == index) {
                        return statusEnum;
                    }
                }

                return null;
            }

            public String getName() {
                return name;
            }

            /**
             * Enum constants are single shared instances, so this setter and setIndex change the
             * label or index for every user in the process. A changed index also changes what
             * fromIndex finds.
             */
            public void setName(String name) {
                this.name = name;
            }

            /**
             * Decimal text of the index, for example "-4" for AbSent.
             */
            public String getIndexStr() {
                return String.valueOf(index);
            }

            public int getIndexInt() {
                return index;
            }

            public void setIndex(int index) {
                this.index = index;
            }
        }

        /**
         * Version indexes 1 and 2, meant to be compared through getIndexInt with a value such as
         * getApiVersion(). There is no lookup method, so matching is left to the caller.
         */
        public enum ScheduleBeanVersionEnum {
            Old("旧版 vue", 1),
            New("新版 vue", 2);

            String name;
            int index;

            ScheduleBeanVersionEnum(String name, int index) {
                this.name = name;
                this.index = index;
            }

            public int getIndexInt() {
                return index;
            }
        }
    }


}
