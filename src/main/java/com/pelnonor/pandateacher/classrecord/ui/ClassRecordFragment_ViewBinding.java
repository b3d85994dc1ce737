/*
 * Sets the fragment's three view fields from the inflated layout by id and clears them again on
 * unbind. findRequiredViewAsType throws if a view is missing or has the wrong type, so a layout
 * without one of these ids fails while binding rather than later. unbind may run only once.
 */
package com.pelnonor.pandateacher.classrecord.ui;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelnonor.pandalibrary.base.widget.PandaDataListSwipeRefreshLayout;
import com.pelnonor.pandalibrary2.ui.widget.PrimaryRelativeLayout;
import com.pelnonor.pandateacher.R;

public class ClassRecordFragment_ViewBinding implements Unbinder {

    private ClassRecordFragment target;

    @UiThread
    public ClassRecordFragment_ViewBinding(ClassRecordFragment target, View source) {
        this.target = target;
        target.rlvClassList = Utils.findRequiredViewAsType(source, R.id.rlv_class_list, "field 'rlvClassList'", RecyclerView.class);
        target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRereshLayout, "field 'swipeRefreshLayout'", PandaDataListSwipeRefreshLayout.class);
        target.primaryRelativeLayout = Utils.findRequiredViewAsType(source, R.id.id_primary_relative_layout, "field 'primaryRelativeLayout'", PrimaryRelativeLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ClassRecordFragment target = this.target;
        // The target is cleared before the fields, so a second unbind throws instead of running
        // twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rlvClassList = null;
        target.swipeRefreshLayout = null;
        target.primaryRelativeLayout = null;
    }
}
