/*
 * Binds StaffLibActivity's layout: it looks up the search text, the book list and the toolbar
 * upload text into the activity's fields, and routes clicks on the search text and the upload text
 * to the activity's handlers. unbind undoes all of this once.
 */
package com.pelnonor.uploadstaff2.ui.main;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelnonor.uploadstaff2.R;
import com.pelnonor.uploadstaff2.ui.base.ToolbarActivity_ViewBinding;

public class StaffLibActivity_ViewBinding extends ToolbarActivity_ViewBinding {
    private StaffLibActivity target;

    private View searchClickView;

    private View uploadClickView;

    @UiThread
    public StaffLibActivity_ViewBinding(StaffLibActivity target, View source) {
        super(target, source);
        this.target = target;
        // One required lookup serves both the searchView field and the onSearchClicked handler. A
        // missing id or wrong type throws at bind time.
        View view = Utils.findRequiredView(source, R.id.tv_search, "field 'searchView' and method 'onSearchClicked'");
        target.searchView = Utils.castView(view, R.id.tv_search, "field 'searchView'", TextView.class);
        this.searchClickView = view;
        // The debouncing listener drops a click that follows another too quickly, so a double tap
        // doesn't open two search screens.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onSearchClicked();
            }
        });
        target.rvStaffList = Utils.findRequiredViewAsType(source, R.id.rv_staff_list, "field 'rvStaffList'", RecyclerView.class);
        // The toolbar's right text is the upload trigger here, the same id that StaffEditActivity
        // uses for delete.
        view = Utils.findRequiredView(source, R.id.tv_toolbar_right, "field 'tvUpload' and method 'onLocalUploadClicked'");
        target.tvUpload = Utils.castView(view, R.id.tv_toolbar_right, "field 'tvUpload'", TextView.class);
        this.uploadClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onLocalUploadClicked();
            }
        });
    }

    /**
     * Clears the fields and both listeners. A second call finds target null and throws
     * IllegalStateException.
     */
    @Override
    public void unbind() {
        StaffLibActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.searchView = null;
            target.rvStaffList = null;
            target.tvUpload = null;
            this.searchClickView.setOnClickListener(null);
            this.searchClickView = null;
            this.uploadClickView.setOnClickListener(null);
            this.uploadClickView = null;
            super.unbind();
        }
    }
}
