/*
 * Gson-bound list of tunes plus an error list, where each tune holds string fields from the server
 * and a few helpers turn them into usable values. Picture paths are completed with a host saved in
 * preferences, the id is parsed to an int with zero as the fallback, and the whiteboard flag is
 * read from a string.
 */
package com.pelnonor.core.model;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.pelnonor.core.util.PreferenceUtils;

import java.io.Serializable;
import java.util.List;

public class MusicListModel implements Serializable {

    @SerializedName("tunes")
    private List<TunesModel> tunes;
    @SerializedName("errors")
    private List<ErrorsModel> errors;

    public List<TunesModel> getTunes() {
        return tunes;
    }

    public List<ErrorsModel> getErrors() {
        return errors;
    }


    @Override
    public String toString() {
        return "MusicListBean{" +
                "tunes=" + tunes +
                ", errors=" + errors +
                '}';
    }

    /**
     * Static nested class, so tunes can be built and serialized without a MusicListModel around
     * them.
     */
    public static class TunesModel implements Serializable {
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
        @SerializedName("is_white_board")
        private String isWhiteBoard;

        public String getStudentId() {
            return studentId;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getRoomId() {
            return roomId;
        }

        public String getPicUrl() {
            return picUrl;
        }

        public String getStatus() {
            return status;
        }

        public String getId() {
            return id;
        }

        public void setPicUrl(String picUrl) {
            this.picUrl = picUrl;
        }

        /**
         * Returns empty for a missing path and the value itself when it already starts with http,
         * which covers https too. Otherwise it prepends the image_service preference with no
         * separator, so host H and path p.png give Hp.png; with no stored host the bare path comes
         * back.
         */
        public String getFullPicUrl(Context context) {
            if (TextUtils.isEmpty(picUrl)) {
                return "";
            } else if (picUrl.startsWith("http")) {
                return picUrl;
            } else {
                String imageHost = (String) PreferenceUtils.get(context,"image_service", "");
                return imageHost + picUrl;
            }
        }

        /**
         * Falls back to 0 for an empty or non-numeric id: "42" gives 42 and "abc" gives 0.
         */
        public int getPicId() {
            if (TextUtils.isEmpty(id)) {
                return 0;
            } else {
                int picId = 0;
                try {
                    picId = Integer.parseInt(id);
                } catch (NumberFormatException ignore) {}

                return picId;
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

        /**
         * Only "1" counts as true; null, "0" or any other text is false.
         */
        public boolean isWhiteBoard() {
            return "1".equalsIgnoreCase(isWhiteBoard);
        }

        public void setIsWhiteBoard(String isWhiteBoard) {
            this.isWhiteBoard = isWhiteBoard;
        }

        /**
         * The whiteboard flag is left out of this text.
         */
        @Override
        public String toString() {
            return "TunesBean{" +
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
