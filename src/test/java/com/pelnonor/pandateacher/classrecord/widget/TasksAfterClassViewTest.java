/*
 * Puts a TasksAfterClassView into a bare Activity, drives its checkboxes and text fields directly,
 * and checks what validateInputs and getTasksJson return. setUp gives each test a fresh view.
 */
package com.pelnonor.pandateacher.classrecord.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * J18: the after-class tasks of the evaluation form: practice times 1-10, scores 60-100, at least
 * one overall score, and the JSON sent as "tasks".
 */
@RunWith(RobolectricTestRunner.class)
public class TasksAfterClassViewTest {

    private TasksAfterClassView view;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The view is built with the activity as its context and becomes its whole content, with
        // no layout file.
        view = new TasksAfterClassView(activity);
        activity.setContentView(view);
    }

    @Test
    public void checkedRowsGiveTheTasksJson() {
        view.cbRightHand.setChecked(true);
        view.etRightPracticeTime.setText("3");
        view.cbOverallLeftHand.setChecked(true);
        view.etLeftEvaluationScore.setText("80");

        assertTrue(view.validateInputs());
        // The right-hand practice time goes under unskilled with key r, and the left overall score
        // under evaluating with key l, both kept as the typed strings.
        assertEquals("{\"unskilled\": {\"r\": \"3\"},\"evaluating\": {\"l\": \"80\"}}", view.getTasksJson());
    }

    @Test
    public void valuesOutOfRangeOrNoOverallScoreAreRefused() {
        view.cbRightHand.setChecked(true);
        view.etRightPracticeTime.setText("11");
        view.cbOverallWholeHand.setChecked(true);
        view.etWholeEvaluationScore.setText("90");
        // 11 is one above the top of the practice-time range.
        assertFalse(view.validateInputs());

        view.etRightPracticeTime.setText("10");
        view.etWholeEvaluationScore.setText("59");
        // With the time back at 10, which is allowed, a score of 59 is refused, one below 60.
        assertFalse(view.validateInputs());

        view.cbOverallWholeHand.setChecked(false);
        // With the whole-hand box unchecked, no overall score is checked, so the inputs stay
        // refused.
        assertFalse(view.validateInputs());
    }
}
