/*
 * Connects DoodleFragment's three view fields to views looked up by id in the inflated layout, and
 * clears them again on unbind. Each lookup throws if the id is missing or the view has a different
 * type.
 */
package com.pelnonor.pandalibrary.common;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelnonor.pandalibrary.R;
import com.pelnonor.pandalibrary.classroom.doodle.DoodleView;
import com.pelnonor.pandalibrary.zoomlibrary.ZoomLayout;

public class DoodleFragment_ViewBinding implements Unbinder {
    private DoodleFragment target;

    @UiThread
    public DoodleFragment_ViewBinding(DoodleFragment target, View source) {
        this.target = target;

        target.photoView = Utils.findRequiredViewAsType(source, R.id.photoView, "field 'photoView'", ImageView.class);
        target.zoomLayout = Utils.findRequiredViewAsType(source, R.id.zoom_layout, "field 'zoomLayout'", ZoomLayout.class);
        target.doodleView = Utils.findRequiredViewAsType(source, R.id.doodleView, "field 'doodleView'", DoodleView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        DoodleFragment target = this.target;
        // A second unbind throws. Clearing target first makes the binding unusable after this
        // call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.photoView = null;
        target.zoomLayout = null;
        target.doodleView = null;
    }
}
