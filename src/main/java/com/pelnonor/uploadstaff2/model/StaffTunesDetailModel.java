/*
 * Gson-mapped response that holds a list of tune pages, each a TunesModel carrying ids, page,
 * picture path, resolution and timestamps as strings. Unlike the other responses it is mutable:
 * setTunes and the item setters let callers build or edit entries after parsing. isListEmpty
 * treats a missing "tunes" key the same as an empty array. getFullPicUrl resolves relative picture
 * paths against the "image_service" preference.
 */
package com.pelnonor.uploadstaff2.model;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.pelnonor.core.util.PreferenceUtils;

import java.io.Serializable;
import java.util.List;

public class StaffTunesDetailModel extends BaseResponseModel implements Serializable {

    @SerializedName("tunes")
    private List<TunesModel> tunes;


    public List<TunesModel> getTunes() {
        return tunes;
    }

    public void setTunes(List<TunesModel> tunes) {
        this.tunes = tunes;
    }

    /**
     * 判断是否列表为空
     */
    public boolean isListEmpty() {
        // Null covers a response without the "tunes" key, so callers can test this before calling
        // getTunes without their own null check.
        return tunes == null || tunes.size() == 0;

    }

    public static class TunesModel implements Serializable {

        @SerializedName("id")
        private String id;

        @SerializedName("picture_id")
        private String pictureId;

        @SerializedName("opern_id")
        private String opernId;

        @SerializedName("page")
        private String page;

        @SerializedName("pic_url")
        private String picUrl;

        @SerializedName("resolution")
        private String resolution;

        @SerializedName("created_time")
        private String createdTime;

        @SerializedName("update_time")
        private String updateTime;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getOpernId() {
            return opernId;
        }

        public void setOpernId(String opernId) {
            this.opernId = opernId;
        }

        public String getPage() {
            return page;
        }

        public void setPage(String page) {
            this.page = page;
        }

        //获取完整地址
        public String getFullPicUrl(Context context) {
            // Same rule as StaffTuneListModel.TuneModel: an empty value gives "", a value starting
            // with "http" is returned as is, and anything else gets the stored prefix.
            if (TextUtils.isEmpty(picUrl)) {
                return "";
            } else if (picUrl.startsWith("http")) {
                return picUrl;
            } else {
                String imageService = (String) PreferenceUtils.get(context, "image_service", "");
                return imageService + picUrl;
            }
        }

        /**
         * Declared as Object although the field is a String, so callers must cast it or call
         * toString.
         */
        public Object getPictureId() {
            return pictureId;
        }

        public void setPictureId(String pictureId) {
            this.pictureId = pictureId;
        }

        public void setPicUrl(String picUrl) {
            this.picUrl = picUrl;
        }

        public void setCreatedTime(String createdTime) {
            this.createdTime = createdTime;
        }
    }
}
