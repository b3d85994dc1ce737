/*
 * Gson-mapped response that holds the full list of "operns" under that JSON key. Each entry is
 * parsed into an OpernModel whose id, name, author and picture URL are plain strings, and errors
 * come from BaseResponseModel.
 */
package com.pelnonor.uploadstaff2.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 全部乐谱
 */

public class StaffOpernListModel extends BaseResponseModel implements Serializable {
    @SerializedName("operns")
    private List<OpernModel> operns;

    public List<OpernModel> getOperns() {
        return operns;
    }


    public static class OpernModel implements Serializable {
        @SerializedName("id")
        private String id;

        @SerializedName("name")
        private String name;

        @SerializedName("author")
        private String author;

        /**
         * getPicUrl returns this as it was sent. CommonUtil.getImageUrl can turn a relative value
         * into a full URL.
         */
        @SerializedName("pic_url")
        private String picUrl;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getAuthor() {
            return author;
        }

        public String getPicUrl() {
            return picUrl;
        }
    }
}
