/*
 * A sketch image URL, and HomeFragment adds each sketch as its own row.
 */
package com.pelnonor.pandateacher.home.model;

import com.google.gson.annotations.SerializedName;

public class Sketch {

    @SerializedName("url")
    public String url;

    public String getUrl() {
        return url;
    }
}
