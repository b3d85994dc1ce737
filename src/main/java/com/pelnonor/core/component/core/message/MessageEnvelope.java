/*
 * Wire wrapper around a list of messages, with its JSON keys mapped to short strings, plus
 * constants for storage types and event names. parse builds a new Gson on each call and returns
 * whatever type the caller names.
 */
package com.pelnonor.core.component.core.message;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Type;
import java.util.List;

public class MessageEnvelope<T extends MessageBase> {

    public static final int STORAGE_TYPE_INSERT = 0;
    public static final int STORAGE_TYPE_UPDATE = 1;
    public static final int STORAGE_TYPE_IGNORE = 2;

    public static final String MSG_EVENT = "msg";
    public static final String LEAVE_EVENT = "leave";

    @SerializedName("1")
    public int msgId;
    @SerializedName("0")
    public int isSync;
    @SerializedName("2")
    public String uid;
    @SerializedName("3")
    public List<T> data;
    @SerializedName("s")
    public int storageType;

    /**
     * isSync travels as an int and only 1 counts as true, so 0 or 2 both read as false.
     */
    public boolean isSync() {
        return isSync == 1;
    }

    public static <T> T parse(String json, Type type) {
        Gson gson = new Gson();
        return gson.fromJson(json, type);
    }
}
