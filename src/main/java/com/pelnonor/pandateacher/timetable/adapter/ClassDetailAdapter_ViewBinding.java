/*
 * Connects ClassDetailAdapter's header fields and click handlers to the views of an inflated
 * header, and undoes this on unbind. The constructor looks up each view by id, assigns it to the
 * adapter's package-visible field and attaches debouncing listeners. These forward taps on the
 * score button to onCheckStaffClick and taps on the practice-details view to onClick. unbind
 * clears every field and both listeners, and works only once.
 */
package com.pelnonor.pandateacher.timetable.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelnonor.pandateacher.R;

public class ClassDetailAdapter_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which uses this to detect a second call.
   */
  private ClassDetailAdapter target;

  private View checkStaffView;
  private View detailView;

  @UiThread
  public ClassDetailAdapter_ViewBinding(final ClassDetailAdapter target, View source) {
    this.target = target;

    View view;
    target.textViewClassCourseName = Utils.findRequiredViewAsType(source, R.id.textView_class_course_name, "field 'textViewClassCourseName'", TextView.class);
    target.textViewDate = Utils.findRequiredViewAsType(source, R.id.textView_date, "field 'textViewDate'", TextView.class);
    target.imageViewGender = Utils.findRequiredViewAsType(source, R.id.imageView_gender, "field 'imageViewGender'", ImageView.class);
    target.rlHeader = Utils.findRequiredViewAsType(source, R.id.rl_header, "field 'rlHeader'", RelativeLayout.class);
    // The score button is both a field and a click target, so the view is also kept in
    // checkStaffView for removing its listener in unbind.
    view = Utils.findRequiredView(source, R.id.check_staff, "field 'checkStaffTV' and method 'onCheckStaffClick'");
    target.checkStaffTV = Utils.castView(view, R.id.check_staff, "field 'checkStaffTV'", TextView.class);
    checkStaffView = view;
    // DebouncingOnClickListener ignores a second click that arrives before the first has been
    // handled, so a quick double tap starts the activity once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCheckStaffClick();
      }
    });
    target.recyclerviewMusicPicList = Utils.findRequiredViewAsType(source, R.id.recyclerview_music_pic_list, "field 'recyclerviewMusicPicList'", RecyclerView.class);
    target.textViewUserComment = Utils.findRequiredViewAsType(source, R.id.textView_user_comment, "field 'textViewUserComment'", TextView.class);
    target.adminCommentTV = Utils.findRequiredViewAsType(source, R.id.id_tv_admin_comment, "field 'adminCommentTV'", TextView.class);
    target.textViewOld = Utils.findRequiredViewAsType(source, R.id.textView_old, "field 'textViewOld'", TextView.class);
    target.imageViewLevel = Utils.findRequiredViewAsType(source, R.id.imageView_level, "field 'imageViewLevel'", TextView.class);
    target.textViewStudentName = Utils.findRequiredViewAsType(source, R.id.textView_student_name, "field 'textViewStudentName'", TextView.class);
    target.llPracticeDetail = Utils.findRequiredViewAsType(source, R.id.ll_practice_detail, "field 'llPracticeDetail'", LinearLayout.class);
    target.tvDay = Utils.findRequiredViewAsType(source, R.id.tv_practice_day, "field 'tvDay'", TextView.class);
    target.tvMusic = Utils.findRequiredViewAsType(source, R.id.tv_practice_music, "field 'tvMusic'", TextView.class);
    target.ivAiTag = Utils.findRequiredViewAsType(source, R.id.iv_ai_tag, "field 'ivAiTag'", TextView.class);
    // This view has no field; it is kept only through detailView so unbind can remove its
    // listener.
    view = Utils.findRequiredView(source, R.id.tv_ai_practice_details, "method 'onClick'");
    detailView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ClassDetailAdapter target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textViewClassCourseName = null;
    target.textViewDate = null;
    target.imageViewGender = null;
    target.rlHeader = null;
    target.checkStaffTV = null;
    target.recyclerviewMusicPicList = null;
    target.textViewUserComment = null;
    target.adminCommentTV = null;
    target.textViewOld = null;
    target.imageViewLevel = null;
    target.textViewStudentName = null;
    target.llPracticeDetail = null;
    target.tvDay = null;
    target.tvMusic = null;
    target.ivAiTag = null;

    // Removing the listeners stops the header views from keeping a reference to the adapter.
    checkStaffView.setOnClickListener(null);
    checkStaffView = null;
    detailView.setOnClickListener(null);
    detailView = null;
  }
}
