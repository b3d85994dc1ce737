/*
 * Fills TeaClassRemindView's RecyclerView field by id from a source view and clears it again on
 * unbind.
 */
package com.pelnonor.pandalibrary2.ui.widget.remindview;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelnonor.pandalibrary.R;

public class TeaClassRemindView_ViewBinding implements Unbinder {
    private TeaClassRemindView target;

    @UiThread
    public TeaClassRemindView_ViewBinding(TeaClassRemindView target) {
        // The view is its own source because the layout is inflated into it.
        this(target, target);
    }

    @UiThread
    public TeaClassRemindView_ViewBinding(TeaClassRemindView target, View source) {
        this.target = target;

        // Fails with an error naming the field if rv_remind_view is missing or is not a
        // RecyclerView.
        target.rvRemindView = Utils.findRequiredViewAsType(source, R.id.rv_remind_view, "field 'rvRemindView'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        TeaClassRemindView target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing target first makes a second unbind throw the state error instead of running
        // twice.
        this.target = null;

        target.rvRemindView = null;
    }
}
