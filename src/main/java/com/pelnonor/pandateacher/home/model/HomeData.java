/*
 * Gson target for the home response, holding the videos, sketches and questions lists.
 */
package com.pelnonor.pandateacher.home.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * DESC: Home页的数据模型
 */
public class HomeData {

    /**
     * A key absent from the JSON leaves its list null, which is why HomeFragment checks each list
     * for null before using it.
     */
    @SerializedName("videos")
    public List<Video> videos;

    @SerializedName("sketches")
    public List<Sketch> sketches;

    @SerializedName("questions")
    public List<Question> questions;

    public List<Video> getVideos() {
        return videos;
    }

    public List<Sketch> getSketches() {
        return sketches;
    }

    public List<Question> getQuestions() {
        return questions;
    }
}
