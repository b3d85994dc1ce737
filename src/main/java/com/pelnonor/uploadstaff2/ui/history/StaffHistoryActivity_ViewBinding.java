/*
 * Wires StaffHistoryActivity's annotated list field and upload click handler to views in the
 * inflated layout, and undoes that wiring on unbind.
 */
package com.pelnonor.uploadstaff2.ui.history;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelnonor.uploadstaff2.R;
import com.pelnonor.uploadstaff2.ui.base.ToolbarActivity_ViewBinding;

public class StaffHistoryActivity_ViewBinding extends ToolbarActivity_ViewBinding {
  private StaffHistoryActivity target;

  private View uploadButton;

  @UiThread
  public StaffHistoryActivity_ViewBinding(final StaffHistoryActivity target, View source) {
    super(target, source);

    this.target = target;

    target.mListView = Utils.findRequiredViewAsType(source, R.id.rv_staff_history, "field 'mListView'", RecyclerView.class);
    View view;
    // findRequiredView fails if the upload button is absent from the layout; the debouncing
    // listener drops rapid repeat taps before calling uploadSelectorSchedule.
    view = Utils.findRequiredView(source, R.id.btn_upload_action, "method 'uploadSelectorSchedule'");
    uploadButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.uploadSelectorSchedule(v);
      }
    });
  }

  @Override
  public void unbind() {
    StaffHistoryActivity target = this.target;
    // A second unbind throws, because target is cleared on the first call. The field and the click
    // listener are then released before the parent class releases its own bindings.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;

    uploadButton.setOnClickListener(null);
    uploadButton = null;

    super.unbind();
  }
}
