/*
 * Gson-bound socket server settings: a url, a path, a query carrying an ssid, and a list of
 * transport names, all public fields read directly.
 */
package com.pelnonor.core.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Model for socket server url
 */
public class SocketOptions {
    public static class SocketQuery{
        @SerializedName("ssid")
        public String ssid;
    }
    @SerializedName("url")
    public String url;
    @SerializedName("path")
    public String path;
    @SerializedName("query")
    public SocketQuery query;
    @SerializedName("transports")
    public List<String> transports;
}
