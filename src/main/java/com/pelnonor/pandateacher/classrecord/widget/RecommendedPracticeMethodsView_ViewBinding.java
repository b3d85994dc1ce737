/*
 * Binds the RecyclerView with id rv_problem_in_class from a source view into a
 * RecommendedPracticeMethodsView field and clears it again on unbind. Unbind may run only once: a
 * second call finds the target already null and throws.
 */
package com.pelnonor.pandateacher.classrecord.widget;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelnonor.pandateacher.R;

public class RecommendedPracticeMethodsView_ViewBinding implements Unbinder {
    private RecommendedPracticeMethodsView target;

    @UiThread
    public RecommendedPracticeMethodsView_ViewBinding(RecommendedPracticeMethodsView target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is absent or the view is not a RecyclerView, so
        // a layout mismatch fails at bind time rather than later.
        target.rvProblemInClass = Utils.findRequiredViewAsType(source, R.id.rv_problem_in_class, "field 'rvProblemInClass'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        RecommendedPracticeMethodsView target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rvProblemInClass = null;
    }
}
