package com.pelnonor.pandateacher.mine.model;

import com.google.gson.annotations.SerializedName;
import com.pelnonor.pandalibrary.base.model.ErrorsModel;

import java.util.List;

/**
 * Provinces, each with its cities, for the location picker.
 */
public class AreaModel {
    @SerializedName("areas")
    private List<Area> areas;
    @SerializedName("errors")
    private List<ErrorsModel> errors;

    public List<Area> getAreas() {
        return areas;
    }

    public List<ErrorsModel> getErrors() {
        return errors;
    }

    public boolean isSuccess() {
        return errors == null || errors.isEmpty();
    }

    public static class Area {
        @SerializedName("code")
        private String code;
        @SerializedName("name")
        private String name;
        @SerializedName("children")
        private List<Area> children;

        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        public List<Area> getChildren() {
            return children;
        }

        /**
         * The picker shows an entry by its text.
         */
        @Override
        public String toString() {
            return name;
        }
    }
}
