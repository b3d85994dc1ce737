/*
 * Connects TeacherBasicFragment to its inflated layout. The constructor looks up each view by id,
 * casts it to the field's type and stores it on the fragment. It also routes clicks on seven views
 * to the fragment's single onClick through DebouncingOnClickListener, which suppresses rapid
 * repeat clicks. unbind clears the fragment's view fields and detaches every listener, and it may
 * run only once per binding.
 */
package com.pelnonor.pandateacher.mine.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.makeramen.roundedimageview.RoundedImageView;
import com.pelnonor.pandateacher.R;

public class TeacherBasicFragment_ViewBinding implements Unbinder {
  /**
   * The bound fragment; set to null by unbind, which is how a second unbind call is detected.
   */
  private TeacherBasicFragment target;

  /**
   * Click-target views are kept only so that unbind can remove their listeners.
   */
  private View viewCollege;

  private View viewMajor;

  private View viewMusicLevel;

  private View viewTeacherWhere;

  private View viewEditingLearning;

  private View viewAvatarLayout;

  private View viewNavigationNext;

  @UiThread
  public TeacherBasicFragment_ViewBinding(TeacherBasicFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is absent from the layout or the view has another
    // type; the description string names the field in that error.
    target.ivAvatar = Utils.findRequiredViewAsType(source, R.id.iv_user_avatar, "field 'ivAvatar'", RoundedImageView.class);
    target.etTeacherName = Utils.findRequiredViewAsType(source, R.id.et_teacher_name, "field 'etTeacherName'", EditText.class);
    target.rgGender = Utils.findRequiredViewAsType(source, R.id.rg_teacher_gender, "field 'rgGender'", RadioGroup.class);
    // College and major serve as both fields and click targets, so each view is looked up once,
    // cast for the field and reused for its listener.
    view = Utils.findRequiredView(source, R.id.et_teacher_college, "field 'etCollege' and method 'onClick'");
    target.etCollege = Utils.castView(view, R.id.et_teacher_college, "field 'etCollege'", TextView.class);
    viewCollege = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.et_teacher_major, "field 'etMajor' and method 'onClick'");
    target.etMajor = Utils.castView(view, R.id.et_teacher_major, "field 'etMajor'", TextView.class);
    viewMajor = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.tvGraduate = Utils.findRequiredViewAsType(source, R.id.tv_is_graduate, "field 'tvGraduate'", TextView.class);
    target.tvWhere = Utils.findRequiredViewAsType(source, R.id.tv_teacher_where, "field 'tvWhere'", TextView.class);
    target.etStudyYears = Utils.findRequiredViewAsType(source, R.id.et_study_years, "field 'etStudyYears'", EditText.class);
    target.etTeachingYears = Utils.findRequiredViewAsType(source, R.id.et_teaching_years, "field 'etTeachingYears'", EditText.class);
    target.tvLevel = Utils.findRequiredViewAsType(source, R.id.tv_piano_level, "field 'tvLevel'", TextView.class);
    // These rows have no field on the fragment; they are looked up only to attach click listeners.
    view = Utils.findRequiredView(source, R.id.ll_music_level, "method 'onClick'");
    viewMusicLevel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_teacher_where, "method 'onClick'");
    viewTeacherWhere = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_editing_learning, "method 'onClick'");
    viewEditingLearning = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_avatar_layout, "method 'onClick'");
    viewAvatarLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_navigation_next, "method 'onClick'");
    viewNavigationNext = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    TeacherBasicFragment target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivAvatar = null;
    target.etTeacherName = null;
    target.rgGender = null;
    target.etCollege = null;
    target.etMajor = null;
    target.tvGraduate = null;
    target.tvWhere = null;
    target.etStudyYears = null;
    target.etTeachingYears = null;
    target.tvLevel = null;

    // The anonymous listeners hold the fragment through the captured target, so detaching them
    // stops the views from referencing it after unbind.
    viewCollege.setOnClickListener(null);
    viewCollege = null;
    viewMajor.setOnClickListener(null);
    viewMajor = null;
    viewMusicLevel.setOnClickListener(null);
    viewMusicLevel = null;
    viewTeacherWhere.setOnClickListener(null);
    viewTeacherWhere = null;
    viewEditingLearning.setOnClickListener(null);
    viewEditingLearning = null;
    viewAvatarLayout.setOnClickListener(null);
    viewAvatarLayout = null;
    viewNavigationNext.setOnClickListener(null);
    viewNavigationNext = null;
  }
}
