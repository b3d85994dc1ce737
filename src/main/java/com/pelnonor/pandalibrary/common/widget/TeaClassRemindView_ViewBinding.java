/*
 * Looks up the reminder's text view and clears it again on unbind. The one-argument form uses the
 * view itself as the source because the layout is inflated into it.
 */
package com.pelnonor.pandalibrary.common.widget;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelnonor.pandalibrary.R;

public class TeaClassRemindView_ViewBinding implements Unbinder {
    private TeaClassRemindView target;

    @UiThread
    public TeaClassRemindView_ViewBinding(TeaClassRemindView target) {
        this(target, target);
    }

    @UiThread
    public TeaClassRemindView_ViewBinding(TeaClassRemindView target, View source) {
        this.target = target;

        // Throws when tv_toast is missing or is not a TextView.
        target.tvToast = Utils.findRequiredViewAsType(source, R.id.tv_toast, "field 'tvToast'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        TeaClassRemindView target = this.target;
        // A second unbind throws, because the first one cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvToast = null;
    }
}
