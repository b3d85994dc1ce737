/*
 * Connects the report screen's fields and click handlers to the views in its layout, on top of the
 * toolbar bindings set up by the superclass. The constructor finds each required view by id,
 * assigns it into the activity's package-visible fields, and wraps the two click targets in
 * debouncing listeners. One listener calls cancelReportStaff and the other calls uploadOpernError.
 * unbind undoes this and can run only once.
 */
package com.pelnonor.uploadstaff2.ui.staffreport;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelnonor.uploadstaff2.R;
import com.pelnonor.uploadstaff2.ui.base.ToolbarActivity_ViewBinding;
import com.pelnonor.uploadstaff2.widget.StaffReportImageView;

public class StaffReportActivity_ViewBinding
        extends ToolbarActivity_ViewBinding
{
    private StaffReportActivity target;

    /**
     * Kept so unbind can remove the listener from the toolbar's right text view.
     */
    private View view8;

    /**
     * Kept so unbind can remove the listener from the upload error button.
     */
    private View view4;

    @UiThread
    public StaffReportActivity_ViewBinding(final StaffReportActivity target,
            View source)
    {
        super(target, source);

        this.target = target;

        View view;
        // findRequiredView throws if the id is missing. The description names both the field and
        // the method, so the error shows which binding needed the view.
        view = Utils.findRequiredView(source, R.id.tv_toolbar_right, "field 'tvCorrect' and method 'cancelReportStaff'");
        target.tvCorrect = Utils
                .castView(view, R.id.tv_toolbar_right, "field 'tvCorrect'", TextView.class);
        view8 = view;
        // A debouncing listener ignores a second tap that arrives before the first has been
        // handled, so a double tap does not call cancelReportStaff twice.
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View v)
            {
                target.cancelReportStaff();
            }
        });
        target.ivStaff = Utils.findRequiredViewAsType(source, R.id.iv_staff, "field 'ivStaff'", StaffReportImageView.class);
        target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'ivBack'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.btn_upload_error_action, "method 'uploadOpernError'");
        view4 = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View v)
            {
                target.uploadOpernError();
            }
        });
    }

    @Override
    public void unbind()
    {
        StaffReportActivity target = this.target;
        // On a second call target is already null, so it throws instead of clearing twice.
        if (target == null)
        {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.tvCorrect = null;
        target.ivStaff = null;
        target.ivBack = null;

        // The listeners are removed before the references are dropped, so the views stop holding
        // the activity through the anonymous listeners.
        view8.setOnClickListener(null);
        view8 = null;
        view4.setOnClickListener(null);
        view4 = null;

        // The superclass clears its toolbar bindings last.
        super.unbind();
    }
}
