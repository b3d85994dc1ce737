package com.pelnonor.pandateacher.home.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Unread counts, one item per message type.
 */
public class MsgCount implements Serializable {

    public static class MsgItem {

        /**
         * num arrives as a string and readers parse it. It must be empty or a decimal integer.
         */
        @SerializedName("msg_type")
        private String msgType;
        @SerializedName("num")
        private String num;

        public String getMsgType() {
            return msgType;
        }

        public String getNum() {
            return num;
        }

    }

    /**
     * Gson leaves this null when the key is missing.
     */
    @SerializedName("list")
    private List<MsgItem> list;

    public List<MsgItem> getList() {
        return list;
    }

}
