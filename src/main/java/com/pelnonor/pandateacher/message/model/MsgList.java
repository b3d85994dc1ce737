/*
 * Gson model of one page of messages for a type, with the server's total count across all pages.
 * MessageSingleListPresenter appends each page's items and compares the held count with total to
 * stop paging.
 */
package com.pelnonor.pandateacher.message.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MsgList {

    // 消息总数
    @SerializedName("total")
    private Integer total;
    // 消息列表
    @SerializedName("list")
    private List<MsgItem> list;

    public List<MsgItem> getList() {
        return list;
    }

    public Integer getTotal() {
        return total;
    }

    /**
     * One list row; content holds label/value pairs of the same shape as the detail rows.
     */
    public static class MsgItem {
        // 消息ID
        @SerializedName("id")
        private String id;
        // 消息标题
        @SerializedName("title")
        private String title;
        // 消息参数
        @SerializedName("content")
        private List<MsgItemExtra> content;
        // 是否已读
        @SerializedName("is_read")
        private Integer isRead;
        @SerializedName("url")
        private String url;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        /**
         * The list presenter treats 2 as read and any other value as unread when recording marks.
         */
        public Integer getIsRead() {
            return isRead;
        }

        public List<MsgItemExtra> getContent() {
            return content;
        }

        public String getUrl() {
            return url;
        }

        public static class MsgItemExtra {
            @SerializedName("label")
            private String label;
            @SerializedName("value")
            private String value;

            public String getLabel() {
                return label;
            }

            public String getValue() {
                return value;
            }
        }
    }
}
