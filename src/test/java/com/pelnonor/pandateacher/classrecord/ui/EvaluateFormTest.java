/*
 * Opens EvaluateActivity for a schedule, hands it a fixed evaluation config directly, lays the
 * window out so the nested RecyclerViews create their rows, then checks tag checkboxes and reads
 * the JSON that ProblemInClassView and RecommendedPracticeMethodsView build. The tag helper only
 * finds checkboxes after layout has run. The steps share the same checkbox and memo state, so each
 * assertion depends on the ones before it.
 */
package com.pelnonor.pandateacher.classrecord.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.google.gson.Gson;
import com.pelnonor.pandalibrary2.ui.widget.PrimaryRelativeLayout;
import com.pelnonor.pandateacher.R;
import com.pelnonor.pandateacher.classrecord.model.EvaluateConfigModel;
import com.pelnonor.pandateacher.classrecord.widget.ProblemInClassView;
import com.pelnonor.pandateacher.classrecord.widget.RecommendedPracticeMethodsView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * J18: the evaluation form lays out every tag of the issue_tags reply and turns the checked ones
 * into the "problems" and "suggestions" JSON; an "exercises" problem needs a tag other than 其它
 * or a memo.
 */
@RunWith(RobolectricTestRunner.class)
public class EvaluateFormTest {

    /**
     * One problem section, exercises, with tags 11 and 12 (其它 is index 1), and one suggestion
     * section, method, with tags 21 to 23 at indices 0 to 2.
     */
    private static final String CONFIG = "{\"errors\":[],"
            + "\"problems\":[{\"key\":\"exercises\",\"title\":\"练习问题\",\"subtitle\":\"可多选\",\"tags\":["
            + "{\"id\":11,\"content\":\"节奏不稳\"},{\"id\":12,\"content\":\"其它\"}]}],"
            + "\"suggestions\":[{\"key\":\"method\",\"title\":\"练习方法\",\"tags\":["
            + "{\"id\":21,\"content\":\"分手练\"},{\"id\":22,\"content\":\"慢练\"},{\"id\":23,\"content\":\"打拍子\"}]}]}";

    /**
     * Takes the first row of the section's rv_problem_in_class list and returns the checkbox of
     * the tag at that index in the row's rv_tags list. The same ids are used in both form views,
     * and the children exist only after a layout pass.
     */
    private CheckBox tag(View section, int index) {
        RecyclerView rows = section.findViewById(R.id.rv_problem_in_class);
        RecyclerView tags = rows.getChildAt(0).findViewById(R.id.rv_tags);
        return tags.getChildAt(index).findViewById(R.id.cb_problem_type);
    }

    /**
     * An exact 1080 by 1920 measure and layout of the decor view makes the RecyclerViews create
     * and bind their visible children.
     */
    private void layout(EvaluateActivity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    @Test
    public void checkedTagsBecomeTheProblemAndMethodJson() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EvaluateActivity.class)
                .putExtra("schedule_id", 5);
        EvaluateActivity activity = Robolectric.buildActivity(EvaluateActivity.class, intent).setup().get();

        // the schedule request has no server here: show the form as after a loaded schedule
        shadowOf(getMainLooper()).idle();
        ((PrimaryRelativeLayout) activity.findViewById(R.id.id_primary_relative_layout)).showContent();
        // The parsed model is passed in as a loaded reply would be, so the sections are filled
        // before layout runs.
        activity.showEvaluateConfig(new Gson().fromJson(CONFIG, EvaluateConfigModel.class));
        // This must come after showEvaluateConfig, or the lists would have no rows to lay out.
        layout(activity);
        ProblemInClassView problems = activity.findViewById(R.id.view_problem_in_class);
        RecommendedPracticeMethodsView methods = activity.findViewById(R.id.view_recommend_practice_methods);

        // nothing checked: the exercises row is incomplete, no method chosen
        assertEquals("-1", problems.getProblemsJson());
        // Both getters give "-1" while their part of the form is incomplete.
        assertEquals("-1", methods.getMethodsJson());

        // 其它 needs a memo
        tag(problems, 1).setChecked(true);
        // Tag 12 alone, with an empty memo, still leaves the exercises row incomplete.
        assertEquals("-1", problems.getProblemsJson());
        EditText memo = problems.findViewById(R.id.et_problem);
        memo.setText("手腕太低");
        // The memo becomes a separate object with key memo after the exercises object, and tag ids
        // come out as strings.
        assertEquals("[{\"key\":\"exercises\", \"tags\":[\"12\"]},{\"key\":\"memo\",\"content\":\"手腕太低\"}]",
                problems.getProblemsJson());

        tag(problems, 1).setChecked(false);
        tag(problems, 0).setChecked(true);
        memo.setText("");
        // Tag 11 completes the row without a memo, and the emptied memo adds no memo object.
        assertEquals("[{\"key\":\"exercises\", \"tags\":[\"11\"]}]", problems.getProblemsJson());

        tag(methods, 2).setChecked(true);
        // Index 2 of the method row is id 23.
        assertEquals("[{\"key\":\"method\", \"tags\":[\"23\"]}]", methods.getMethodsJson());
    }
}
