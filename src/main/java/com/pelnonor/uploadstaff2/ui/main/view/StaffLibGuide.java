/*
 * Shows a guide layout in a popup that drops down over its anchor and closes on the back key or an
 * outside tap. initView inflates and configures the window. It then measures the content once to
 * derive dropDownOffset, which the showAsDropDown override uses to raise the popup. The
 * setContentView override attaches the back-key handler to whatever content is set.
 */
package com.pelnonor.uploadstaff2.ui.main.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.pelnonor.uploadstaff2.R;

public class StaffLibGuide extends PopupWindow {

    private int dropDownOffset;

    public StaffLibGuide(Context context) {
        super(context);
        initView(context);
    }

    @Override
    public void setContentView(View contentView) {
        super.setContentView(contentView);
        if (contentView != null) {
            // Because initView sets the content through this override, the inflated guide gets the
            // back-key handler.
            contentView.setOnKeyListener((v, keyCode, event) -> handleKey(v, keyCode, event));
        }
    }

    private boolean handleKey(View v, int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                dismiss();
                return true;
        }
        return false;
    }

    @Override
    public void showAsDropDown(View anchor) {
        // The popup shifts 20 px right and moves up by 70% of its own height, so it overlaps the
        // anchor. For example, a guide 200 px tall is raised 140 px.
        super.showAsDropDown(anchor, 20, -dropDownOffset);
    }


    private void initView(Context context) {
        @SuppressLint("InflateParams")
        View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_staff_lib_guide, null);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setAnimationStyle(R.style.GuideWindowStyle);
        setContentView(view);
        setBackgroundDrawable(new ColorDrawable(0));
        setFocusable(true);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        setOutsideTouchable(true);

        // UNSPECIFIED specs measure the content at its natural size before the window is ever
        // shown.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        dropDownOffset = (int)(view.getMeasuredHeight() * 0.7);
    }
}
