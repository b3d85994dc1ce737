/*
 * Gson model of one message's detail: a title, a numeric type and a list of label/value rows.
 * MessageDetailPresenter switches on the type, offering response buttons for 5, 6 and 7 and an
 * unknown state otherwise.
 */
package com.pelnonor.pandateacher.message.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * @desc 消息详情
 */
public class MsgDetail {

    // 消息详情标题
    @SerializedName("title")
    private String title;
    // 消息类型
    @SerializedName("type")
    private Integer type;
    // 消息内容
    @SerializedName("content")
    private List<MsgDetailOption> content;

    public Integer getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public List<MsgDetailOption> getContent() {
        return content;
    }

    public static class MsgDetailOption {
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
