/*
 * Connects a CameraHolder to its inflated layout. The constructor looks up each required view by
 * id, casts it and stores it in the holder's fields. It also attaches a debouncing click listener
 * to the switch button that forwards taps to onViewClick. unbind reverses this by clearing the
 * fields and the listener; a second call throws because target is already null.
 */
package com.pelnonor.core.component.avchannel.view;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelnonor.core.R;

public class CameraHolder_ViewBinding implements Unbinder {
  private CameraHolder target;

  private View switchCameraView;

  @UiThread
  public CameraHolder_ViewBinding(final CameraHolder target, View source) {
    this.target = target;

    View view;
    // The findRequiredView helpers throw if an id is missing or has the wrong type, so the layout
    // must contain all six views.
    target.exitFullScreen = Utils.findRequiredViewAsType(source, R.id.exit_fullscreen, "field 'exitFullScreen'", ImageView.class);
    target.cameraContainer = Utils.findRequiredViewAsType(source, R.id.camera, "field 'cameraContainer'", FrameLayout.class);
    target.cameraEmptyTips = Utils.findRequiredViewAsType(source, R.id.empty_camera_tips, "field 'cameraEmptyTips'", TextView.class);
    view = Utils.findRequiredView(source, R.id.switch_camera, "field 'cameraSwitch' and method 'onViewClick'");
    target.cameraSwitch = Utils.castView(view, R.id.switch_camera, "field 'cameraSwitch'", ImageView.class);
    // Kept so unbind can detach the listener.
    switchCameraView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClick(clickedView);
      }
    });
    target.ivOverlay = Utils.findRequiredViewAsType(source, R.id.iv_overlay, "field 'ivOverlay'", ImageView.class);
    target.ivUserTag = Utils.findRequiredViewAsType(source, R.id.iv_user_tag, "field 'ivUserTag'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CameraHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a repeated unbind fail at the check above.
    this.target = null;

    target.exitFullScreen = null;
    target.cameraContainer = null;
    target.cameraEmptyTips = null;
    target.cameraSwitch = null;
    target.ivOverlay = null;
    target.ivUserTag = null;

    switchCameraView.setOnClickListener(null);
    switchCameraView = null;
  }
}
