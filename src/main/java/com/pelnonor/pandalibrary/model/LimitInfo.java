/*
 * Gson model holding a message string and a list of integers, read from the JSON keys message and
 * limit_count.
 */
package com.pelnonor.pandalibrary.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LimitInfo {

    @SerializedName("message")
    public String message;
    @SerializedName("limit_count")
    public List<Integer> limitCount;
}
