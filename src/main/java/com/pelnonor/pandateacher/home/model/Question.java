/*
 * One question and its answer, read by Gson from the JSON keys question and answer.
 */
package com.pelnonor.pandateacher.home.model;

import com.google.gson.annotations.SerializedName;

public class Question {


    @SerializedName("question")
    public String question;

    @SerializedName("answer")
    public String answer;

    public String getQuestion() {
        return question;
    }

    public String getAnswer() {
        return answer;
    }
}
