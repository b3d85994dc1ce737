/*
 * Holds a server response, parsed by Gson, with a list of tunes and a list of errors; the nested
 * TunesModel maps one tune's fields, all kept as strings under snake_case JSON keys. Two helpers
 * turn those strings into values the app can use: getFullPicUrl builds an image address from a
 * relative path, and getPicId turns the string id into a number. Every class here is Serializable,
 * so a tune can travel inside an Android Bundle, as it does within MusicAndDoodleModel.
 */
package com.pelnonor.pandalibrary.classroom.model;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.pelnonor.core.util.PreferenceUtils;
import com.pelnonor.pandalibrary.base.model.ErrorsModel;

import java.io.Serializable;
import java.util.List;

public class MusicListModel implements Serializable {


    @SerializedName("errors")
    private List<ErrorsModel> errors;

    @SerializedName("tunes")
    private List<TunesModel> tunes;

    public List<TunesModel> getTunes() {
        return tunes;
    }

    public void setTunes(List<TunesModel> tunes) {
        this.tunes = tunes;
    }

    public List<ErrorsModel> getErrors() {
        return errors;
    }

    public void setErrors(List<ErrorsModel> errors) {
        this.errors = errors;
    }

    @Override
    public String toString() {
        return "MusicListModel{" +
                "tunes=" + tunes +
                ", errors=" + errors +
                '}';
    }

    public static class TunesModel implements Serializable {
        @SerializedName("user_id")
        private String userId;
        @SerializedName("schedule_id")
        private String scheduleId;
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

        /**
         * Returns "" for a null or empty path, and returns the path unchanged when it starts with
         * "http", which also covers "https". Otherwise it prefixes the host saved under the
         * "image_service" preference, so path "tunes/3.png" with host H becomes H + "tunes/3.png".
         * With no saved host, the bare relative path is returned.
         */
        public String getFullPicUrl(Context context) {
            if (TextUtils.isEmpty(picUrl)) {
                return "";
            }
            if (picUrl.startsWith("http")) {
                return picUrl;
            }
            String host = (String) PreferenceUtils.get(context, "image_service", "");
            return host + picUrl;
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

        /**
         * Gives 0 for a null or empty id, and also when the id is not a valid int, since the parse
         * error is swallowed. For example, "42" gives 42, "42a" gives 0, and a value beyond the
         * int range gives 0 too.
         */
        public int getPicId() {
            if (TextUtils.isEmpty(id)) {
                return 0;
            }
            int pic_id = 0;
            try {
                pic_id = Integer.parseInt(id);

            } catch (NumberFormatException e) {
            }
            return pic_id;

        }

        public String getTip() {
            return tip;
        }

        public void setTip(String tip) {
            this.tip = tip;
        }

        public String getTuneId() {
            return tuneId;
        }

        public void setTuneId(String tuneId) {
            this.tuneId = tuneId;
        }

        public String getIsUpdated() {
            return isUpdated;
        }

        public void setIsUpdated(String isUpdated) {
            this.isUpdated = isUpdated;
        }

        @Override
        public String toString() {
            return "TunesModel{" +
                    "user_id='" + userId + '\'' +
                    ", schedule_id='" + scheduleId + '\'' +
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
