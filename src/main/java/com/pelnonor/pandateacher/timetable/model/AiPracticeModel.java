/*
 * Gson response model for an AI practice summary. It inherits the "errors" list and isSuccessful
 * check from ClassBaseModel, and adds a numeric code and a nested PracticeDetail read from "data".
 */
package com.pelnonor.pandateacher.timetable.model;

import com.google.gson.annotations.SerializedName;

public class AiPracticeModel extends ClassBaseModel {

    @SerializedName("code")
    private int code;

    @SerializedName("data")
    private PracticeDetail data;

    public int getCode() {
        return code;
    }

    public PracticeDetail getData() {
        return data;
    }

    /**
     * Nested payload under "data". When the JSON leaves out a key, its field keeps the Java
     * default: 0 for the counts and false for the AI-student flag.
     */
    public static class PracticeDetail {

        @SerializedName("days")
        private int days;

        @SerializedName("lesson_count")
        private int lesson_count;

        @SerializedName("is_ai_student")
        private boolean is_ai_student;

        public int getLessonCount() {
            return lesson_count;
        }

        public int getDays() {
            return days;
        }

        public boolean isAiStudent() {
            return is_ai_student;
        }
    }
}
