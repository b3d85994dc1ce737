/*
 * Gson target for the sign-in reply. teacher carries the account fields and errors the server
 * errors, and isSuccess judges the reply only by errors.
 */
package com.pelnonor.pandateacher.login.model;

import com.google.gson.annotations.SerializedName;
import com.pelnonor.pandalibrary.base.model.ErrorsModel;

import java.util.List;

/**
 * Reply of the sign-in request; LoginPresenter saves the teacher fields into preferences.
 */
public class LoginModel {
    @SerializedName("teacher")
    private Teacher teacher;
    /**
     * Filled by the server on failure.
     */
    @SerializedName("errors")
    private List<ErrorsModel> errors;

    public Teacher getTeacher() {
        return teacher;
    }

    public List<ErrorsModel> getErrors() {
        return errors;
    }

    /**
     * Null and empty errors both count as success.
     */
    public boolean isSuccess() {
        return errors == null || errors.isEmpty();
    }

    /**
     * The signed-in teacher; JSON keys map to the fields as annotated, e.g. "teacher_id" to
     * teacherId.
     */
    public static class Teacher {
        @SerializedName("teacher_id")
        private String teacherId;
        @SerializedName("name")
        private String name;
        @SerializedName("mobile")
        private String mobile;
        @SerializedName("thumb")
        private String thumb;
        @SerializedName("uuid")
        private String uuid;

        public String getTeacherId() {
            return teacherId;
        }

        public String getName() {
            return name;
        }

        public String getMobile() {
            return mobile;
        }

        public String getThumb() {
            return thumb;
        }

        public String getUuid() {
            return uuid;
        }
    }
}
