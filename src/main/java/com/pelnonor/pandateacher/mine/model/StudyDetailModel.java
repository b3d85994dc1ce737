package com.pelnonor.pandateacher.mine.model;

import com.google.gson.annotations.SerializedName;
import com.pelnonor.pandalibrary.base.model.ErrorsModel;

import java.io.Serializable;
import java.util.List;

/**
 * Colleges or majors matching a search; ChooseActivity lists them and returns the picked one.
 */
public class StudyDetailModel {
    @SerializedName("data")
    private List<MixInfo> data;
    @SerializedName("errors")
    private List<ErrorsModel> errors;

    public List<MixInfo> getData() {
        return data;
    }

    public List<ErrorsModel> getErrors() {
        return errors;
    }

    public boolean checkResponseSuccess() {
        return errors == null || errors.isEmpty();
    }

    /**
     * Serializable, so the pick goes back in the result intent.
     */
    public static class MixInfo implements Serializable {
        @SerializedName("id")
        private String id;
        @SerializedName("name")
        private String name;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
