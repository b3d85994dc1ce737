/*
 * Binds TeacherClassroomActivity's views in the ButterKnife manner. The constructor finds each
 * required view in the source view, stores most of them in the activity's fields, and attaches
 * debouncing click listeners to the revoke and quit-classroom buttons. Revoke clicks go to
 * onClickRevoke and quit clicks go to onClickQuitClassroom. unbind clears the fields and detaches
 * both listeners, and a second call throws.
 */
package com.pelnonor.pandateacher2.ui;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelnonor.pandalibrary.R;
import com.pelnonor.pandalibrary2.ui.widget.AnimHorizontalScrollView;
import com.pelnonor.pandalibrary2.ui.widget.AnimTextView;
import com.pelnonor.pandalibrary2.ui.widget.classmenu.ClassTabMenu;
import com.pelnonor.pandalibrary2.ui.widget.remindview.TeaClassRemindView;

public class TeacherClassroomActivity_ViewBinding implements Unbinder {
  /**
   * Becomes null after unbind, and the next unbind call checks for that.
   */
  private TeacherClassroomActivity target;

  /**
   * The quit button has no field on the activity, so this is the only reference to it, used to
   * detach its listener.
   */
  private View viewIvQuitClassroom;

  /**
   * Holds the revoke button's view so unbind can remove its click listener.
   */
  private View viewIvRevoke;

  @UiThread
  public TeacherClassroomActivity_ViewBinding(final TeacherClassroomActivity target, View source) {
    this.target = target;

    View view;
    // Most ids here come from pandalibrary's R; only the revoke id comes from pandateacher's R.
    target.classTabMenu = Utils.findRequiredViewAsType(source, R.id.class_tab_menu, "field 'classTabMenu'", ClassTabMenu.class);
    target.teaClassRemindView = Utils.findRequiredViewAsType(source, R.id.remind_view, "field 'teaClassRemindView'", TeaClassRemindView.class);
    target.content = Utils.findRequiredViewAsType(source, R.id.class_content, "field 'content'", FrameLayout.class);
    target.markLayout = Utils.findRequiredViewAsType(source, R.id.hsv_mark, "field 'markLayout'", AnimHorizontalScrollView.class);
    target.labelTipTV = Utils.findRequiredViewAsType(source, R.id.tv_label_tip, "field 'labelTipTV'", AnimTextView.class);
    // The revoke button is both stored in a field and wired to onClickRevoke, and its click
    // listener ignores the clicked view.
    view = Utils.findRequiredView(source, com.pelnonor.pandateacher.R.id.iv_revoke, "field 'revokeIV' and method 'onClickRevoke'");
    target.revokeIV = Utils.castView(view, com.pelnonor.pandateacher.R.id.iv_revoke, "field 'revokeIV'", ImageView.class);
    viewIvRevoke = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickRevoke();
      }
    });
    target.tvHavingClassRemainingTimeTips = Utils.findRequiredViewAsType(source, R.id.tvHavingClassRemainingTimeTips, "field 'tvHavingClassRemainingTimeTips'", TextView.class);
    target.tvHavingClassRemainingTime = Utils.findRequiredViewAsType(source, R.id.tvHavingClassRemainingTime, "field 'tvHavingClassRemainingTime'", TextView.class);
    // Found only for its click; no activity field receives this view.
    view = Utils.findRequiredView(source, R.id.iv_quit_classroom, "method 'onClickQuitClassroom'");
    viewIvQuitClassroom = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickQuitClassroom();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    TeacherClassroomActivity target = this.target;
    // A second unbind throws IllegalStateException instead of clearing fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears every stored field, which is why the quit button is missing here: it was never
    // stored.
    target.classTabMenu = null;
    target.teaClassRemindView = null;
    target.content = null;
    target.markLayout = null;
    target.labelTipTV = null;
    target.revokeIV = null;
    target.tvHavingClassRemainingTimeTips = null;
    target.tvHavingClassRemainingTime = null;

    // Detaching both listeners stops the buttons from calling back into the activity after unbind.
    viewIvRevoke.setOnClickListener(null);
    viewIvRevoke = null;
    viewIvQuitClassroom.setOnClickListener(null);
    viewIvQuitClassroom = null;
  }
}
