/*
 * Shows the pictures of one schedule's tunes in a swipeable pager with an "n of total" indicator,
 * and lets the user delete the current picture or all of them. initViews reads schedule_id and
 * is_teacher from the launching intent, copies them into StaffLibActivity's static fields and asks
 * the TuneListPresenter for the tunes. The presenter answers through showTunes, showEmpty,
 * showLoadFailed or showNetworkError. Deleting goes through a choice dialog, then a confirm
 * dialog, then presenter.submitTunes, and showUploadSuccess reloads the list. The upload button
 * opens StaffLibActivity for the same schedule.
 */
package com.pelnonor.uploadstaff2.ui.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;

import com.orhanobut.logger.Logger;
import com.pelnonor.core.mvp.BasePresenter;
import com.pelnonor.core.util.ToastUtils;
import com.pelnonor.uploadstaff2.R;
import com.pelnonor.uploadstaff2.model.StaffTuneListModel;
import com.pelnonor.uploadstaff2.tunelist.TuneListContract;
import com.pelnonor.uploadstaff2.tunelist.TuneListPresenter;
import com.pelnonor.uploadstaff2.ui.base.ToolbarActivity;
import com.pelnonor.uploadstaff2.ui.main.adapter.StaffPictureAdapter;

import java.util.List;

public class StaffEditActivity extends ToolbarActivity implements TuneListContract.TuneListView {
    @BindView(R.id.viewpager_staff_picture)
    ViewPager viewpager;
    @BindView(R.id.tv_indicator)
    TextView tvIndicator;
    @BindView(R.id.tv_toolbar_right)
    TextView tvDelete;
    /**
     * Created with the field so that createPresenter and getPresenter hand out this same instance.
     */
    private TuneListPresenter presenter = new TuneListPresenter();
    /**
     * Null until the first non-empty showTunes; getCurrentPicId and updateIndicator check for null
     * before using it.
     */
    private List<StaffTuneListModel.TuneModel> tunes;
    private int scheduleId;
    private StaffPictureAdapter pagerAdapter;

    @Override
    protected BasePresenter createPresenter() {
        return getPresenter();
    }

    /**
     * Opens the editor with request code 2. The teacher flag comes from StaffLibActivity's static
     * field, not from a parameter.
     */
    public static void start(Activity context, int scheduleId) {
        Intent starter = new Intent(context, StaffEditActivity.class);
        starter.putExtra("schedule_id", scheduleId);
        starter.putExtra("is_teacher", StaffLibActivity.isTeacher);
        context.startActivityForResult(starter, 2);
    }

    @Override
    public void showTunes(List<StaffTuneListModel.TuneModel> tuneList) {
        // A null pager means the views have already been unbound, so a presenter callback that
        // arrives late is dropped.
        if (this.viewpager == null) return;
        // A null or empty result closes the screen instead of showing an empty pager.
        if (tuneList == null || tuneList.isEmpty()) finish();
        else {
            showContentState();
            tunes = tuneList;
            pagerAdapter = new StaffPictureAdapter(this, tunes);
            addPageListener(viewpager);
            viewpager.setAdapter(pagerAdapter);
            // Keeps three pages on each side of the current one alive, so short swipes don't
            // rebuild pictures.
            viewpager.setOffscreenPageLimit(3);
            // The indicator is 1-based, so a fresh list starts at page 1.
            updateIndicator(1);
        }
    }


    @Override
    public void showLoadFailed(String msg) {
        showErrorText(msg);
    }

    @Override
    protected void reloadData() {
        // Sends the same request as initViews, used when the user retries after an error.
        getPresenter().loadTunes(scheduleId,"", 0, 30);
    }

    @Override
    public void showNetworkError() {
        showErrorState();
    }

    @Override
    public void showUploadSuccess() {
        // Once a delete submit succeeds, the tunes are loaded again so the pager and indicator
        // match what is left.
        getPresenter().loadTunes(scheduleId,"", 0, 30);
    }

    @Override
    protected int getTitleRes() {
        return R.string.staff_edit;
    }

    @Override
    protected int getStaffId() {
        return scheduleId;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_staff_edit;
    }

    protected TuneListPresenter getPresenter() {
        return presenter;
    }

    @Override
    public void showEmpty() {
        showEmptyState();
    }

    @Override
    protected void initViews() {
        tvDelete.setText(R.string.staff_delete);
        Intent intent = getIntent();
        if (intent != null) {
            // Defaults to 0 when the extra is missing, and 0 stops the first load below.
            scheduleId = intent.getIntExtra("schedule_id",0);
            // Publishes the schedule and teacher flag into StaffLibActivity's statics, which
            // start() and StaffLibActivity read and overwrite.
            StaffLibActivity.scheduleId = scheduleId;
            StaffLibActivity.isTeacher = getIntent().getBooleanExtra("is_teacher", false);
            if (scheduleId != 0) getPresenter().loadTunes(scheduleId,"", 0, 30);
        }
    }

    @OnClick({R.id.tv_toolbar_right})
    void onDeleteStaff(View ignored) {
        showDeleteDialog();
    }

    @OnClick({R.id.id_upload_action})
    void onContinueUpload(View view) {
        // Only a positive schedule id opens the upload screen. Otherwise the tap is ignored.
        if (scheduleId> 0) {
            Intent intent = new Intent(this, StaffLibActivity.class);
            intent.putExtra("schedule_id", scheduleId);
            intent.putExtra("is_teacher", getIntent().getBooleanExtra("is_teacher", false));
            startActivity(intent);
        }
    }

    /**
     * Returns the picId of the page on screen, or -1 when the views are gone, nothing is loaded or
     * the index is out of range. deleteCurrentTune treats -1 as "nothing to delete".
     */
    private int getCurrentPicId() {
        if (viewpager == null) return -1;
        int current = viewpager.getCurrentItem();
        if (current >= 0 && tunes != null && current < tunes.size())
            return tunes.get(current).getPicId();
        else return -1;
    }

    private void showDeleteDialog() {
        new AlertDialog.Builder(this)
                .setItems(new String[]{getString(R.string.staff_select_delete_current), getString(R.string.staff_select_delete_all), getString(R.string.staff_edit_cancel)}, (dialog, which) -> {
                    // which is the index of the tapped item: 0 deletes the current picture, 1
                    // deletes all, and 2 (cancel) falls to default.
                    switch (which) {
                        case 0:
                            deleteCurrentTune();
                            break;
                        case 1:
                            deleteAllTunes();
                            break;
                        default:
                            dialog.dismiss();
                    }
                }).create().show();
    }

    private void deleteAllTunes() {
        Logger.t(StaffEditActivity.class.getSimpleName()).d("deleteAllTune", "");
        if (tunes == null || tunes.isEmpty()) {
            ToastUtils.showWarningWithImg(R.string.staff_edit_delete_empty);
            return;
        }
        // Each tune's getId is parsed as an int, so a non-numeric id throws NumberFormatException
        // before any dialog appears.
        int[] picList = new int[tunes.size()];
        for (int i = 0; i < tunes.size(); i++) {
            picList[i] = Integer.parseInt(tunes.get(i).getId());
        }
        showDeleteConfirm(picList, R.string.staff_edit_delete_all_hint);
    }

    private void deleteCurrentTune() {
        Logger.t(StaffEditActivity.class.getSimpleName()).d("deleteCurrentTune", "");
        int picId = getCurrentPicId();
        if (picId==-1) ToastUtils.showWarningWithImg(R.string.staff_edit_delete_empty);
        else showDeleteConfirm(new int[]{picId}, R.string.staff_edit_delete_hint);
    }

    /**
     * Nothing is sent until the positive button is pressed. Cancel, back or tapping outside only
     * closes the dialog.
     */
    private void showDeleteConfirm(int[] pictures, int msgId) {
        new AlertDialog.Builder(this)
                .setMessage(msgId)
                .setCancelable(true)
                .setNegativeButton(R.string.staff_edit_cancel, (dialog, which) -> {
                    dialog.dismiss();
                })
                .setPositiveButton(R.string.staff_edit_confirm, (dialog, which) -> {
                    getPresenter().submitTunes(pictures);
                    dialog.dismiss();
                })
                .create()
                .show();
    }

    private void addPageListener(ViewPager viewPager) {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // onPageSelected gives a 0-based index, so selecting page index 2 shows "3".
                updateIndicator(position + 1);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void updateIndicator(int position) {
        if (tunes == null) return;
        // The format string takes the 1-based position and the total, for example 3 and 5. The
        // result goes through Html.fromHtml, so the resource may hold markup.
        tvIndicator.setText(Html.fromHtml(getString(R.string.staff_edit_tv_indicator, position, tunes.size())));
    }
}
