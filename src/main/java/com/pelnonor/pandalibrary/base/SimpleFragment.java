/*
 * Fragment base without MVP. onCreateView inflates the subclass layout once into rootView, binds
 * ButterKnife and creates a ViewModelProvider scoped to the fragment, and onDestroyView unbinds.
 * Activity starts play the shared enter and exit animations. Visibility and resume callbacks are
 * passed to the Sensors Data auto-track helper after super runs.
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
import com.pelnonor.pandalibrary.R;

public abstract class SimpleFragment extends Fragment {

    /**
     * Kept when the view is destroyed, so the same view tree is returned again the next time the
     * fragment's view is created.
     */
    protected View rootView;

    private Unbinder unbinder;

    protected ViewModelProvider viewModelProvider;

    protected abstract int getLayoutId();


    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Needs an attached fragment, since getActivity() is used without a null check.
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
                // An inflation exception is only logged; rootView stays null and inflation is
                // tried again on the next onCreateView.
                rootView = inflater.inflate(getLayoutId(), container, false);
            } catch (Exception e) {
                com.orhanobut.logger.Logger.t("BaseFragment").e("onCreateView Exception->%s", e.getMessage());
            }
        }
        // Rebound on each view creation, because onDestroyView unbinds while rootView is kept.
        unbinder = ButterKnife.bind(this, rootView);
        if (viewModelProvider == null) {
            // Created once and scoped to this fragment's own ViewModelStore.
            viewModelProvider = new ViewModelProvider(this);
        }
        // Unlike BaseFragment, no initView hook or presenter is run here.
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinds each time the view is destroyed; rootView itself is not cleared.
        this.unbinder.unbind();
    }

    @Override
    public void onDetach() {
        super.onDetach();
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
        SensorsDataAutoTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    /**
     * 为 Fragment 进行自动埋点
     */
    @Override
    @SensorsDataInstrumented
    public void onResume() {
        super.onResume();
        // Reports the resume to the tracker after the Fragment's own onResume completes.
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
