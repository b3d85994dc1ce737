/*
 * Wraps all questions so the home list shows them as a single row of the question type.
 */
package com.pelnonor.pandateacher.home.model;

import java.util.List;

public class QuestionList {

    public List<Question> questions;


    public QuestionList(List<Question> questions) {
        this.questions = questions;
    }

    public List<Question> getQuestions() {
        return questions;
    }
}
