/*
 * Binds the cart view's RecyclerView field and sends upload-button taps to onStaffUploadBtnClicked
 * through a debouncing listener. unbind clears the field and removes the listener, and throws if
 * called a second time.
 */
package com.pelnonor.uploadstaff2.widget;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelnonor.uploadstaff2.R;

public class StaffCartView_ViewBinding implements Unbinder
{
    private StaffCartView target;

    /**
     * Held only so unbind can detach the click listener.
     */
    private View view8;

    @UiThread
    public StaffCartView_ViewBinding(final StaffCartView target, View source)
    {
        this.target = target;

        View view;
        // Throws if the layout has no view with this id, or if that view is not a RecyclerView.
        target.rvStaffCart = Utils.findRequiredViewAsType(source, R.id.rv_staff_gallery, "field 'rvStaffCart'", RecyclerView.class);
        view = Utils.findRequiredView(source, R.id.btn_staff_upload, "method 'onStaffUploadBtnClicked'");
        view8 = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View v)
            {
                target.onStaffUploadBtnClicked();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind()
    {
        StaffCartView target = this.target;
        if (target == null)
        {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.rvStaffCart = null;

        view8.setOnClickListener(null);
        view8 = null;
    }
}
