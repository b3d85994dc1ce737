package com.pelnonor.pandateacher.index.model;

import com.google.gson.annotations.SerializedName;

/**
 * Teacher profile for the analytics user profile; LocalCache keeps it as JSON and ThirdSdk sends
 * the non-empty fields under the same names.
 */
public class TeacherProfile {
    @SerializedName("phoneNumber")
    private String phoneNumber;
    @SerializedName("uuid")
    private String uuid;
    @SerializedName("pa_user_signup_time")
    private String userSignupTime;
    @SerializedName("pa_user_birthday")
    private String userBirthday;
    @SerializedName("pa_user_gender")
    private String userGender;
    @SerializedName("pa_teacher_grade")
    private String userGrade;

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getUuid() {
        return uuid;
    }

    public String getUserSignupTime() {
        return userSignupTime;
    }

    public String getUserBirthday() {
        return userBirthday;
    }

    public String getUserGender() {
        return userGender;
    }

    public String getUserGrade() {
        return userGrade;
    }
}
