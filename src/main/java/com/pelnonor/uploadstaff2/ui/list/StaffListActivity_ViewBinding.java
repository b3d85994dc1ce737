/*
 * ButterKnife binding that fills StaffListActivity's three view fields after the parent class has
 * bound its toolbar views, and clears them again on unbind.
 */
package com.pelnonor.uploadstaff2.ui.list;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.pelnonor.uploadstaff2.R;
import com.pelnonor.uploadstaff2.ui.base.ToolbarActivity_ViewBinding;
import com.pelnonor.uploadstaff2.widget.StaffCartView;

public class StaffListActivity_ViewBinding extends ToolbarActivity_ViewBinding {
    private StaffListActivity target4;

    @UiThread
    public StaffListActivity_ViewBinding(StaffListActivity target4, View source4) {
        super(target4, source4);
        this.target4 = target4;

        // findRequiredViewAsType throws if the layout lacks the id, so a renamed view id fails at
        // bind time rather than later.
        target4.rvStaffList = Utils.findRequiredViewAsType(source4, R.id.rv_staff_list, "field 'rvStaffList'", RecyclerView.class);
        target4.staffCartView = Utils.findRequiredViewAsType(source4, R.id.view_staff_cart, "field 'staffCartView'", StaffCartView.class);
        target4.tvTitle = Utils.findRequiredViewAsType(source4, R.id.tv_toolbar_title, "field 'tvTitle'", TextView.class);
    }

    @Override
    public void unbind() {
        StaffListActivity target4 = this.target4;
        // A second unbind throws because target4 is nulled on the first one; the fields are
        // cleared before super.unbind runs.
        if (target4 == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target4 = null;

        target4.rvStaffList = null;
        target4.staffCartView = null;
        target4.tvTitle = null;

        super.unbind();
    }
}
