/*
 * Connects views from the inflated layout under source to fields of TeacherClassroomActivity, and
 * routes clicks on ten of them to target.onViewClicked through debouncing listeners. The
 * constructor does all the binding in one pass and keeps the ten clickable views in its own
 * fields. unbind reverses the work by clearing the activity's fields and detaching those
 * listeners. Construct it on the UI thread once the layout exists, and call unbind at most once,
 * because a second call throws.
 */
package com.pelnonor.pandateacher.timetable.ui;

import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelnonor.pandalibrary.classroom.PandaViewPager;
import com.pelnonor.pandalibrary.common.widget.TeaClassRemindView;
import com.pelnonor.pandateacher.R;

public class TeacherClassroomActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and set back to null by unbind, so a null value here means the bindings
   * have already been cleared.
   */
  private TeacherClassroomActivity target;

  /**
   * Each of the ten clickable views is kept here, apart from the activity's typed field, so that
   * unbind can still reach the view to remove its listener after the activity's field has been
   * nulled.
   */
  private View viewTvQuitClassroom;

  private View viewTvCallAdministrator;

  private View viewContainer;

  private View viewRdMenuAudio;

  private View viewRdMenuVideo;

  private View viewRdMenuBells;

  private View viewRdMenuPen;

  private View viewRdMenuEraser;

  private View viewIvLike;

  private View viewTvComment;

  /**
   * Precondition: source must contain every id used below, because each required lookup fails
   * rather than leaving a field null.
   */
  @UiThread
  public TeacherClassroomActivity_ViewBinding(final TeacherClassroomActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is absent, and puts this description, naming both the
    // field and the click method, into the error message.
    view = Utils.findRequiredView(source, R.id.tv_quit_classroom, "field 'tvQuitClassroom' and method 'onViewClicked'");
    target.tvQuitClassroom = Utils.c(view, R.id.tv_quit_classroom, "field 'tvQuitClassroom'", TextView.class);
    viewTvQuitClassroom = view;
    // One listener per view, each built from butterknife's debouncing base class, which drops a
    // repeated click that arrives before the previous one has been handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // All ten views share this one handler, so the clicked view v is the only thing that tells
        // onViewClicked which control was pressed.
        target.onViewClicked(v);
      }
    });
    // Views without a click handler are assigned straight to the activity and not kept here, since
    // unbind has no listener to remove from them.
    target.tvHavingClass = Utils.b(source, R.id.tv_having_class, "field 'tvHavingClass'", Chronometer.class);
    target.tvHavingClassTitle = Utils.b(source, R.id.tv_having_class_title, "field 'tvHavingClassTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_call_administrator, "field 'tvCallAdministrator' and method 'onViewClicked'");
    target.tvCallAdministrator = Utils.c(view, R.id.tv_call_administrator, "field 'tvCallAdministrator'", TextView.class);
    viewTvCallAdministrator = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.staffViewer = Utils.b(source, R.id.staff_viewer, "field 'staffViewer'", PandaViewPager.class);
    target.cameraContainer = Utils.b(source, R.id.camera_container, "field 'cameraContainer'", FrameLayout.class);
    target.classContent = Utils.b(source, R.id.class_content, "field 'classContent'", FrameLayout.class);
    // The container layout itself is also clickable and reports to the same handler as the
    // buttons.
    view = Utils.findRequiredView(source, R.id.container, "field 'container' and method 'onViewClicked'");
    target.container = Utils.c(view, R.id.container, "field 'container'", RelativeLayout.class);
    viewContainer = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rd_menu_audio, "field 'rdMenuAudio' and method 'onViewClicked'");
    target.rdMenuAudio = Utils.c(view, R.id.rd_menu_audio, "field 'rdMenuAudio'", TextView.class);
    viewRdMenuAudio = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rd_menu_video, "field 'rdMenuVideo' and method 'onViewClicked'");
    target.rdMenuVideo = Utils.c(view, R.id.rd_menu_video, "field 'rdMenuVideo'", TextView.class);
    viewRdMenuVideo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rd_menu_bells, "field 'rdMenuBells' and method 'onViewClicked'");
    target.rdMenuBells = Utils.c(view, R.id.rd_menu_bells, "field 'rdMenuBells'", TextView.class);
    viewRdMenuBells = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rd_menu_pen, "field 'rdMenuPen' and method 'onViewClicked'");
    target.rdMenuPen = Utils.c(view, R.id.rd_menu_pen, "field 'rdMenuPen'", TextView.class);
    viewRdMenuPen = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rd_menu_eraser, "field 'rdMenuEraser' and method 'onViewClicked'");
    target.rdMenuEraser = Utils.c(view, R.id.rd_menu_eraser, "field 'rdMenuEraser'", TextView.class);
    viewRdMenuEraser = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.rdGroup = Utils.b(source, R.id.rd_group, "field 'rdGroup'", LinearLayout.class);
    target.textViewIndicatorCurrent = Utils.b(source, R.id.textView_indicator_current, "field 'textViewIndicatorCurrent'", TextView.class);
    target.textViewIndicatorMiddle = Utils.b(source, R.id.textView_indicator_middle, "field 'textViewIndicatorMiddle'", TextView.class);
    target.textViewIndicatorTotal = Utils.b(source, R.id.textView_indicator_total, "field 'textViewIndicatorTotal'", TextView.class);
    target.rlIndicator = Utils.b(source, R.id.rl_indicator, "field 'rlIndicator'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.iv_like, "field 'ivLike' and method 'onViewClicked'");
    target.ivLike = Utils.c(view, R.id.iv_like, "field 'ivLike'", ImageView.class);
    viewIvLike = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.btnUpload = Utils.b(source, R.id.button_upload, "field 'btnUpload'", Button.class);
    target.teacherNetWorkStatus = Utils.b(source, R.id.id_teacher_network, "field 'teacherNetWorkStatus'", TextView.class);
    target.studentNetWorkStatus = Utils.b(source, R.id.id_student_network, "field 'studentNetWorkStatus'", TextView.class);
    target.teaClassRemindView = Utils.b(source, R.id.remind_view, "field 'teaClassRemindView'", TeaClassRemindView.class);
    view = Utils.findRequiredView(source, R.id.tv_comment, "field 'tvComment' and method 'onViewClicked'");
    target.tvComment = Utils.c(view, R.id.tv_comment, "field 'tvComment'", TextView.class);
    viewTvComment = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  /**
   * Takes the target into a local and nulls the field before any clearing, so a repeated call
   * fails fast with the exception instead of clearing twice.
   */
  @Override
  @CallSuper
  public void unbind() {
    TeacherClassroomActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every bound field drops the activity's references to the view tree, so the views can
    // be released after unbinding.
    target.tvQuitClassroom = null;
    target.tvHavingClass = null;
    target.tvHavingClassTitle = null;
    target.tvCallAdministrator = null;
    target.staffViewer = null;
    target.cameraContainer = null;
    target.classContent = null;
    target.container = null;
    target.rdMenuAudio = null;
    target.rdMenuVideo = null;
    target.rdMenuBells = null;
    target.rdMenuPen = null;
    target.rdMenuEraser = null;
    target.rdGroup = null;
    target.textViewIndicatorCurrent = null;
    target.textViewIndicatorMiddle = null;
    target.textViewIndicatorTotal = null;
    target.rlIndicator = null;
    target.ivLike = null;
    target.btnUpload = null;
    target.teacherNetWorkStatus = null;
    target.studentNetWorkStatus = null;
    target.teaClassRemindView = null;
    target.tvComment = null;

    // Detaching matters because each anonymous listener captures target; without it the views
    // would keep the activity reachable after unbind.
    viewTvQuitClassroom.setOnClickListener(null);
    viewTvQuitClassroom = null;
    viewTvCallAdministrator.setOnClickListener(null);
    viewTvCallAdministrator = null;
    viewContainer.setOnClickListener(null);
    viewContainer = null;
    viewRdMenuAudio.setOnClickListener(null);
    viewRdMenuAudio = null;
    viewRdMenuVideo.setOnClickListener(null);
    viewRdMenuVideo = null;
    viewRdMenuBells.setOnClickListener(null);
    viewRdMenuBells = null;
    viewRdMenuPen.setOnClickListener(null);
    viewRdMenuPen = null;
    viewRdMenuEraser.setOnClickListener(null);
    viewRdMenuEraser = null;
    viewIvLike.setOnClickListener(null);
    viewIvLike = null;
    viewTvComment.setOnClickListener(null);
    viewTvComment = null;
  }
}
