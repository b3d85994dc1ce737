/*
 * Binds ClassTabMenu: the constructor finds each required view by id under source, casts and
 * assigns the ten TextView fields, and attaches debounced click listeners that call the matching
 * handler, plus a long-click listener on the eraser. ButterKnife.bind reaches this class from
 * initView. Each view is also kept in a private reference so unbind can detach its listeners.
 * unbind nulls the target's fields and all listeners and may run only once.
 */
package com.pelnonor.pandalibrary2.ui.widget.classmenu;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelnonor.pandalibrary.R;

public class ClassTabMenu_ViewBinding implements Unbinder {
  private ClassTabMenu target;

  /**
   * Held separately because two views have no field on the target, and unbind needs every view
   * object to remove its listeners.
   */
  private View penViewRef;
  private View eraserViewRef;
  private View beautyViewRef;
  private View likeViewRef;
  private View bellsViewRef;
  private View labelViewRef;
  private View commentViewRef;
  private View serverViewRef;
  private View audioViewRef;
  private View whiteboardViewRef;
  private View aiViewRef;
  private View staffViewRef;

  /**
   * Uses the menu itself as the root to search for ids.
   */
  @UiThread
  public ClassTabMenu_ViewBinding(ClassTabMenu target) {
    this(target, target);
  }

  @UiThread
  public ClassTabMenu_ViewBinding(final ClassTabMenu target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing, and the description string names the field and
    // method in that error.
    view = Utils.findRequiredView(source, R.id.tv_menu_pen, "field 'tvMenuPen' and method 'openPen'");
    target.tvMenuPen = Utils.castView(view, R.id.tv_menu_pen, "field 'tvMenuPen'", TextView.class);
    penViewRef = view;
    // Debouncing drops a click that arrives before the previous debounced click's re-enable post
    // has run, so a fast double tap cannot, for example, toggle the pen twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openPen();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_menu_eraser, "field 'tvMenuEraser', method 'clearMark', and method 'clearAllMark'");
    target.tvMenuEraser = Utils.castView(view, R.id.tv_menu_eraser, "field 'tvMenuEraser'", TextView.class);
    eraserViewRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clearMark();
      }
    });
    // A plain long-click listener whose result is clearAllMark's return value, so the long press
    // stays unhandled.
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.clearAllMark();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_menu_beauty, "field 'tvMenuBeauty' and method 'showBeautyMenu'");
    target.tvMenuBeauty = Utils.castView(view, R.id.tv_menu_beauty, "field 'tvMenuBeauty'", TextView.class);
    beautyViewRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showBeautyMenu();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_menu_like, "field 'tvMenuLike' and method 'sendLikeMenu'");
    target.tvMenuLike = Utils.castView(view, R.id.tv_menu_like, "field 'tvMenuLike'", TextView.class);
    likeViewRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sendLikeMenu();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_menu_bells, "field 'tvMenuBells' and method 'sendBellRing'");
    target.tvMenuBells = Utils.castView(view, R.id.tv_menu_bells, "field 'tvMenuBells'", TextView.class);
    bellsViewRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sendBellRing();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_menu_label, "field 'tvMenuLabel' and method 'setLabelState'");
    target.tvMenuLabel = Utils.castView(view, R.id.tv_menu_label, "field 'tvMenuLabel'", TextView.class);
    labelViewRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setLabelState();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_menu_comment, "field 'tvMenuComment' and method 'showComment'");
    target.tvMenuComment = Utils.castView(view, R.id.tv_menu_comment, "field 'tvMenuComment'", TextView.class);
    commentViewRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showComment();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_menu_server, "field 'tvMenuServer' and method 'callToServer'");
    target.tvMenuServer = Utils.castView(view, R.id.tv_menu_server, "field 'tvMenuServer'", TextView.class);
    serverViewRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.callToServer();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_menu_audio, "field 'tvMenuAudio' and method 'setAudioState'");
    target.tvMenuAudio = Utils.castView(view, R.id.tv_menu_audio, "field 'tvMenuAudio'", TextView.class);
    audioViewRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setAudioState();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_menu_switch_whiteboard, "field 'tvMenuSwitchWhiteboard' and method 'switchWhiteboard'");
    target.tvMenuSwitchWhiteboard = Utils.castView(view, R.id.tv_menu_switch_whiteboard, "field 'tvMenuSwitchWhiteboard'", TextView.class);
    whiteboardViewRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.switchWhiteboard();
      }
    });
    // Method-only binding: no field on the target receives this view.
    view = Utils.findRequiredView(source, R.id.tv_menu_peilian, "method 'onShowAiDialog'");
    aiViewRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShowAiDialog();
      }
    });
    // Also method-only, routing taps to uploadStaff.
    view = Utils.findRequiredView(source, R.id.tv_menu_upload_staff, "method 'uploadStaff'");
    staffViewRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.uploadStaff();
      }
    });
  }

  /**
   * Clears bindings so the views stop calling back into the menu.
   */
  @Override
  @CallSuper
  public void unbind() {
    ClassTabMenu target = this.target;
    // A second call finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the rest, so the guard trips on any later call.
    this.target = null;

    // After this, ClassTabMenu's icon setters take their logging branch instead of touching views.
    target.tvMenuPen = null;
    target.tvMenuEraser = null;
    target.tvMenuBeauty = null;
    target.tvMenuLike = null;
    target.tvMenuBells = null;
    target.tvMenuLabel = null;
    target.tvMenuComment = null;
    target.tvMenuServer = null;
    target.tvMenuAudio = null;
    target.tvMenuSwitchWhiteboard = null;

    // Removing the listeners drops each anonymous listener's hold on the target.
    penViewRef.setOnClickListener(null);
    penViewRef = null;
    eraserViewRef.setOnClickListener(null);
    // The eraser is the only view with a long-click listener, so it alone needs both cleared.
    eraserViewRef.setOnLongClickListener(null);
    eraserViewRef = null;
    beautyViewRef.setOnClickListener(null);
    beautyViewRef = null;
    likeViewRef.setOnClickListener(null);
    likeViewRef = null;
    bellsViewRef.setOnClickListener(null);
    bellsViewRef = null;
    labelViewRef.setOnClickListener(null);
    labelViewRef = null;
    commentViewRef.setOnClickListener(null);
    commentViewRef = null;
    serverViewRef.setOnClickListener(null);
    serverViewRef = null;
    audioViewRef.setOnClickListener(null);
    audioViewRef = null;
    whiteboardViewRef.setOnClickListener(null);
    whiteboardViewRef = null;
    aiViewRef.setOnClickListener(null);
    aiViewRef = null;
    staffViewRef.setOnClickListener(null);
    staffViewRef = null;
  }
}
