/*
 * Binds StaffFragment's zoomLayout and doodleView fields from the inflated root view and sets them
 * to null on unbind. ButterKnife.bind in StaffFragment's createViews creates this object, and
 * onDestroyView calls unbind on it.
 */
package com.pelnonor.core.component.staff.staff.ui;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelnonor.core.R;
import com.pelnonor.core.component.staff.doodle.doodleview.DoodleView;
import com.pelnonor.core.component.staff.staff.widget.zoomview.ZoomLayout;

public class StaffFragment_ViewBinding implements Unbinder {
    private StaffFragment target;

    @UiThread
    public StaffFragment_ViewBinding(StaffFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the layout lacks either id or the view has another
        // type, so the layout must contain both.
        target.zoomLayout = Utils.findRequiredViewAsType(source, R.id.zoom_layout, "field 'zoomLayout'", ZoomLayout.class);
        target.doodleView = Utils.findRequiredViewAsType(source, R.id.doodleView, "field 'doodleView'", DoodleView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        StaffFragment target = this.target;
        // A second unbind throws, so each binding must be unbound exactly once; StaffFragment does
        // this once in each onDestroyView.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.zoomLayout = null;
        target.doodleView = null;
    }
}
