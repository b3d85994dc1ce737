package com.pelnonor.pandateacher.mine.model;

import com.google.gson.annotations.SerializedName;
import com.pelnonor.pandalibrary.base.model.ErrorsModel;

import java.util.List;

/**
 * Upload token; a file is stored under the key fileFolder + path and served at baseurl + path.
 */
public class QiNiuTokenModel {
    @SerializedName("uptoken")
    private String uptoken;
    @SerializedName("baseurl")
    private String baseurl;
    @SerializedName("file_folder")
    private String fileFolder;
    @SerializedName("errors")
    private List<ErrorsModel> errors;

    public String getUptoken() {
        return uptoken;
    }

    public String getBaseurl() {
        return baseurl;
    }

    public String getFileFolder() {
        return fileFolder;
    }

    public List<ErrorsModel> getErrors() {
        return errors;
    }
}
