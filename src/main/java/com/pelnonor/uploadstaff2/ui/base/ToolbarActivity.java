/*
 * Base screen for toolbar activities that puts the title, a loading/empty/error/content state
 * layout and feedback toasts behind one set of helpers. onCreate runs initViews, sets the title
 * from getTitleRes, runs initData, hooks the state layout's retry to reloadData and registers with
 * EventBus; onDestroy unregisters it. Subclasses supply the title, the staff id and the reload
 * step. An upload success posts an event that every registered screen of this type, the sender
 * included, answers by setting result 13, clearing the staff cart and finishing.
 */
package com.pelnonor.uploadstaff2.ui.base;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.OnClick;

import com.pelnonor.core.util.ToastUtils;
import com.pelnonor.pandalibrary.base.BaseActivity;
import com.pelnonor.pandalibrary2.ui.widget.PrimaryRelativeLayout;
import com.pelnonor.uploadstaff2.R;
import com.pelnonor.uploadstaff2.event.StaffEvents;
import com.pelnonor.uploadstaff2.presenter.view.BaseView;
import com.pelnonor.uploadstaff2.ui.main.StaffEditActivity;
import com.pelnonor.uploadstaff2.widget.StaffCartView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class ToolbarActivity extends BaseActivity implements BaseView {
    /**
     * The three views are nullable because the binding looks them up as optional. A layout without
     * one leaves it null, so each use below checks first.
     */
    @BindView(R.id.toolbar)
    @Nullable
    Toolbar toolbar;

    @BindView(R.id.tv_toolbar_title)
    @Nullable
    TextView titleView;

    @BindView(R.id.id_primary_relative_layout)
    @Nullable
    PrimaryRelativeLayout pRelativeLayout;

    @StringRes
    protected abstract int getTitleRes();

    /**
     * Only read by showSuccess, which passes it to StaffEditActivity.start.
     */
    protected abstract int getStaffId();

    /**
     * Called when the user taps retry on the error state, after the layout has switched to
     * loading.
     */
    protected abstract void reloadData();

    /**
     * Screens of this family set themselves up in initViews and initData, which onCreate calls.
     */
    @Override
    protected void initView() {
    }

    protected void initViews() {
    }

    /**
     * Runs after the title is set, so a screen may replace the title here.
     */
    protected void initData() {
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        if (titleView != null) {
            titleView.setText(getTitleRes());
        }
        initData();
        if (pRelativeLayout != null) {
            pRelativeLayout.setErrorRetryListener(() -> retryLoad());
        }
        // Registration works because onUploadEvent carries @Subscribe. It is paired with
        // unregister in onDestroy so a destroyed screen stops receiving events.
        EventBus.getDefault().register(this);
    }


    /**
     * Only reached through the listener set in onCreate, and that listener exists only when
     * pRelativeLayout is non-null, so no null check is needed here.
     */
    private void retryLoad() {
        pRelativeLayout.showLoading();
        reloadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void showError(String message) {
        ToastUtils.showErrorWithImg(message);
    }

    @Override
    public void showErrorResId(int resId) {
        ToastUtils.showErrorWithImg(getString(resId));
    }

    @Override
    public void showLoading() {
        showLoadingDialog();
    }

    @Override
    public void hideLoading() {
        dismissLoadingDialog();
    }

    @Override
    public void showSuccess() {
        ToastUtils.showSuccessWithImg(getResources().getString(R.string.staff_upload_success));
        // This screen is registered too, so it receives the event and finishes itself as well.
        EventBus.getDefault().post(new StaffEvents.UploadSuccessEvent());
        StaffEditActivity.start(this, getStaffId());
    }

    protected void showLoadingState() {
        if (pRelativeLayout != null) {
            pRelativeLayout.showLoading();
        }
    }

    protected void showEmptyState() {
        if (pRelativeLayout != null) {
            pRelativeLayout.showEmpty();
        }
    }

    protected void showEmptyWithText(int title, int body) {
        if (pRelativeLayout != null) {
            pRelativeLayout.showEmpty(title, body);
        }
    }

    protected void showContentState() {
        if (pRelativeLayout != null) {
            pRelativeLayout.showContent();
        }
    }

    protected void showErrorState() {
        if (pRelativeLayout != null) {
            pRelativeLayout.showError();
        }
    }

    protected void showErrorText(String errorText) {
        if (pRelativeLayout != null) {
            pRelativeLayout.showError(errorText);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUploadEvent(StaffEvents.UploadSuccessEvent event) {
        // Result code 13 is returned to the caller, and the staff cart is emptied.
        setResult(13);
        StaffCartView.clearCargo();
        finish();
    }

    /**
     * The generated binding attaches this handler to the iv_back view.
     */
    @OnClick
    void back() {
        finish();
    }
}
