/*
 * Base MVP fragment. onCreateView inflates the subclass layout once and keeps it in rootView,
 * binds ButterKnife, creates a ViewModelProvider, attaches a new presenter and calls initView.
 * onDestroyView unbinds, and onDetach detaches the presenter. Activity starts from the fragment
 * play the shared enter and exit animations. Loading-dialog calls go to a hosting BaseActivity,
 * and visibility callbacks are passed to the Sensors Data auto-track helper.
 */
package com.pelnonor.pandalibrary.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.pelnonor.core.mvp.BasePresenter;
import com.pelnonor.core.mvp.BaseView;
import com.pelnonor.pandalibrary.R;

/**
 * 带MVP的基础Fragment
 */
public abstract class BaseFragment extends Fragment implements BaseView {

    /**
     * Kept when the view is destroyed, so a fragment coming back from the back stack reuses the
     * same view tree instead of inflating it again.
     */
    protected View rootView;

    private Unbinder unbinder;

    /**
     * Presenter from the latest onCreateView; each view creation attaches a new one, and only this
     * last one is detached in onDetach.
     */
    private BasePresenter attachedPresenter;

    // Storage Permissions variables
    protected static String[] permissions = new String[]{
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};
    protected static int flag = 1;

    protected ViewModelProvider viewModelProvider;

    public abstract BasePresenter createPresenter();

    protected abstract int getLayoutId();

    protected abstract void initView();

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // getActivity() is used without a null check, so these starts need the fragment to be
        // attached.
        getActivity().overridePendingTransition(R.anim.common_all_activity_anim_enter, R.anim.common_all_activity_anim_exit);
    }

    @Override
    public void startActivity(Intent intent, @Nullable Bundle options) {
        super.startActivity(intent, options);
        getActivity().overridePendingTransition(R.anim.common_all_activity_anim_enter, R.anim.common_all_activity_anim_exit);

    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        getActivity().overridePendingTransition(R.anim.common_all_activity_anim_enter, R.anim.common_all_activity_anim_exit);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView 只创建一次
        if (rootView == null) {
            try {
                // If inflation throws, the error is logged and rootView stays null, so the next
                // onCreateView inflates again.
                rootView = inflater.inflate(getLayoutId(), container, false);
            } catch (Exception e) {
                com.orhanobut.logger.Logger.t("BaseFragment").e("onCreateView Exception->%s", e.getMessage());
            }
        }
        unbinder = ButterKnife.bind(this, rootView);
        if (viewModelProvider == null) {
            // Scoped to this fragment, not the activity, so ViewModels from it are not shared with
            // sibling fragments.
            viewModelProvider = new ViewModelProvider(this);
        }
        BasePresenter presenter = createPresenter();
        if (presenter != null) presenter.attachView(this);
        attachedPresenter = presenter;
        // initView runs with views bound and the presenter attached, before the view is returned.
        initView();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The ButterKnife bindings go with the view, even though rootView itself is kept for
        // reuse.
        this.unbinder.unbind();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        BasePresenter presenter = attachedPresenter;
        if (presenter != null) presenter.detachView();
    }

    protected void showLoadingDialog() {
        // Does nothing when the fragment is detached, the activity is finishing, or the host is
        // not a BaseActivity.
        if (getActivity() == null || getActivity().isFinishing() || isDetached()) {
            return;
        }
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showLoadingDialog();
        }
    }

    /**
     * 关闭加载框
     */
    protected void dismissLoadingDialog() {
        if (getActivity() == null || getActivity().isFinishing() || isDetached()) {
            return;
        }
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).dismissLoadingDialog();
        }
    }

    /**
     * Fragment是否进行显示
     *
     * @param hidden
     */
    @Override
    @SensorsDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each tracked override calls super first and then reports the same event to the tracker.
        SensorsDataAutoTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    /**
     * 为 Fragment 进行自动埋点
     */
    @Override
    @SensorsDataInstrumented
    public void onResume() {
        super.onResume();
        SensorsDataAutoTrackHelper.trackFragmentResume(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    /**
     * Fragment 可见时进行自动埋点
     *
     * @param isVisibleToUser
     */
    @Override
    @SensorsDataInstrumented
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }
}
