/*
 * Gson-mapped response that holds a list of tunes. Each tune is a TuneModel whose JSON keys map to
 * differently named fields, such as "user_id" to studentId and "schedule_id" to roomId. Beyond
 * plain getters, TuneModel derives two values. getFullPicUrl turns a relative picture path into a
 * full URL using a prefix read from preferences, and getPicId turns the string id into an int,
 * falling back to 0. toString on both classes prints the JSON key names for logging.
 */
package com.pelnonor.uploadstaff2.model;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.pelnonor.core.util.PreferenceUtils;

import java.io.Serializable;
import java.util.List;

public class StaffTuneListModel extends BaseResponseModel implements Serializable {


    @SerializedName("tunes")
    private List<TuneModel> tunes;

    public List<TuneModel> getTunes() {
        return tunes;
    }

    @Override
    public String toString() {
        return "StaffListModel{" +
                "tunes=" + tunes +
                ", errors=" + getErrors() +
                '}';
    }

    public static class TuneModel implements Serializable {

        @SerializedName("user_id")
        private String studentId;

        @SerializedName("schedule_id")
        private String roomId;

        @SerializedName("pic_url")
        private String picUrl;

        @SerializedName("status")
        private String status;

        @SerializedName("id")
        private String id;

        @SerializedName("tip")
        private String tip;

        @SerializedName("tune_id")
        private String tuneId;

        @SerializedName("is_updated")
        private String isUpdated;

        public String getStudentId() {
            return studentId;
        }

        public String getRoomId() {
            return roomId;
        }

        /**
         * 获取需要下载的图片的url，此时链接不完整
         */
        public String getPicUrl() {
            return picUrl;
        }

        public void setPicUrl(String picUrl) {
            this.picUrl = picUrl;
        }

        public String getStatus() {
            return status;
        }


        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }


        //获取完整地址
        public String getFullPicUrl(Context context) {
            // A null or empty picUrl yields "" without touching preferences. A value starting with
            // "http" is treated as already absolute and returned unchanged.
            if (TextUtils.isEmpty(picUrl)) {
                return "";
            } else if (picUrl.startsWith("http")) {
                return picUrl;
            } else {
                // Otherwise the value stored under "image_service" is prepended directly, with no
                // separator added, so the stored prefix must end exactly where the relative path
                // begins.
                String imageService = (String) PreferenceUtils.get(context, "image_service", "");
                return imageService + picUrl;
            }

        }

        public int getPicId() {
            // Returns 0 for a null or empty id and also for a non-numeric one, so that fallback
            // cannot be told apart from a real id of 0. For example, "42" gives 42 and "abc" gives
            // 0.
            if (TextUtils.isEmpty(id)) {
                return 0;
            } else {
                try {
                    return Integer.parseInt(id);
                } catch (NumberFormatException e) {
                    return 0;
                }
            }
        }

        public String getTip() {
            return tip;
        }


        public String getTuneId() {
            return tuneId;
        }

        public String getIsUpdated() {
            return isUpdated;
        }

        @Override
        public String toString() {
            return "TunesModel{" +
                    "user_id='" + studentId + '\'' +
                    ", schedule_id='" + roomId + '\'' +
                    ", pic_url='" + picUrl + '\'' +
                    ", status='" + status + '\'' +
                    ", id='" + id + '\'' +
                    ", tip='" + tip + '\'' +
                    ", tune_id='" + tuneId + '\'' +
                    ", is_updated='" + isUpdated + '\'' +
                    '}';
        }
    }
}
