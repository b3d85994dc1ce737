/*
 * Binds the dialog's four views and its close icon from a source view, and undoes that binding.
 * onCreate supplies the inflated content view as the source, while the one-argument constructor
 * searches the window's decor view instead. unbind nulls the fields and detaches the click
 * listener, and it throws if it is called a second time.
 */
package com.pelnonor.pandalibrary.common.widget;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelnonor.pandalibrary.R;

public class CommentDialog_ViewBinding implements Unbinder {
    private CommentDialog target;

    /**
     * Kept so unbind can detach the click listener set on the close icon.
     */
    private View view7f0b0133;

    @UiThread
    public CommentDialog_ViewBinding(CommentDialog target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public CommentDialog_ViewBinding(final CommentDialog target, View source) {
        this.target = target;

        View view;
        // Each lookup throws an exception naming the field when the id is absent from source or
        // the view has a different type.
        target.rbParent = Utils.findRequiredViewAsType(source, R.id.rb_parent, "field 'rbParent'", RadioButton.class);
        target.rbAdmin = Utils.findRequiredViewAsType(source, R.id.rb_admin, "field 'rbAdmin'", RadioButton.class);
        target.rgComment = Utils.findRequiredViewAsType(source, R.id.rg_comment, "field 'rgComment'", RadioGroup.class);
        target.tvComment = Utils.findRequiredViewAsType(source, R.id.tv_comment, "field 'tvComment'", TextView.class);
        view = Utils.findRequiredView(source, R.id.iv_close, "method 'closeDialog'");
        view7f0b0133 = view;
        // The debouncing listener drops rapid repeat taps, so a quick double tap calls closeDialog
        // once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.closeDialog();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        CommentDialog target = this.target;
        // A cleared target means unbind already ran, so a second call fails here instead of
        // touching the nulled fields.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rbParent = null;
        target.rbAdmin = null;
        target.rgComment = null;
        target.tvComment = null;

        view7f0b0133.setOnClickListener(null);
        view7f0b0133 = null;
    }
}
