/*
 * A card form for after-class tasks with two sections of three rows each (right, left, whole):
 * practice times and evaluation scores, each row a checkbox paired with an EditText. A box and its
 * field are kept in step both ways: focusing a field checks its box through focusChange, and
 * checkListener then enables or clears that field. The binding class assigns the fields and routes
 * the listener callbacks here once initView has inflated the layout. validateInputs and
 * getTasksJson read the same checked rows, and only validateInputs checks the values.
 */
package com.pelnonor.pandateacher.classrecord.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnFocusChange;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.pelnonor.core.util.ToastUtils;
import com.pelnonor.pandateacher.R;

public class TasksAfterClassView extends CardView {

    /**
     * Practice-time rows: each of these three boxes decides whether the matching practice-time
     * field below is included in getTasksJson and range-checked from 1 to 10 in validateInputs.
     */
    @BindView(R.id.cb_right_hand)
    CheckBox cbRightHand;
    @BindView(R.id.cb_left_hand)
    CheckBox cbLeftHand;
    @BindView(R.id.cb_whole_hand)
    CheckBox cbWholeHand;
    @BindView(R.id.et_right_practice_time)
    EditText etRightPracticeTime;
    @BindView(R.id.et_left_practice_time)
    EditText etLeftPracticeTime;
    @BindView(R.id.et_whole_practice_time)
    EditText etWholePracticeTime;
    /**
     * Evaluation rows: these boxes gate the score fields, which are checked from 60 to 100, and at
     * least one of the three must be checked for validateInputs to pass.
     */
    @BindView(R.id.cb_overall_right_hand)
    CheckBox cbOverallRightHand;
    @BindView(R.id.cb_overall_left_hand)
    CheckBox cbOverallLeftHand;
    @BindView(R.id.cb_overall_whole_hand)
    CheckBox cbOverallWholeHand;
    @BindView(R.id.et_right_evaluation_score)
    EditText etRightEvaluationScore;
    @BindView(R.id.et_left_evaluation_score)
    EditText etLeftEvaluationScore;
    @BindView(R.id.et_whole_evaluation_score)
    EditText etWholeEvaluationScore;
    /**
     * Receives focus when a field is cleared, so focus leaves the EditText before the keyboard is
     * hidden.
     */
    @BindView(R.id.ll_tasks_after_class)
    LinearLayout llTasksAfterClass;
    @BindView(R.id.root)
    RelativeLayout root;

    /**
     * Every constructor ends in the three-argument one, so initView runs once per instance
     * whichever constructor is called.
     */
    public TasksAfterClassView(Context context) {
        this(context, null);
    }

    public TasksAfterClassView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TasksAfterClassView(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(context);
    }

    private void initView(final Context context) {
        LayoutInflater mInflate = LayoutInflater.from(context);
        // With this card as root the layout is attached to it and the returned view is the card
        // itself, so the bind and findViewById below search the whole inflated tree.
        final View view = mInflate.inflate(R.layout.view_tasks_after_class, this);
        // ButterKnife finds TasksAfterClassView_ViewBinding for this class, which assigns every
        // @BindView field and attaches the listeners; no bound field may be used before this line.
        ButterKnife.bind(this, view);

        // The remarks label opens a dialog with a fixed text describing score ranges from 60
        // upward, then reports the click to the analytics tracker.
        view.findViewById(R.id.tv_overall_remarks).setOnClickListener(v -> {
            RemarksDialog remarksDialog = new RemarksDialog(context);
            remarksDialog.setDialogMessage("60-70分：识谱阶段" +
                    "\n70-80分：存在错音、错节奏及较多卡顿等问题" +
                    "\n80-90分：存在少量错音、错节奏及个别卡顿问题" +
                    "\n90-95分：弹奏基本熟练，有个别错音、错节奏、卡顿等问题" +
                    "\n95分以上：能够熟练弹奏，可能存在速度、平稳度等问题");
            remarksDialog.show();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    /**
     * Gaining focus checks the row's box; losing focus does nothing, so a row is unchecked only
     * through its box. setChecked on a box that is already checked does not notify listeners, so
     * refocusing a field does not run checkListener again.
     */
    @OnFocusChange({R.id.et_left_evaluation_score, R.id.et_right_evaluation_score, R.id.et_whole_evaluation_score, R.id.et_right_practice_time, R.id.et_left_practice_time, R.id.et_whole_practice_time})
    void focusChange(View view, boolean focus) {
        if (!focus) {
            return;
        }
        switch (view.getId()) {
            case R.id.et_left_evaluation_score:
                cbOverallLeftHand.setChecked(true);
                break;
            case R.id.et_right_evaluation_score:
                cbOverallRightHand.setChecked(true);
                break;
            case R.id.et_whole_evaluation_score:
                cbOverallWholeHand.setChecked(true);
                break;
            case R.id.et_left_practice_time:
                cbLeftHand.setChecked(true);
                break;
            case R.id.et_right_practice_time:
                cbRightHand.setChecked(true);
                break;
            case R.id.et_whole_practice_time:
                cbWholeHand.setChecked(true);
                break;
        }
    }

    /**
     * Unchecking a box clears its field and gives it the disabled background; checking it focuses
     * the field and restores the enabled background. Because focusChange checks the box when its
     * field gains focus, tapping a cleared field checks that row again, and the requestFocus in
     * enableEditText then finds the field already focused.
     */
    @OnCheckedChanged({R.id.cb_right_hand, R.id.cb_left_hand, R.id.cb_whole_hand, R.id.cb_overall_right_hand,
            R.id.cb_overall_left_hand, R.id.cb_overall_whole_hand})
    void checkListener(CompoundButton buttonView, boolean isChecked) {
        Log.i("TasksAfterClassView", "check buttonView" + isChecked);
        switch (buttonView.getId()) {
            case R.id.cb_right_hand:
                if (!isChecked) {
                    clearAndDisableEditText(etRightPracticeTime);
                } else {
                    enableEditText(etRightPracticeTime);
                }
                break;
            case R.id.cb_left_hand:
                if (!isChecked) {
                    clearAndDisableEditText(etLeftPracticeTime);
                } else {
                    enableEditText(etLeftPracticeTime);
                }
                break;
            case R.id.cb_whole_hand:
                if (!isChecked) {
                    clearAndDisableEditText(etWholePracticeTime);
                } else {
                    enableEditText(etWholePracticeTime);
                }
                break;
            case R.id.cb_overall_left_hand:
                if (!isChecked) {
                    clearAndDisableEditText(etLeftEvaluationScore);
                } else {
                    enableEditText(etLeftEvaluationScore);
                }
                break;
            case R.id.cb_overall_right_hand:
                if (!isChecked) {
                    clearAndDisableEditText(etRightEvaluationScore);
                } else {
                    enableEditText(etRightEvaluationScore);
                }
                break;
            case R.id.cb_overall_whole_hand:
                if (!isChecked) {
                    clearAndDisableEditText(etWholeEvaluationScore);
                } else {
                    enableEditText(etWholeEvaluationScore);
                }
                break;
        }
    }

    /**
     * The text is cleared first, so a row that is checked again starts empty. Focus moves to the
     * container before the keyboard is hidden, so the cleared field is no longer the input target.
     * Only the background changes: the field stays editable and focusable.
     */
    private void clearAndDisableEditText(EditText editText) {
        editText.setText("");
        llTasksAfterClass.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        editText.setBackgroundResource(R.drawable.bg_tasks_after_class_edit_disable);
    }

    /**
     * Focusing the field makes it the active input when the box is ticked directly; when the user
     * taps the field first, it already has focus.
     */
    private void enableEditText(EditText editText) {
        editText.requestFocus();
        editText.setBackgroundResource(R.drawable.bg_tasks_after_class_edit_enable);
    }

    // Enter only hides the soft keyboard and is consumed here
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Both the key-down and the key-up event of Enter are consumed, even when no keyboard is
        // showing, so child views never receive Enter.
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            InputMethodManager m = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (m.isActive()) {
                m.hideSoftInputFromWindow(getWindowToken(), 0);
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }


    // Builds {"unskilled": {...}, "evaluating": {...}} from the checked entries only
    public String getTasksJson() {

        // Example: right box checked with "5", whole box with "8" and overall left with "90" gives
        // {"unskilled": {"r": "5","b": "8"},"evaluating": {"l": "90"}}. Values stay quoted
        // strings.
        String unskilled = "", evaluating = "";
        if (cbRightHand.isChecked()) {
            unskilled += "\"r\": \"" + etRightPracticeTime.getText().toString() + "\",";
        }
        if (cbLeftHand.isChecked()) {
            unskilled += "\"l\": \"" + etLeftPracticeTime.getText().toString() + "\",";
        }
        if (cbWholeHand.isChecked()) {
            unskilled += "\"b\": \"" + etWholePracticeTime.getText().toString() + "\",";
        }
        if (!TextUtils.isEmpty(unskilled)) {
            // Each appended entry ends with a comma, so the last one is trimmed before the entries
            // are wrapped under their key.
            if (unskilled.endsWith(",")) {
                unskilled = unskilled.substring(0, unskilled.length() - 1);
            }
            unskilled = "\"unskilled\": {" + unskilled + "}";
        }


        if (cbOverallRightHand.isChecked()) {
            evaluating += "\"r\": \"" + etRightEvaluationScore.getText().toString() + "\",";
        }
        if (cbOverallLeftHand.isChecked()) {
            evaluating += "\"l\": \"" + etLeftEvaluationScore.getText().toString() + "\",";
        }
        if (cbOverallWholeHand.isChecked()) {
            evaluating += "\"b\": \"" + etWholeEvaluationScore.getText().toString() + "\",";
        }
        if (!TextUtils.isEmpty(evaluating)) {
            if (evaluating.endsWith(",")) {
                evaluating = evaluating.substring(0, evaluating.length() - 1);
            }
            evaluating = "\"evaluating\": {" + evaluating + "}";
        }


        // The separating comma is added only when both parts are non-empty; with no box checked
        // the result is {}.
        String result = "{" + unskilled + (TextUtils.isEmpty(unskilled) || TextUtils.isEmpty(evaluating) ?
                "" : ",") + evaluating + "}";

        Log.i("tasksAfterClassView", unskilled);
        Log.i("tasksAfterClassView", evaluating);
        Log.i("tasksAfterClassView", result);

        return result;
    }

    /**
     * Practice times are checked first, then scores, and checking stops at the first failure, so
     * at most one toast appears per call. Rows whose box is unchecked are skipped and may hold any
     * text.
     */
    public boolean validateInputs() {
        if (!validateScoreRange(cbRightHand, etRightPracticeTime, 1, 10)) {
            return false;
        }

        if (!validateScoreRange(cbLeftHand, etLeftPracticeTime, 1, 10)) {
            return false;
        }

        if (!validateScoreRange(cbWholeHand, etWholePracticeTime, 1, 10)) {
            return false;
        }

        if (!validateScoreRange(cbOverallRightHand, etRightEvaluationScore, 60, 100)) {
            return false;
        }

        if (!validateScoreRange(cbOverallLeftHand, etLeftEvaluationScore, 60, 100)) {
            return false;
        }
        if (!validateScoreRange(cbOverallWholeHand, etWholeEvaluationScore, 60, 100)) {
            return false;
        }

        // A score is required: even if every range check passes, the call fails when all three
        // overall boxes are unchecked.
        if (!cbOverallLeftHand.isChecked() && !cbOverallRightHand.isChecked()
                && !cbOverallWholeHand.isChecked()) {
            ToastUtils.showShortWithLocation(R.string.overall_evaluation_and_scoring, Gravity.CENTER);
            return false;
        }

        return true;
    }


    /**
     * An unchecked box passes whatever its text. For a checked one, empty or non-numeric text
     * makes parseInt throw and shows the same hint, formatted with min and max, as an out-of-range
     * value. For example, with min 1 and max 10, "0" and "11" fail while "1" and "10" pass.
     */
    private boolean validateScoreRange(CheckBox checkBox, EditText editText, int min, int max) {
        if (checkBox.isChecked()) {
            int value;
            try {
                value = Integer.parseInt(editText.getText().toString());
            } catch (Exception e) {
                ToastUtils.showShortWithLocation(
                        String.format(getContext().getString(R.string.significant_digits_hint), min, max),
                        Gravity.CENTER);
                return false;
            }
            if (value < min || value > max) {
                ToastUtils.showShortWithLocation(
                        String.format(getContext().getString(R.string.significant_digits_hint), min, max),
                        Gravity.CENTER);
                return false;
            }
        }
        return true;
    }


}
