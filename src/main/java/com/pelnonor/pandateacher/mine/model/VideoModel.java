package com.pelnonor.pandateacher.mine.model;

import com.google.gson.annotations.SerializedName;
import com.pelnonor.pandalibrary.base.model.ErrorsModel;

import java.util.List;

/**
 * Address of the demonstration video.
 */
public class VideoModel {
    @SerializedName("path")
    private String path;
    @SerializedName("errors")
    private List<ErrorsModel> errors;

    public String getPath() {
        return path;
    }

    public List<ErrorsModel> getErrors() {
        return errors;
    }

    public boolean isSuccess() {
        return errors == null || errors.isEmpty();
    }
}
