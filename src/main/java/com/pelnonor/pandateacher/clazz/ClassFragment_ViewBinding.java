package com.pelnonor.pandateacher.clazz;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.pelnonor.pandateacher.R;
import com.pelnonor.pandateacher.widget.EntranceView;

public class ClassFragment_ViewBinding implements Unbinder {
    private ClassFragment fragment;

    private View entranceClickView;

    @UiThread
    public ClassFragment_ViewBinding(final ClassFragment target, View source) {
        fragment = target;

        target.mClassFragmentTab = Utils.findRequiredViewAsType(source, R.id.mClassFragmentTab, "field 'mClassFragmentTab'", TabLayout.class);
        target.mClassViewPager = Utils.findRequiredViewAsType(source, R.id.mClassViewPager, "field 'mClassViewPager'", ViewPager.class);
        View view;
        view = Utils.findRequiredView(source, R.id.entranceView, "field 'entranceView' and method 'goToMsgCenter'");
        target.entranceView = Utils.castView(view, R.id.entranceView, "field 'entranceView'", EntranceView.class);
        entranceClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View source) {
                target.goToMsgCenter();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        ClassFragment target = fragment;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        fragment = null;

        target.mClassFragmentTab = null;
        target.mClassViewPager = null;
        target.entranceView = null;

        entranceClickView.setOnClickListener(null);
        entranceClickView = null;

    }
}
