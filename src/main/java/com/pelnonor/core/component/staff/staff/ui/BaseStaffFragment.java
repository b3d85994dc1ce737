/*
 * Base fragment that ties data loading to page visibility. onCreateView inflates getLayoutId and
 * then calls createViews, and onViewCreated calls initView and then always loads data once. After
 * that, each setUserVisibleHint call loads the data again when the page is visible, or calls
 * onInvisible if the page is hidden after a load. onDestroyView resets both flags, so a recreated
 * view starts the cycle over.
 */
package com.pelnonor.core.component.staff.staff.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * @func:可见时加载数据的碎片基类
 */
public abstract class BaseStaffFragment extends Fragment {

    private View rootView;
    protected boolean viewCreated = false;
    protected boolean dataLoaded = false;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Hints that arrive before the view exists are ignored inside updateVisibility.
        updateVisibility();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        createViews(inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view, savedInstanceState);
        viewCreated = true;
        // The forced load runs whether or not the page is visible, so off-screen pages built by
        // the pager also load as soon as their view exists.
        updateVisibility(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewCreated = false;
        dataLoaded = false;
    }

    /**
     * A true force skips the visibility check. loadData runs on every visible hint, not just the
     * first, so subclasses must allow repeated loads; onInvisible only fires after at least one
     * load.
     */
    private void updateVisibility(boolean... force) {
        if (!viewCreated) return;
        if (getUserVisibleHint() || (force.length > 0 && force[0])) {
            loadData();
            dataLoaded = true;
        } else if (dataLoaded) {
            onInvisible();
        }
    }

    protected View getRootView() {
        return rootView;
    }

    protected abstract int getLayoutId();

    protected abstract void createViews(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState);

    protected abstract void initView(View view, @Nullable Bundle savedInstanceState);

    protected abstract void loadData();

    /**
     * No-op by default; override it to release or pause work when the page is hidden.
     */
    protected void onInvisible() {

    }
}
