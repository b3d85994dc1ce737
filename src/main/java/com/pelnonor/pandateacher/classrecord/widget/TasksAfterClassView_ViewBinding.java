/*
 * Connects the views of TasksAfterClassView to its fields and callbacks, and undoes that wiring.
 * The constructor looks up each view by id in the inflated tree, casts it to the field's type and
 * assigns it to the target. The six checkboxes get checked-change listeners that call
 * checkListener and then report to the analytics tracker; the six EditTexts get focus listeners
 * that call focusChange. The binder keeps its own reference to each view it listens to, so unbind
 * can null the target's fields first and still detach every listener, and a second unbind throws.
 */
package com.pelnonor.pandateacher.classrecord.widget;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.pelnonor.pandateacher.R;

public class TasksAfterClassView_ViewBinding implements Unbinder {
  private TasksAfterClassView target;

  /**
   * These references outlive the target's fields, which unbind nulls before it detaches the
   * listeners. llTasksAfterClass and root have no copy here because nothing listens to them.
   */
  private View cbRightHandView;

  private View cbLeftHandView;

  private View cbWholeHandView;

  private View etRightPracticeTimeView;

  private View etLeftPracticeTimeView;

  private View etWholePracticeTimeView;

  private View cbOverallRightHandView;

  private View cbOverallLeftHandView;

  private View cbOverallWholeHandView;

  private View etRightEvaluationScoreView;

  private View etLeftEvaluationScoreView;

  private View etWholeEvaluationScoreView;

  @UiThread
  public TasksAfterClassView_ViewBinding(final TasksAfterClassView target, View source) {
    this.target = target;

    View view;
    // The description string goes into the error raised when the id is missing from the layout,
    // naming the field and the method that needed the view.
    view = Utils.findRequiredView(source, R.id.cb_right_hand, "field 'cbRightHand' and method 'checkListener'");
    // castView fails instead of assigning when the view found is not a CheckBox.
    target.cbRightHand = Utils.castView(view, R.id.cb_right_hand, "field 'cbRightHand'", CheckBox.class);
    cbRightHandView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      @SensorsDataInstrumented
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // This also fires for setChecked calls made by focusChange, so programmatic checks are
        // tracked too; the view's own logic runs before the tracking call.
        target.checkListener(buttonView, isChecked);
        SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);

      }
    });
    // The left and whole practice boxes repeat this wiring; checkListener tells the three apart
    // only by getId().
    view = Utils.findRequiredView(source, R.id.cb_left_hand, "field 'cbLeftHand' and method 'checkListener'");
    target.cbLeftHand = Utils.castView(view, R.id.cb_left_hand, "field 'cbLeftHand'", CheckBox.class);
    cbLeftHandView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      @SensorsDataInstrumented
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.checkListener(buttonView, isChecked);
        SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);

      }
    });
    // Last of the practice boxes; the practice-time EditTexts follow.
    view = Utils.findRequiredView(source, R.id.cb_whole_hand, "field 'cbWholeHand' and method 'checkListener'");
    target.cbWholeHand = Utils.castView(view, R.id.cb_whole_hand, "field 'cbWholeHand'", CheckBox.class);
    cbWholeHandView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      @SensorsDataInstrumented
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.checkListener(buttonView, isChecked);
        SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);

      }
    });
    // Practice-time fields get a focus listener instead of a check listener, with no tracking
    // call; focusChange uses it to check cbRightHand when this field gains focus.
    view = Utils.findRequiredView(source, R.id.et_right_practice_time, "field 'etRightPracticeTime' and method 'focusChange'");
    target.etRightPracticeTime = Utils.castView(view, R.id.et_right_practice_time, "field 'etRightPracticeTime'", EditText.class);
    etRightPracticeTimeView = view;
    // A View holds one focus listener, so this replaces any focus listener set on the field before
    // binding.
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        target.focusChange(v, hasFocus);
      }
    });
    // Gaining focus here checks cbLeftHand, which in turn enables this same field through
    // checkListener.
    view = Utils.findRequiredView(source, R.id.et_left_practice_time, "field 'etLeftPracticeTime' and method 'focusChange'");
    target.etLeftPracticeTime = Utils.castView(view, R.id.et_left_practice_time, "field 'etLeftPracticeTime'", EditText.class);
    etLeftPracticeTimeView = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        target.focusChange(v, hasFocus);
      }
    });
    // Focus on this field checks cbWholeHand in the same way.
    view = Utils.findRequiredView(source, R.id.et_whole_practice_time, "field 'etWholePracticeTime' and method 'focusChange'");
    target.etWholePracticeTime = Utils.castView(view, R.id.et_whole_practice_time, "field 'etWholePracticeTime'", EditText.class);
    etWholePracticeTimeView = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        target.focusChange(v, hasFocus);
      }
    });
    // The overall boxes control the evaluation score fields, and validateInputs needs at least one
    // of these three checked.
    view = Utils.findRequiredView(source, R.id.cb_overall_right_hand, "field 'cbOverallRightHand' and method 'checkListener'");
    target.cbOverallRightHand = Utils.castView(view, R.id.cb_overall_right_hand, "field 'cbOverallRightHand'", CheckBox.class);
    cbOverallRightHandView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      @SensorsDataInstrumented
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.checkListener(buttonView, isChecked);
        SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);

      }
    });
    // Unchecking this box clears the left score field through checkListener.
    view = Utils.findRequiredView(source, R.id.cb_overall_left_hand, "field 'cbOverallLeftHand' and method 'checkListener'");
    target.cbOverallLeftHand = Utils.castView(view, R.id.cb_overall_left_hand, "field 'cbOverallLeftHand'", CheckBox.class);
    cbOverallLeftHandView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      @SensorsDataInstrumented
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.checkListener(buttonView, isChecked);
        SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);

      }
    });
    // Last overall box; the score EditTexts follow.
    view = Utils.findRequiredView(source, R.id.cb_overall_whole_hand, "field 'cbOverallWholeHand' and method 'checkListener'");
    target.cbOverallWholeHand = Utils.castView(view, R.id.cb_overall_whole_hand, "field 'cbOverallWholeHand'", CheckBox.class);
    cbOverallWholeHandView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      @SensorsDataInstrumented
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.checkListener(buttonView, isChecked);
        SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);

      }
    });
    // Score fields: focusing one checks its overall box, the same path as for the practice-time
    // fields.
    view = Utils.findRequiredView(source, R.id.et_right_evaluation_score, "field 'etRightEvaluationScore' and method 'focusChange'");
    target.etRightEvaluationScore = Utils.castView(view, R.id.et_right_evaluation_score, "field 'etRightEvaluationScore'", EditText.class);
    etRightEvaluationScoreView = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        target.focusChange(v, hasFocus);
      }
    });
    view = Utils.findRequiredView(source, R.id.et_left_evaluation_score, "field 'etLeftEvaluationScore' and method 'focusChange'");
    target.etLeftEvaluationScore = Utils.castView(view, R.id.et_left_evaluation_score, "field 'etLeftEvaluationScore'", EditText.class);
    etLeftEvaluationScoreView = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        target.focusChange(v, hasFocus);
      }
    });
    view = Utils.findRequiredView(source, R.id.et_whole_evaluation_score, "field 'etWholeEvaluationScore' and method 'focusChange'");
    target.etWholeEvaluationScore = Utils.castView(view, R.id.et_whole_evaluation_score, "field 'etWholeEvaluationScore'", EditText.class);
    etWholeEvaluationScoreView = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        target.focusChange(v, hasFocus);
      }
    });
    // These two are looked up and cast in one step because no listener is attached; a view of the
    // wrong type fails here as it would in castView.
    target.llTasksAfterClass = Utils.findRequiredViewAsType(source, R.id.ll_tasks_after_class, "field 'llTasksAfterClass'", LinearLayout.class);
    target.root = Utils.findRequiredViewAsType(source, R.id.root, "field 'root'", RelativeLayout.class);
  }

  /**
   * After this the target's bound fields are null, so its methods that read them, such as
   * getTasksJson or validateInputs, must not run on that view again.
   */
  @Override
  @CallSuper
  public void unbind() {
    TasksAfterClassView target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before any other step, so a repeat call fails at the check above even if a later
    // step throws.
    this.target = null;

    target.cbRightHand = null;
    target.cbLeftHand = null;
    target.cbWholeHand = null;
    target.etRightPracticeTime = null;
    target.etLeftPracticeTime = null;
    target.etWholePracticeTime = null;
    target.cbOverallRightHand = null;
    target.cbOverallLeftHand = null;
    target.cbOverallWholeHand = null;
    target.etRightEvaluationScore = null;
    target.etLeftEvaluationScore = null;
    target.etWholeEvaluationScore = null;
    // llTasksAfterClass and root had no listeners, so clearing the field is all they need.
    target.llTasksAfterClass = null;
    target.root = null;

    ((CompoundButton) cbRightHandView).setOnCheckedChangeListener(null);
    // The anonymous listeners hold the target through the constructor's final parameter, not
    // through this.target, so detaching them is what stops further callbacks into the unbound
    // view.
    cbRightHandView = null;
    ((CompoundButton) cbLeftHandView).setOnCheckedChangeListener(null);
    cbLeftHandView = null;
    ((CompoundButton) cbWholeHandView).setOnCheckedChangeListener(null);
    cbWholeHandView = null;
    // Focus listeners are detached the same way, leaving each field with no focus listener at all.
    etRightPracticeTimeView.setOnFocusChangeListener(null);
    etRightPracticeTimeView = null;
    etLeftPracticeTimeView.setOnFocusChangeListener(null);
    etLeftPracticeTimeView = null;
    etWholePracticeTimeView.setOnFocusChangeListener(null);
    etWholePracticeTimeView = null;
    ((CompoundButton) cbOverallRightHandView).setOnCheckedChangeListener(null);
    cbOverallRightHandView = null;
    ((CompoundButton) cbOverallLeftHandView).setOnCheckedChangeListener(null);
    cbOverallLeftHandView = null;
    ((CompoundButton) cbOverallWholeHandView).setOnCheckedChangeListener(null);
    cbOverallWholeHandView = null;
    etRightEvaluationScoreView.setOnFocusChangeListener(null);
    etRightEvaluationScoreView = null;
    etLeftEvaluationScoreView.setOnFocusChangeListener(null);
    etLeftEvaluationScoreView = null;
    etWholeEvaluationScoreView.setOnFocusChangeListener(null);
    etWholeEvaluationScoreView = null;
  }
}
