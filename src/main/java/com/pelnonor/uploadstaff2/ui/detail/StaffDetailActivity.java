/*
 * Shows one staff's tune pictures in a swipeable pager with a page indicator, in one of two modes
 * picked from the launch intent. With a non-zero staff_id the presenter loads the tunes and calls
 * back showTunes, showEmpty, showError or showNetworkError. With only a pic_url, a one-item list
 * is built locally and nothing is loaded. Both paths end in setupPager, which fills the pager from
 * the list kept in tunes, so the current page doubles as an index into it. The toolbar's right
 * button reports the shown picture, and the select button returns the staff id to the caller.
 */
package com.pelnonor.uploadstaff2.ui.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;

import com.pelnonor.core.mvp.BasePresenter;
import com.pelnonor.uploadstaff2.R;
import com.pelnonor.uploadstaff2.model.StaffTunesDetailModel;
import com.pelnonor.uploadstaff2.presenter.detail.DetailContract;
import com.pelnonor.uploadstaff2.presenter.detail.DetailPresenter;
import com.pelnonor.uploadstaff2.ui.base.ToolbarActivity;
import com.pelnonor.uploadstaff2.ui.detail.gallery.TunePagerAdapter;
import com.pelnonor.uploadstaff2.ui.main.StaffLibActivity;
import com.pelnonor.uploadstaff2.ui.staffreport.StaffReportActivity;

import java.util.ArrayList;
import java.util.List;

public class StaffDetailActivity extends ToolbarActivity implements ViewPager.OnPageChangeListener, DetailContract.DetailView {

    @BindView(R.id.viewpager_staff_picture)
    ViewPager viewpager;
    @BindView(R.id.tv_indicator)
    TextView tvIndicator;
    @BindView(R.id.tv_toolbar_right)
    TextView tvCorrect;
    @BindView(R.id.tv_toolbar_title)
    TextView tvTitle;

    private int staffId;
    private String picUrl;
    private TunePagerAdapter pictureAdapter;
    private DetailPresenter presenter = new DetailPresenter();
    private List<StaffTunesDetailModel.TunesModel> tunes;

    /**
     * Request code 100 is shared with startForPicUrl, while start opens the screen without
     * expecting a result.
     */
    public static void startForResult(Activity acitivity, int staffId, String staffName) {
        Intent intent = new Intent(acitivity, StaffDetailActivity.class);
        intent.putExtra("staff_id", staffId);
        intent.putExtra("staff_name", staffName);
        acitivity.startActivityForResult(intent, 100);
    }

    public static void start(Context context, int staffId, String staffName) {
        Intent intent = new Intent(context, StaffDetailActivity.class);
        intent.putExtra("staff_id", staffId);
        intent.putExtra("staff_name", staffName);
        context.startActivity(intent);
    }

    /**
     * No staff_id is put, so initData reads 0 and shows this single picture.
     */
    public static void startForPicUrl(Activity acitivity, String picUrl, String staffName) {
        Intent intent = new Intent(acitivity, StaffDetailActivity.class);
        intent.putExtra("pic_url", picUrl);
        intent.putExtra("staff_name", staffName);
        acitivity.startActivityForResult(intent, 100);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after the base onCreate has set the title from getTitleRes, so the staff name
        // replaces it.
        String staffName = getIntent().getStringExtra("staff_name");
        tvTitle.setText(staffName);
    }

    @Override
    protected int getTitleRes() {
        return R.string.staff_detail_title;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_staff_detail;
    }

    @Override
    protected BasePresenter createPresenter() {
        return getDetailPresenter();
    }

    /**
     * The presenter comes from a field initializer, so it exists as soon as the activity object
     * does.
     */
    protected DetailPresenter getDetailPresenter() {
        return presenter;
    }

    @Override
    protected void initData() {
        if (StaffLibActivity.isTeacher) {
            tvCorrect.setVisibility(View.GONE);
        }
        tvCorrect.setText(R.string.staff_detail_correct);
        if (getIntent() == null) {
            return;
        }
        staffId = getIntent().getIntExtra("staff_id", 0);
        picUrl = getIntent().getStringExtra("pic_url");
        // Zero is both the default for a missing extra and the picture-only case.
        if (staffId != 0) {
            getDetailPresenter().loadTunePictures(new int[]{staffId});
        } else {
            showSinglePicture();
        }
    }


    @OnClick
    public void selectedStaff() {
        // Result code 110 with staff_id tells the caller which staff was chosen. In picture-only
        // mode the id is 0.
        Intent data = new Intent();
        data.putExtra("staff_id", staffId);
        setResult(110, data);
        finish();
    }

    @OnClick
    public void correctStaff() {
        if (viewpager == null) {
            return;
        }
        if (tunes == null || tunes.isEmpty()) {
            return;
        }
        // The pager's adapter was built from tunes itself, so its current position is a valid
        // index. The id is parsed as a number, and a non-numeric id throws NumberFormatException.
        StaffTunesDetailModel.TunesModel tunesModel = tunes.get(viewpager.getCurrentItem());
        StaffReportActivity.start(this, tunesModel.getFullPicUrl(this), Integer.parseInt(tunesModel.getId()));
    }

    @Override
    public void showTunes(List<StaffTunesDetailModel.TunesModel> tunes) {
        // Stored before the pager check so updateIndicator can still see the list.
        this.tunes = tunes;
        if (viewpager == null) {
            return;
        }
        setupPager(tunes);
    }

    @Override
    public void showEmpty() {
        showEmptyState();
    }

    @Override
    public void showError(String errorText) {
        super.showError(errorText);
        showErrorText(errorText);
    }

    @Override
    protected void reloadData() {
        // Only the loaded mode can reload. Picture-only mode has staffId 0 and nothing to fetch.
        if (staffId > 0) {
            getDetailPresenter().loadTunePictures(new int[]{staffId});
        }
    }

    @Override
    public void showNetworkError() {
        showErrorState();
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Pager positions start at 0 and the indicator counts from 1.
        updateIndicator(position + 1);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private void updateIndicator(int page) {
        if (tunes == null) {
            return;
        }
        // The format gets the 1-based page and the total. For example, it gets arguments 2 and 3
        // when the second of three pictures is shown, and the result is parsed as HTML.
        String indicator = String.format(getString(R.string.staff_edit_tv_indicator), page, tunes.size());
        tvIndicator.setText(Html.fromHtml(indicator));
    }

    private void showSinglePicture() {
        // The correct button is hidden because a locally built item has no id for correctStaff to
        // parse.
        tvCorrect.setVisibility(View.GONE);
        if (TextUtils.isEmpty(picUrl)) {
            showEmptyState();
        } else {
            if (viewpager == null) {
                return;
            }
            List<StaffTunesDetailModel.TunesModel> pictures = new ArrayList<>();
            StaffTunesDetailModel.TunesModel tunesModel = new StaffTunesDetailModel.TunesModel();
            tunesModel.setPicUrl(picUrl);
            pictures.add(tunesModel);
            tunes = pictures;
            setupPager(pictures);
        }
    }

    private void setupPager(List<StaffTunesDetailModel.TunesModel> pictures) {
        showContentState();
        pictureAdapter = new TunePagerAdapter(this, pictures);
        viewpager.setAdapter(pictureAdapter);
        viewpager.addOnPageChangeListener(this);
        updateIndicator(1);
    }

    @Override
    protected int getStaffId() {
        return 0;
    }
}
