/*
 * Home video, where HomeFragment plays the first entry's url and loads its imgUrl as the
 * thumbnail.
 */
package com.pelnonor.pandateacher.home.model;

import com.google.gson.annotations.SerializedName;

public class Video {

    @SerializedName("img_url")
    public String imgUrl;

    @SerializedName("url")
    public String url;
}
