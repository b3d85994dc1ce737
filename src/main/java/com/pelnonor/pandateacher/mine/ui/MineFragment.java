package com.pelnonor.pandateacher.mine.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnonor.core.glide.ImageLoader;
import com.pelnonor.core.mvp.BasePresenter;
import com.pelnonor.core.util.ToastUtils;
import com.pelnonor.pandalibrary.base.BaseFragment;
import com.pelnonor.pandateacher.R;
import com.pelnonor.pandateacher.index.model.TeacherFullModel;
import com.pelnonor.pandateacher.mine.contract.MineInfoContract;
import com.pelnonor.pandateacher.mine.model.ScheduleNumModel;
import com.pelnonor.pandateacher.mine.presenter.MinePresenter;

/**
 * 我的: the teacher's avatar, name and lesson counts, with entries to the profile page and the
 * settings.
 */
public class MineFragment extends BaseFragment implements MineInfoContract.MineInfoView, View.OnClickListener {

    private ImageView ivAvatar;
    private TextView tvName;
    private TextView tvMobile;
    private TextView tvScheduleNum;
    /**
     * Set by showTeacherInfo; the profile page opens only once it is known.
     */
    private String teacherId;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mine;
    }

    @Override
    public BasePresenter createPresenter() {
        return MinePresenter.getInstance();
    }

    @Override
    protected void initView() {
        ivAvatar = rootView.findViewById(R.id.iv_mine_avatar);
        tvName = rootView.findViewById(R.id.tv_mine_name);
        tvMobile = rootView.findViewById(R.id.tv_mine_mobile);
        tvScheduleNum = rootView.findViewById(R.id.tv_mine_schedule_num);
        rootView.findViewById(R.id.ll_mine_detail).setOnClickListener(this);
        rootView.findViewById(R.id.ll_mine_setting).setOnClickListener(this);
        MinePresenter.getInstance().fetchTeacherInfo(false);
        MinePresenter.getInstance().fetchScheduleNum();
    }

    /**
     * Back from the profile or settings screens the info is loaded again.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (teacherId != null) {
            MinePresenter.getInstance().fetchTeacherInfo(true);
        }
    }

    @Override
    public void showTeacherInfo(boolean isRefresh, TeacherFullModel teacherFullModel) {
        TeacherFullModel.Teacher teacher = teacherFullModel.getData();
        if (teacher == null || getActivity() == null) {
            return;
        }
        teacherId = teacher.getTeacherId();
        tvName.setText(teacher.getName());
        tvMobile.setText(teacher.getMobile());
        if (!TextUtils.isEmpty(teacher.getThumb())) {
            ImageLoader.with(this)
                    .load(teacher.getThumb())
                    .placeholder(R.drawable.user_image_logo)
                    .error(R.drawable.user_image_logo)
                    .into(ivAvatar);
        }
    }

    @Override
    public void showScheduleNum(ScheduleNumModel scheduleNumModel) {
        tvScheduleNum.setText(getString(R.string.mine_schedule_num, scheduleNumModel.getSNum(),
                scheduleNumModel.getMNum(), scheduleNumModel.getBNum()));
    }

    @Override
    public void showError(String error) {
        ToastUtils.showError(error);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ll_mine_detail) {
            if (!TextUtils.isEmpty(teacherId)) {
                TeacherDetailActivity.start(getContext(), teacherId);
            }
        } else if (view.getId() == R.id.ll_mine_setting) {
            startActivity(new Intent(getContext(), SystemSettingsActivity.class));
        }
    }
}
