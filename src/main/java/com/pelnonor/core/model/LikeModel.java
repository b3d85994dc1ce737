/*
 * Gson-bound response that carries an error list and a list of liked items, each with an id, url,
 * status and creation time kept as received.
 */
package com.pelnonor.core.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class LikeModel implements Serializable {
    /**
     * The errors list.
     */
    @SerializedName("errors")
    private List<ErrorsModel> errors;

    /**
     * The data list.
     */
    @SerializedName("data")
    private List<LikeItem> data;

    /**
     * True only for a present, empty errors list; if the key is absent, errors stays null and this
     * returns false.
     */
    public boolean isSuccessful() {
        return errors != null && errors.size() == 0;
    }

    public List<ErrorsModel> getErrors() {
        return errors;
    }

    public List<LikeItem> getData() {
        return data;
    }

    /**
     * Inner (non-static) class, so each item belongs to an enclosing LikeModel instance; its
     * setters let callers change items after parsing.
     */
    public class LikeItem{

        @SerializedName("id")
        private int itemId;

        @SerializedName("url")
        private String itemUrl;

        @SerializedName("status")
        private String itemStatus;

        /**
         * Creation time stays the raw server string; nothing here parses it.
         */
        @SerializedName("create_time")
        private String itemCreateTime;

        public LikeItem(int id, String url, String status, String createTime) {
            this.itemId = id;
            this.itemUrl = url;
            this.itemStatus = status;
            this.itemCreateTime = createTime;
        }

        public int getId() {
            return itemId;
        }

        public void setId(int id) {
            this.itemId = id;
        }

        public String getUrl() {
            return itemUrl;
        }

        public void setUrl(String url) {
            this.itemUrl = url;
        }

        public String getStatus() {
            return itemStatus;
        }

        public void setStatus(String status) {
            this.itemStatus = status;
        }

        public String getCreateTime() {
            return itemCreateTime;
        }

        public void setCreateTime(String createTime) {
            this.itemCreateTime = createTime;
        }
    }

}
