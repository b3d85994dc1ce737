/*
 * Wires CameraHolder's annotated fields to views found by id in the source layout, and routes
 * switch_camera clicks through a debouncing listener to onViewClick. The switch view is kept so
 * unbind can detach its listener; unbind nulls the holder's view fields and may run only once.
 */
package com.pelnonor.pandalibrary.classroom;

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

@SuppressWarnings({"unused", "WeakerAccess"})
public class CameraHolder_ViewBinding implements Unbinder {
  private CameraHolder target;

  // Kept only so unbind can remove the click listener.
  private View switchCameraView;

  @UiThread
  public CameraHolder_ViewBinding(final CameraHolder holder, View source) {
    this.target = holder;

    View view;
    holder.exitFullScreen = Utils.findRequiredViewAsType(source, R.id.exit_fullscreen, "field 'exitFullScreen'", ImageView.class);
    holder.cameraContainer = Utils.findRequiredViewAsType(source, R.id.camera, "field 'cameraContainer'", FrameLayout.class);
    holder.cameraEmptyTips = Utils.findRequiredViewAsType(source, R.id.empty_camera_tips, "field 'cameraEmptyTips'", TextView.class);
    // Fetched untyped first, because the same view serves both the cameraSwitch field and the
    // click listener.
    view = Utils.findRequiredView(source, R.id.switch_camera, "field 'cameraSwitch' and method 'onViewClick'");
    holder.cameraSwitch = Utils.castView(view, R.id.switch_camera, "field 'cameraSwitch'", ImageView.class);
    this.switchCameraView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        holder.onViewClick(clickedView);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CameraHolder holder = this.target;
    // A second unbind finds target already null and throws.
    if (holder == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    holder.exitFullScreen = null;
    holder.cameraContainer = null;
    holder.cameraEmptyTips = null;
    holder.cameraSwitch = null;

    this.switchCameraView.setOnClickListener(null);
    this.switchCameraView = null;
  }
}
