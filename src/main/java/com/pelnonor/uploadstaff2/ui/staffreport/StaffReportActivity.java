/*
 * Shows a staff image whose URL arrives in the launching intent, lets the user draw over it, and
 * uploads a snapshot of that view with the tune id through ReportPresenter. start writes the URL
 * and id as extras, and initData reads them back and loads the image. uploadOpernError captures
 * ivStaff and hands it to the presenter. showUploadSuccess, the view callback for a finished
 * upload, shows a toast and closes the screen. The back icon is hidden and the toolbar's right
 * text is relabelled as cancel, so the user leaves through cancelReportStaff or after a successful
 * upload.
 */
package com.pelnonor.uploadstaff2.ui.staffreport;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.orhanobut.logger.Logger;
import com.pelnonor.core.glide.ImageLoader;
import com.pelnonor.core.mvp.BasePresenter;
import com.pelnonor.core.util.ToastUtils;
import com.pelnonor.uploadstaff2.R;
import com.pelnonor.uploadstaff2.report.ReportContract;
import com.pelnonor.uploadstaff2.report.ReportPresenter;
import com.pelnonor.uploadstaff2.ui.base.ToolbarActivity;
import com.pelnonor.uploadstaff2.util.CommonUtil;
import com.pelnonor.uploadstaff2.widget.StaffReportImageView;

public class StaffReportActivity
        extends ToolbarActivity implements ReportContract.ReportView
{
    @BindView(R.id.tv_toolbar_right)
    TextView tvCorrect;

    @BindView(R.id.iv_staff)
    StaffReportImageView ivStaff;

    @BindView(R.id.iv_back)
    ImageView ivBack; // 隐藏返回

    private int tuneId;
    private String staffUrl;

    /**
     * createPresenter returns this same instance through retryLoad, so the base class and
     * uploadOpernError share one presenter.
     */
    private ReportPresenter presenter = new ReportPresenter<>();


    @Override
    protected BasePresenter createPresenter()
    {
        return retryLoad();
    }


    /**
     * The extra keys "tune_id" and "staff_url" must match the keys initData reads.
     */
    public static void start(Context context, String staffUrl, int tuneId)
    {
        Intent intent = new Intent(context, StaffReportActivity.class);
        intent.putExtra("tune_id", tuneId);
        intent.putExtra("staff_url", staffUrl);
        context.startActivity(intent);
    }

    @Override
    protected int getTitleRes()
    {
        return R.string.staff_report_title;
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_staff_report;
    }

    protected ReportPresenter retryLoad()
    {
        return presenter;
    }

    @Override
    public void showNetworkError()
    {

    }

    @Override
    protected void reloadData()
    {

    }

    @Override
    public void showEmpty()
    {

    }

    @Override
    protected void initData()
    {
        ivBack.setVisibility(View.GONE); //隐藏返回
        tvCorrect.setText(R.string.staff_edit_cancel);
        if (getIntent() != null)
        {
            staffUrl = getIntent().getStringExtra("staff_url");
            // If the intent has no tune id, 0 is used.
            tuneId = getIntent().getIntExtra("tune_id", 0);
            // The placeholder shows while the image loads; a different drawable replaces it if the
            // load fails.
            ImageLoader.with(this).load(staffUrl)
                    .error(R.drawable.image_placehoder_user_center)
                    .placeholder(R.drawable.image_placehoder_tutor_melody)
                    .into(ivStaff);
        }
    }


    @OnClick
    public void uploadOpernError()
    {
        try
        {
            // ivStaff is the view whose onDraw paints the user's red strokes over the image, so
            // the strokes are part of what gets captured.
            presenter.uploadReport(tuneId, CommonUtil.captureView(ivStaff));
        } catch (Exception ex)
        {
            ex.printStackTrace();
            Logger.t("StaffReportActivity").d("selectedStaff->%s", ex.getMessage());
            showErrorResId(R.string.staff_report_error);
        }

    }

    @Override
    public void showUploadSuccess()
    {
        ToastUtils.showSuccess(R.string.staff_report_success);
        // finish runs after the toast, so the report screen closes only on success.
        finish();
    }

    @Override
    protected int getStaffId()
    {
        return 0;
    }

    @OnClick
    public void cancelReportStaff()
    {
        finish();
    }

}
