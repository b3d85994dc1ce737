/*
 * Binds StaffEditActivity's layout: it looks up the pager, the indicator and the toolbar delete
 * text into the activity's fields, and routes clicks on the delete text and the upload action to
 * the activity's handlers. unbind reverses all of this once.
 */
package com.pelnonor.uploadstaff2.ui.main;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelnonor.uploadstaff2.R;
import com.pelnonor.uploadstaff2.ui.base.ToolbarActivity_ViewBinding;

public class StaffEditActivity_ViewBinding extends ToolbarActivity_ViewBinding {
    private StaffEditActivity target;

    private View deleteView;

    private View uploadView;

    @UiThread
    public StaffEditActivity_ViewBinding(StaffEditActivity target, View source) {
        super(target, source);
        this.target = target;
        // findRequiredViewAsType throws if the id is missing from the layout or the view has the
        // wrong type, so a layout change fails here rather than later.
        target.viewpager = Utils.findRequiredViewAsType(source, R.id.viewpager_staff_picture, "field 'viewpager'", ViewPager.class);
        target.tvIndicator = Utils.findRequiredViewAsType(source, R.id.tv_indicator, "field 'tvIndicator'", TextView.class);
        View view;
        // One lookup serves both the tvDelete field and the onDeleteStaff click handler.
        view = Utils.findRequiredView(source, R.id.tv_toolbar_right, "field 'tvDelete' and method 'onDeleteStaff'");
        target.tvDelete = Utils.castView(view, R.id.tv_toolbar_right, "field 'tvDelete'", TextView.class);
        this.deleteView = view;
        // DebouncingOnClickListener drops clicks that come in right after another one, so a double
        // tap doesn't open two dialogs.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {

                target.onDeleteStaff(view);
            }
        });
        view = Utils.findRequiredView(source, R.id.id_upload_action, "method 'onContinueUpload'");
        this.uploadView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onContinueUpload(view);
            }
        });
    }

    /**
     * Nulls every field it set and detaches both listeners. StaffEditActivity's null checks on
     * viewpager depend on this, and a second call throws IllegalStateException.
     */
    @Override
    public  void unbind() {
        StaffEditActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.viewpager = null;
            target.tvIndicator = null;
            target.tvDelete = null;
            this.deleteView.setOnClickListener(null);
            this.deleteView = null;
            this.uploadView.setOnClickListener(null);
            this.uploadView = null;
            super.unbind();
        }
    }
}
