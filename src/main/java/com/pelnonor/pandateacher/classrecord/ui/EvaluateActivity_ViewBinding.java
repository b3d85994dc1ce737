/*
 * Looks up every view the evaluation screen needs from a root view and assigns each one to a field
 * on an EvaluateActivity. It also wires three clickable views to that activity's single
 * onViewClicked handler. All lookups happen in the constructor, so a missing id or a view of the
 * wrong class fails at once instead of on first use. unbind reverses this: it clears every field,
 * detaches the three click listeners and drops the activity reference, and it may be called only
 * once per binding.
 */
package com.pelnonor.pandateacher.classrecord.ui;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelnonor.pandalibrary.common.widget.MeasureHeightViewPager;
import com.pelnonor.pandalibrary.common.widget.RatingBar;
import com.pelnonor.pandalibrary2.ui.widget.PrimaryRelativeLayout;
import com.pelnonor.pandateacher.R;
import com.pelnonor.pandateacher.classrecord.widget.ProblemInClassView;
import com.pelnonor.pandateacher.classrecord.widget.RecommendedPracticeMethodsView;
import com.pelnonor.pandateacher.classrecord.widget.RecordManager;
import com.pelnonor.pandateacher.classrecord.widget.TasksAfterClassView;

public class EvaluateActivity_ViewBinding implements Unbinder {
  /**
   * Held only between construction and unbind; unbind sets it to null and relies on that null to
   * reject a second call.
   */
  private EvaluateActivity target;

  /**
   * The three View fields keep the clickable views so unbind can still detach their listeners
   * after the activity fields have been cleared.
   */
  private View postCommentView;

  private View saveRecordView;

  private View clearRecordView;

  /**
   * Must run on the main thread because it touches views. Each required lookup throws
   * IllegalStateException, with the quoted field description in its message, when the id is absent
   * under source or the view has another class.
   */
  @UiThread
  public EvaluateActivity_ViewBinding(final EvaluateActivity target, View source) {
    this.target = target;

    // Reused for each clickable view, because the untyped view is needed both to cast into the
    // activity field and to keep for listener removal.
    View view;
    target.tvNavigationText = Utils.findRequiredViewAsType(source, R.id.tv_navigation_text, "field 'tvNavigationText'", TextView.class);
    target.textViewStudentName = Utils.findRequiredViewAsType(source, R.id.textView_student_name, "field 'textViewStudentName'", TextView.class);
    target.textViewDate = Utils.findRequiredViewAsType(source, R.id.textView_date, "field 'textViewDate'", TextView.class);
    target.textViewWeek = Utils.findRequiredViewAsType(source, R.id.textView_week, "field 'textViewWeek'", TextView.class);
    target.textViewTime = Utils.findRequiredViewAsType(source, R.id.textView_time, "field 'textViewTime'", TextView.class);
    target.textViewPracticeTime = Utils.findRequiredViewAsType(source, R.id.textView_practice_time, "field 'textViewPracticeTime'", TextView.class);
    target.textViewPracticeTotalTime = Utils.findRequiredViewAsType(source, R.id.textView_practice_total_time, "field 'textViewPracticeTotalTime'", TextView.class);
    target.ratingbarSzjbg = Utils.findRequiredViewAsType(source, R.id.ratingbar_szjbg, "field 'ratingbarSzjbg'", RatingBar.class);
    target.szjbg = Utils.findRequiredViewAsType(source, R.id.szjbg, "field 'szjbg'", TextView.class);
    target.ratingbarYgzqd = Utils.findRequiredViewAsType(source, R.id.ratingbar_ygzqd, "field 'ratingbarYgzqd'", RatingBar.class);
    target.ygzqd = Utils.findRequiredViewAsType(source, R.id.ygzqd, "field 'ygzqd'", TextView.class);
    target.ratingbarJzjzd = Utils.findRequiredViewAsType(source, R.id.ratingbar_jzjzd, "field 'ratingbarJzjzd'", RatingBar.class);
    target.jzjzd = Utils.findRequiredViewAsType(source, R.id.jzjzd, "field 'jzjzd'", TextView.class);
    target.ratingbarTzwzx = Utils.findRequiredViewAsType(source, R.id.ratingbar_tzwzx, "field 'ratingbarTzwzx'", RatingBar.class);
    target.tzwzx = Utils.findRequiredViewAsType(source, R.id.tzwzx, "field 'tzwzx'", TextView.class);
    target.ratingbarYybxl = Utils.findRequiredViewAsType(source, R.id.ratingbar_yybxl, "field 'ratingbarYybxl'", RatingBar.class);
    target.yybxl = Utils.findRequiredViewAsType(source, R.id.yybxl, "field 'yybxl'", TextView.class);
    target.etTextComment = Utils.findRequiredViewAsType(source, R.id.et_text_comment, "field 'etTextComment'", EditText.class);
    target.viewpagerMusicPicture = Utils.findRequiredViewAsType(source, R.id.viewpager_music_picture, "field 'viewpagerMusicPicture'", MeasureHeightViewPager.class);
    target.textViewIndicatorCurrent = Utils.findRequiredViewAsType(source, R.id.textView_indicator_current, "field 'textViewIndicatorCurrent'", TextView.class);
    target.textView = Utils.findRequiredViewAsType(source, R.id.textView, "field 'textView'", TextView.class);
    target.textViewIndicatorTotal = Utils.findRequiredViewAsType(source, R.id.textView_indicator_total, "field 'textViewIndicatorTotal'", TextView.class);
    target.tvEmptyViewPager = Utils.findRequiredViewAsType(source, R.id.tv_empty_viewPager, "field 'tvEmptyViewPager'", TextView.class);
    target.rlImageView = Utils.findRequiredViewAsType(source, R.id.rl_image_view, "field 'rlImageView'", RelativeLayout.class);
    // Field names and ids differ here: ratingBar2Teacher comes from ratingbar_teacher, and
    // tvComment2teacher comes from edit_evaluation_content and is typed only as a TextView.
    target.ratingBar2Teacher = Utils.findRequiredViewAsType(source, R.id.ratingbar_teacher, "field 'ratingBar2Teacher'", RatingBar.class);
    target.tvComment2teacher = Utils.findRequiredViewAsType(source, R.id.edit_evaluation_content, "field 'tvComment2teacher'", TextView.class);
    target.studentCommentCV = Utils.findRequiredViewAsType(source, R.id.cardview_student_comment, "field 'studentCommentCV'", CardView.class);
    // Looked up untyped first so the same view can be stored for unbind and cast separately; the
    // description names both the field and the handler for the error message.
    view = Utils.findRequiredView(source, R.id.button_confirm_post_comment, "field 'btnPostComment' and method 'onViewClicked'");
    target.btnPostComment = Utils.castView(view, R.id.button_confirm_post_comment, "field 'btnPostComment'", Button.class);
    postCommentView = view;
    // DebouncingOnClickListener drops a click that arrives before clicks are re-enabled on the
    // main thread, so a quick double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // All three clickable views call the same onViewClicked, which has to tell them apart by
        // v's id.
        target.onViewClicked(v);
      }
    });
    target.recordManager = Utils.findRequiredViewAsType(source, R.id.layout_record_manager, "field 'recordManager'", RecordManager.class);
    // Same pattern as the post button: cast to TextView, kept in saveRecordView for unbind and
    // routed to onViewClicked.
    view = Utils.findRequiredView(source, R.id.save_record, "field 'recordSaveTV' and method 'onViewClicked'");
    target.recordSaveTV = Utils.castView(view, R.id.save_record, "field 'recordSaveTV'", TextView.class);
    saveRecordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // Same pattern again for the clear view, kept in clearRecordView.
    view = Utils.findRequiredView(source, R.id.clear_record, "field 'clearRecordTV' and method 'onViewClicked'");
    target.clearRecordTV = Utils.castView(view, R.id.clear_record, "field 'clearRecordTV'", TextView.class);
    clearRecordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.primaryRelativeLayout = Utils.findRequiredViewAsType(source, R.id.id_primary_relative_layout, "field 'primaryRelativeLayout'", PrimaryRelativeLayout.class);
    target.tasksAfterClassView = Utils.findRequiredViewAsType(source, R.id.view_tasks_after_class, "field 'tasksAfterClassView'", TasksAfterClassView.class);
    target.problemInClassView = Utils.findRequiredViewAsType(source, R.id.view_problem_in_class, "field 'problemInClassView'", ProblemInClassView.class);
    target.recommendedPracticeMethodsView = Utils.findRequiredViewAsType(source, R.id.view_recommend_practice_methods, "field 'recommendedPracticeMethodsView'", RecommendedPracticeMethodsView.class);
    target.svContainer = Utils.findRequiredViewAsType(source, R.id.sv_container, "field 'svContainer'", ScrollView.class);
  }

  /**
   * A second call throws IllegalStateException, because the first call has already nulled target.
   */
  @Override
  @CallSuper
  public void unbind() {
    EvaluateActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so that any repeat call is rejected by the check above.
    this.target = null;

    // Nulling every field drops the activity's references to the views, so any use after unbind
    // fails with a NullPointerException instead of touching a detached view.
    target.tvNavigationText = null;
    target.textViewStudentName = null;
    target.textViewDate = null;
    target.textViewWeek = null;
    target.textViewTime = null;
    target.textViewPracticeTime = null;
    target.textViewPracticeTotalTime = null;
    target.ratingbarSzjbg = null;
    target.szjbg = null;
    target.ratingbarYgzqd = null;
    target.ygzqd = null;
    target.ratingbarJzjzd = null;
    target.jzjzd = null;
    target.ratingbarTzwzx = null;
    target.tzwzx = null;
    target.ratingbarYybxl = null;
    target.yybxl = null;
    target.etTextComment = null;
    target.viewpagerMusicPicture = null;
    target.textViewIndicatorCurrent = null;
    target.textView = null;
    target.textViewIndicatorTotal = null;
    target.tvEmptyViewPager = null;
    target.rlImageView = null;
    target.ratingBar2Teacher = null;
    target.tvComment2teacher = null;
    target.studentCommentCV = null;
    target.btnPostComment = null;
    target.recordManager = null;
    target.recordSaveTV = null;
    target.clearRecordTV = null;
    target.primaryRelativeLayout = null;
    target.tasksAfterClassView = null;
    target.problemInClassView = null;
    target.recommendedPracticeMethodsView = null;
    target.svContainer = null;

    // Listeners are removed through the stored views because the activity fields are already null.
    // Each anonymous listener captures the activity, so a listener left attached would keep the
    // activity reachable from the view.
    postCommentView.setOnClickListener(null);
    postCommentView = null;
    saveRecordView.setOnClickListener(null);
    saveRecordView = null;
    clearRecordView.setOnClickListener(null);
    clearRecordView = null;
  }
}
