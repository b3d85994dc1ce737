/*
 * Binds TimerLayout's two view fields by id and clears them on unbind; the one-argument
 * constructor searches the layout itself. findRequiredViewAsType throws if a view is missing or
 * has the wrong type, and names the field.
 */
package com.pelnonor.pandalibrary2.ui.widget;

import android.view.View;
import android.widget.Chronometer;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelnonor.pandalibrary.R;

public class TimerLayout_ViewBinding implements Unbinder {
    private TimerLayout target;

    @UiThread
    public TimerLayout_ViewBinding(TimerLayout target) {
        this(target, target);
    }

    @UiThread
    public TimerLayout_ViewBinding(TimerLayout target, View source) {
        this.target = target;

        target.classTimer = Utils.findRequiredViewAsType(source, R.id.tv_having_class, "field \'classTimer\'", Chronometer.class);
        target.classTitle = Utils.findRequiredViewAsType(source, R.id.tv_having_class_title, "field \'classTitle\'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        TimerLayout target = this.target;
        // The first unbind nulls target, so a second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.classTimer = null;
        target.classTitle = null;
    }
}
