/*
 * Connects TeacherAdditionFragment's bound fields and click handler to its inflated layout. The
 * constructor looks up each required view by id and assigns it, then routes clicks on three views
 * through debouncing listeners to target.onClick. unbind undoes all of this, nulling the fields
 * and detaching the listeners, and it may be called only once.
 */
package com.pelnonor.pandateacher.mine.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.makeramen.roundedimageview.RoundedImageView;
import com.pelnonor.pandateacher.R;
import com.pelnonor.pandateacher.mine.widget.ImageCartView;

public class TeacherAdditionFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind is detected.
   */
  private TeacherAdditionFragment target;

  /**
   * The click views are kept so unbind can detach their listeners.
   */
  private View viewExampleVideo;

  private View viewNavigationNext;

  private View viewVideoView;

  @UiThread
  public TeacherAdditionFragment_ViewBinding(final TeacherAdditionFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup fails with an exception naming the quoted field if the id is missing from the
    // layout or the view has the wrong type.
    target.imageCartView = Utils.findRequiredViewAsType(source, R.id.icv_picture, "field 'imageCartView'", ImageCartView.class);
    target.etEducational = Utils.findRequiredViewAsType(source, R.id.et_educational_experience, "field 'etEducational'", EditText.class);
    target.etTeachStyle = Utils.findRequiredViewAsType(source, R.id.et_teaching_style, "field 'etTeachStyle'", EditText.class);
    target.etTeachResult = Utils.findRequiredViewAsType(source, R.id.et_teaching_result, "field 'etTeachResult'", EditText.class);
    target.etAward = Utils.findRequiredViewAsType(source, R.id.et_award_winning, "field 'etAward'", EditText.class);
    target.rgbUpload = Utils.findRequiredViewAsType(source, R.id.rgb_upload, "field 'rgbUpload'", ProgressBar.class);
    target.ivEmpty = Utils.findRequiredViewAsType(source, R.id.id_empty, "field 'ivEmpty'", ImageView.class);
    target.ivVideoIntro = Utils.findRequiredViewAsType(source, R.id.iv_teacher_intro, "field 'ivVideoIntro'", RoundedImageView.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.slv_addition, "field 'scrollView'", ScrollView.class);
    view = Utils.findRequiredView(source, R.id.tv_example_video, "method 'onClick'");
    viewExampleVideo = view;
    // The debouncing listener filters out rapid repeat clicks before calling doClick, which passes
    // the tapped view on so onClick can switch on its id.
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
    view = Utils.findRequiredView(source, R.id.rl_video_view, "method 'onClick'");
    viewVideoView = view;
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
    TeacherAdditionFragment target = this.target;
    // A second call throws because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageCartView = null;
    target.etEducational = null;
    target.etTeachStyle = null;
    target.etTeachResult = null;
    target.etAward = null;
    target.rgbUpload = null;
    target.ivEmpty = null;
    target.ivVideoIntro = null;
    target.scrollView = null;

    // Removing the listeners stops the views from keeping a reference to the fragment after
    // unbinding.
    viewExampleVideo.setOnClickListener(null);
    viewExampleVideo = null;
    viewNavigationNext.setOnClickListener(null);
    viewNavigationNext = null;
    viewVideoView.setOnClickListener(null);
    viewVideoView = null;
  }
}
