/*
 * Gson-mapped response whose "tune_history" array becomes TuneHistoryModel entries, with schedule
 * id, date, picture URL and title kept as strings. Errors come from BaseResponseModel.
 */
package com.pelnonor.uploadstaff2.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class StaffTuneHistoryModel extends BaseResponseModel implements Serializable {


    @SerializedName("tune_history")
    private List<TuneHistoryModel> tunes;

    public List<TuneHistoryModel> getTunes() {
        return tunes;
    }

    public static class TuneHistoryModel implements Serializable {

        /**
         * This is the only field with a setter (setScheduleID), so it can be overwritten after
         * parsing. The other fields stay as parsed.
         */
        @SerializedName("schedule_id")
        private String scheduleId;

        @SerializedName("schedule_date")
        private String scheduleDate;

        /**
         * getPicUrl returns this as it was sent, without the image host prefix that the tune
         * models' getFullPicUrl adds.
         */
        @SerializedName("pic_url")
        private String picUrl;
        
        @SerializedName("title")
        private String title;

        public String getScheduleId() {
            return scheduleId;
        }

        public String getScheduleDate() {
            return scheduleDate;
        }

        public String getPicUrl() {
            return picUrl;
        }

        public void setScheduleID(String id) {
            this.scheduleId = id;
        }

        public String getTitle() {
            return title;
        }

        @Override
        public String toString() {
            // Lists all four fields for logging.
            return "TuneHistoryModel{" +
                    "scheduleId='" + scheduleId + '\'' +
                    ", scheduleDate='" + scheduleDate + '\'' +
                    ", picUrl='" + picUrl + '\'' +
                    ", title='" + title + '\'' +
                    '}';
        }
    }
}
