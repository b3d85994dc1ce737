/*
 * Holds one image string that Gson fills from the JSON key "img".
 */
package com.pelnonor.pandateacher.classrecord.bean;

import com.google.gson.annotations.SerializedName;

public class ImageBean {

    @SerializedName("img")
    String image;

    public String getImage() {
        return this.image;
    }
}
