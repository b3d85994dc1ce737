/*
 * Fragment base class that delays data loading until its view exists and it is marked visible to
 * the user. Both setUserVisibleHint and onViewCreated call dispatchLazyLoad, because the hint can
 * arrive before or after the view is built, and whichever arrives last triggers lazyLoad.
 * Subclasses supply the layout and the prepareView, initView and lazyLoad steps, and may override
 * onInvisible.
 */
package com.pelnonor.core.component.staff.staff.ui;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/**
 * @Description 增加了lazyload功能的Fragment
 */
public abstract class LazyLoadFragment extends Fragment {
    private View rootView;
    protected boolean isViewCreated = false;//用于区分生命周期
    protected boolean isDataLoaded = false;//数据是否已加载

    @Override
    @SensorsDataInstrumented
    public void setUserVisibleHint(boolean isVisibleToUser) {
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
        super.setUserVisibleHint(isVisibleToUser);
        dispatchLazyLoad();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(getLayoutId(), container, false);
        prepareView(inflater,container,savedInstanceState);
        return rootView;
    }

    @Override
    @SensorsDataInstrumented
    public void onViewCreated(View view, Bundle savedInstanceState) {
        SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
        super.onViewCreated(view, savedInstanceState);
        initView(view, savedInstanceState);
        // Set only after initView, so lazyLoad never runs before the views are bound.
        isViewCreated = true;
        dispatchLazyLoad();
    }
    //view销毁时
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Resetting both flags means a newly created view loads its data again once visible.
        isViewCreated = isDataLoaded = false;
    }
    //分发懒加载
    private void dispatchLazyLoad() {
        if (!isViewCreated){    //View没创建好时就不用走之后的流程了
            return;
        }
        if (getUserVisibleHint()) {
            lazyLoad();
            // isDataLoaded is not checked before loading, so each dispatch with a true hint and a
            // created view calls lazyLoad again.
            isDataLoaded = true;
        } else {
            if (isDataLoaded) {
                // A fragment that is hidden before its first load gets no onInvisible call.
                onInvisible();
            }
        }
    }
    protected View getRootView(){
        return rootView;
    }
    //布局资源id
    protected abstract int getLayoutId();
    //布局填充后调用
    protected abstract void prepareView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);
    //绑定UI
    protected abstract void initView(View view, Bundle savedInstanceState);
    //加载数据
    protected abstract void lazyLoad();

    //前端不可见时
    protected void onInvisible(){}

    @Override
    @SensorsDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        SensorsDataAutoTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    @SensorsDataInstrumented
    public void onResume() {
        super.onResume();
        SensorsDataAutoTrackHelper.trackFragmentResume(this);
    }
}
