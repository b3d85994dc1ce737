package com.pelnonor.pandateacher.mine.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.luck.picture.lib.entity.LocalMedia;
import com.pelnonor.core.mvp.BasePresenter;
import com.pelnonor.core.util.ToastUtils;
import com.pelnonor.pandalibrary.base.BaseActivity;
import com.pelnonor.pandateacher.R;
import com.pelnonor.pandateacher.index.model.TeacherFullModel;
import com.pelnonor.pandateacher.mine.contract.TeacherInfoContract;
import com.pelnonor.pandateacher.mine.model.AreaModel;
import com.pelnonor.pandateacher.mine.presenter.TeacherBasicPresenter2;

import java.util.List;

/**
 * 编辑资料 in two steps: TeacherBasicFragment, then TeacherAdditionFragment. Both write into the
 * teacher loaded here; the last step uploads the pictures and submits, and a successful submit
 * closes the screen with RESULT_OK.
 */
public class TeacherEditingActivity extends BaseActivity implements TeacherInfoContract.TeacherInfoView {

    public static final int REQUEST_EDIT = 200;

    private TeacherBasicPresenter2 presenter = TeacherBasicPresenter2.getInstance();
    private TeacherFullModel.Teacher editingTeacher;
    private TeacherBasicFragment basicFragment;
    private TeacherAdditionFragment additionFragment;
    private TextView tvEmpty;

    /**
     * From an activity the screen is opened for a result, so the caller can reload after a submit.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, TeacherEditingActivity.class);
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, REQUEST_EDIT);
        } else {
            context.startActivity(intent);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_teacher_editing;
    }

    @Override
    protected BasePresenter createPresenter() {
        return presenter;
    }

    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.tv_navigation_text)).setText(R.string.teacher_edit_title);
        tvEmpty = findViewById(R.id.tv_teacher_editing_empty);
        presenter.loadTeacherInfo();
    }

    public TeacherFullModel.Teacher getEditingTeacher() {
        return editingTeacher;
    }

    public TeacherFullModel.Teacher getEditingInfo() {
        return editingTeacher;
    }

    /**
     * true shows the second step, false the first; the shown step receives the presenter's
     * callbacks.
     */
    public void showNextStep(boolean next) {
        getSupportFragmentManager().beginTransaction()
                .hide(next ? basicFragment : additionFragment)
                .show(next ? additionFragment : basicFragment)
                .commit();
        if (!next) {
            presenter.attachView(basicFragment);
        }
    }

    /**
     * Uploads the pictures, then submits the edited teacher; the outcome comes back here.
     */
    public void nextStep(List<LocalMedia> selectedMedia) {
        presenter.attachView(this);
        presenter.uploadTeacherMedia(this, editingTeacher, selectedMedia);
    }

    @Override
    public void onBackPressed() {
        if (additionFragment != null && additionFragment.isVisible()) {
            showNextStep(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void showTeacherInfo(TeacherFullModel teacherFullModel) {
        editingTeacher = teacherFullModel.getData();
        if (editingTeacher == null) {
            showEmpty();
            return;
        }
        basicFragment = TeacherBasicFragment.newInstance(editingTeacher);
        additionFragment = TeacherAdditionFragment.newInstance(editingTeacher);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fl_teacher_editing, basicFragment)
                .add(R.id.fl_teacher_editing, additionFragment)
                .hide(additionFragment)
                .commit();
    }

    @Override
    public void showArea(AreaModel areaModel) {
    }

    @Override
    public void showError(String message) {
        ToastUtils.showError(message);
    }

    /**
     * Called after a successful submit.
     */
    @Override
    public void showRetry() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void showEmpty() {
        tvEmpty.setVisibility(View.VISIBLE);
    }

    @Override
    public void showLoading() {
        showProgress();
    }

    @Override
    public void hideLoading() {
        dismissProgress();
    }

    @Override
    public void showUploadSuccess(String path) {
    }

    @Override
    public void showUploadError(String errorDesc) {
        ToastUtils.showError(errorDesc);
    }
}
