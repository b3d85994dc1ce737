/*
 * Drives the screen where a teacher writes class feedback for one schedule. The presenter loads
 * the evaluation and its config, and this view binds the student and schedule details, a read-only
 * teacher rating, five editable ratings, a pager of tune pictures and an audio recorder. Rating
 * listeners write into the shared ratings array, which is indexed in step with ratingBars,
 * ratingLabels and ratingColors. initView must build those arrays before showEvaluate attaches the
 * listeners. On submit, the sections are checked in a fixed order and the first failure scrolls to
 * its section; if all pass, the ratings, JSON strings and recording go to the presenter.
 */
package com.pelnonor.pandateacher.classrecord.ui;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;

import com.orhanobut.logger.Logger;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.pelnonor.core.mvp.BasePresenter;
import com.pelnonor.core.util.ToastUtils;
import com.pelnonor.pandalibrary.base.BaseActivity;
import com.pelnonor.pandalibrary.classroom.model.MusicListModel;
import com.pelnonor.pandalibrary.common.adapter.MusicPictureAdapter;
import com.pelnonor.pandalibrary.common.utils.PermissionHelper;
import com.pelnonor.pandalibrary.common.widget.MeasureHeightViewPager;
import com.pelnonor.pandalibrary.common.widget.RatingBar;
import com.pelnonor.pandalibrary2.ui.widget.PrimaryRelativeLayout;
import com.pelnonor.pandateacher.R;
import com.pelnonor.pandateacher.classrecord.model.EvaluateConfigModel;
import com.pelnonor.pandateacher.classrecord.model.EvaluateModel;
import com.pelnonor.pandateacher.classrecord.presenter.EvaluatePresenter;
import com.pelnonor.pandateacher.classrecord.view.EvaluateContract;
import com.pelnonor.pandateacher.classrecord.widget.ProblemInClassView;
import com.pelnonor.pandateacher.classrecord.widget.RecommendedPracticeMethodsView;
import com.pelnonor.pandateacher.classrecord.widget.RecordManager;
import com.pelnonor.pandateacher.classrecord.widget.TasksAfterClassView;
import com.pelnonor.pandateacher.tracking.EventTracker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * <p>描述：教师写课堂反馈</p>
 */
public class EvaluateActivity extends BaseActivity implements EvaluateContract.EvaluateView,
        RecordManager.OnRecordListener {


    /**
     * Created when the field is initialized, so createPresenter and getPresenter always hand back
     * this same instance.
     */
    private EvaluatePresenter presenter = new EvaluatePresenter<>();


    @BindView(R.id.cardview_student_comment)
    CardView studentCommentCV;
    @BindView(R.id.id_primary_relative_layout)
    PrimaryRelativeLayout primaryRelativeLayout;
    @BindView(R.id.button_confirm_post_comment)
    Button btnPostComment;

    @BindView(R.id.save_record)
    TextView recordSaveTV;
    @BindView(R.id.clear_record)
    TextView clearRecordTV;

    @BindView(R.id.ratingbar_teacher)
    RatingBar ratingBar2Teacher;
    @BindView(R.id.sv_container)
    ScrollView svContainer;
    @BindView(R.id.textView_student_name)
    TextView textViewStudentName;
    @BindView(R.id.textView_date)
    TextView textViewDate;
    @BindView(R.id.textView_week)
    TextView textViewWeek;
    @BindView(R.id.textView_time)
    TextView textViewTime;
    @BindView(R.id.textView_practice_time)
    TextView textViewPracticeTime;
    @BindView(R.id.textView_practice_total_time)
    TextView textViewPracticeTotalTime;
    @BindView(R.id.et_text_comment)
    EditText etTextComment;
    @BindView(R.id.edit_evaluation_content)
    TextView tvComment2teacher;
    @BindView(R.id.layout_record_manager)
    RecordManager recordManager;

    @BindView(R.id.szjbg)
    TextView szjbg;
    @BindView(R.id.ygzqd)
    TextView ygzqd;
    @BindView(R.id.jzjzd)
    TextView jzjzd;
    @BindView(R.id.tzwzx)
    TextView tzwzx;
    @BindView(R.id.yybxl)
    TextView yybxl;
    @BindView(R.id.ratingbar_szjbg)
    RatingBar ratingbarSzjbg;
    @BindView(R.id.ratingbar_ygzqd)
    RatingBar ratingbarYgzqd;
    @BindView(R.id.ratingbar_jzjzd)
    RatingBar ratingbarJzjzd;
    @BindView(R.id.ratingbar_tzwzx)
    RatingBar ratingbarTzwzx;
    @BindView(R.id.ratingbar_yybxl)
    RatingBar ratingbarYybxl;

    /**
     * Index i matches ratingBars[i] and ratingLabels[i]. A value of 0 means not rated yet, and
     * submitComment refuses to submit while any entry is still 0.
     */
    private float[] ratings = new float[5];                                   //5个评价过程的评分
    private RatingBar[] ratingBars;
    private TextView[] ratingLabels;
    /**
     * Indexed by max(0, (int) rating - 1). For example, 1 or 1.5 stars pick index 0, 3.5 picks
     * index 2 and 5 picks index 4.
     */
    private String[] ratingColors = new String[]{"#f53500", "#ff8401", "#ff8401", "#289f1c", "#289f1c"};
    private PermissionHelper permissionHelper;
    /**
     * Read from the "schedule_id" intent extra, with 0 if the extra is missing. It is passed to
     * loading, submitting and the preview screen.
     */
    private int scheduleId;

    /**
     * Set to 1 when tunes are bound. After a swipe it holds the zero-based page index instead.
     */
    private int currentPage;
    /**
     * 课堂问题
     */
    @BindView(R.id.view_problem_in_class)
    ProblemInClassView problemInClassView;
    /**
     * 课后任务
     */
    @BindView(R.id.view_tasks_after_class)
    TasksAfterClassView tasksAfterClassView;
    /**
     * 推荐的练习方法
     */
    @BindView(R.id.view_recommend_practice_methods)
    RecommendedPracticeMethodsView recommendedPracticeMethodsView;

    @BindView(R.id.viewpager_music_picture)
    MeasureHeightViewPager viewpagerMusicPicture;
    @BindView(R.id.tv_empty_viewPager)
    TextView tvEmptyViewPager;
    @BindView(R.id.rl_image_view)
    RelativeLayout rlImageView;

    @BindView(R.id.textView_indicator_current)
    TextView textViewIndicatorCurrent;
    @BindView(R.id.textView_indicator_total)
    TextView textViewIndicatorTotal;
    @BindView(R.id.textView)
    TextView textView;
    @BindView(R.id.tv_navigation_text)
    TextView tvNavigationText;

    @Override
    protected BasePresenter createPresenter() {

        return getPresenter();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_evaluate;
    }

    @Override
    public void back(View v) {
        // The toolbar back action goes through the same confirm-to-close dialog as the hardware
        // back key.
        showCloseDialog();
    }

    @Override
    public void initView() {

        permissionHelper = new PermissionHelper(this);

        // The order of these two arrays decides which index each rating listener writes, so both
        // must stay in the same order as ratings and ratingColors.
        ratingBars = new RatingBar[]{ratingbarSzjbg, ratingbarYgzqd, ratingbarJzjzd, ratingbarTzwzx, ratingbarYybxl};
        ratingLabels = new TextView[]{szjbg, ygzqd, jzjzd, tzwzx, yybxl};
        scheduleId = getIntent().getIntExtra("schedule_id", 0);

        tvNavigationText.setText(R.string.practice_record_detail_title);

        // The result comes back through showEvaluate, or through showContentError on failure.
        presenter.loadEvaluate(scheduleId, 2);
        // A retry tap shows the loading state again and repeats the same request.
        primaryRelativeLayout.setErrorRetryListener(() -> reloadData());
        // Asked for as soon as the screen opens. The recorder is only initialized once
        // RECORD_AUDIO is granted.
        checkRecordPermission();

        // get configs
        getPresenter().loadEvaluateConfig();
    }

    private void reloadData() {
        primaryRelativeLayout.showLoading();
        presenter.loadEvaluate(scheduleId, 2);
    }

    @Override
    public void showEvaluateConfig(EvaluateConfigModel evaluateConfigModel) {
        // Fills the selectable problem and suggestion options. getProblemsJson and getMethodsJson
        // later read the choices from these views.
        problemInClassView.setProblems(evaluateConfigModel.getProblems());
        recommendedPracticeMethodsView.setSuggestions(evaluateConfigModel.getSuggestions());
    }

    @Override
    public void setSaveVisible(boolean visible) {
        // Passing true shows only the save button. Passing false hides both save and clear.
        if (visible) {
            recordSaveTV.setVisibility(View.VISIBLE);
        } else {
            recordSaveTV.setVisibility(View.GONE);
            clearRecordTV.setVisibility(View.GONE);
        }
    }

    @Override
    public void setClearVisible(boolean visible) {
        // Mirrors setSaveVisible: true shows only clear, and false hides both buttons.
        if (visible) {
            clearRecordTV.setVisibility(View.VISIBLE);
        } else {
            clearRecordTV.setVisibility(View.GONE);
            recordSaveTV.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Releases the recorder before the activity is torn down.
        recordManager.release();
        super.onDestroy();
    }

    protected EvaluatePresenter getPresenter() {
        return presenter;
    }

    @Override
    public void showEvaluate(EvaluateModel evaluateModel) {
        // A null model or a null schedule puts the layout into its error state and binds nothing.
        if (evaluateModel == null || evaluateModel.getSchedule() == null) {
            primaryRelativeLayout.showError();
            return;
        }

        primaryRelativeLayout.showContent();

        // bind to view
        textViewStudentName.setText(evaluateModel.getSchedule().getUserName());
        textViewDate.setText(evaluateModel.getSchedule().getStartDate());
        textViewWeek.setText(evaluateModel.getSchedule().getStartWeekday());
        // Shown as start and end time joined by a hyphen.
        textViewTime.setText(evaluateModel.getSchedule().getStartTime() + "-" + evaluateModel.getSchedule().getEndTime());
        textViewPracticeTime.setText(evaluateModel.getWNum() + "次");
        textViewPracticeTotalTime.setText(evaluateModel.getSNum() + "次");

        // bind to rating-bar
        ratingBar2Teacher.setStar(evaluateModel.getSchedule().getTeacherRate());
        // The teacher rating is display-only: half-star steps and not clickable.
        ratingBar2Teacher.setStarEmptyDrawable(getResources().getDrawable(R.drawable.concent_icon_star));
        ratingBar2Teacher.setStepSize(RatingBar.StepSize.Half);
        ratingBar2Teacher.setClickable(false);

        // The cursor stays hidden until the comment box is first tapped; see onCommentEditClicked.
        tvComment2teacher.setEnabled(false);
        etTextComment.setCursorVisible(false);
        etTextComment.setOnClickListener(this::onCommentEditClicked);

        // Each of the five bars is reset to 0 stars and made clickable, which matches the unset
        // value in ratings.
        for (int i = 0; i < 5; i++) {
            initRatingBar(ratingBars[i]);
        }
        // rating bar event
        ratingBars[0].setOnRatingChangeListener(this::onSzjbgRatingChanged);
        ratingBars[1].setOnRatingChangeListener(this::onYgzqdRatingChanged);
        ratingBars[2].setOnRatingChangeListener(this::onJzjzdRatingChanged);
        ratingBars[3].setOnRatingChangeListener(this::onTzwzxRatingChanged);
        ratingBars[4].setOnRatingChangeListener(this::onYybxlRatingChanged);

        studentCommentCV.setVisibility(View.GONE);

        // bind tunes
        bindTunes(evaluateModel);
    }

    @SensorsDataInstrumented
    private void onCommentEditClicked(View view) {
        etTextComment.setCursorVisible(true);
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    private void onSzjbgRatingChanged(float rating) {
        // The rating is truncated and shifted down by one, with 0 clamped to index 0. A rating of
        // 2.5 becomes index 1 in both rate_text and ratingColors.
        ratingLabels[0].setText(getResources().getStringArray(R.array.rate_text)[Math.max(0, (int) rating - 1)]);
        ratingLabels[0].setTextColor(Color.parseColor(ratingColors[Math.max(0, (int) rating - 1)]));
        ratings[0] = rating;
    }

    private void onYgzqdRatingChanged(float rating) {
        ratingLabels[1].setText(getResources().getStringArray(R.array.rate_text)[Math.max(0, (int) rating - 1)]);
        ratingLabels[1].setTextColor(Color.parseColor(ratingColors[Math.max(0, (int) rating - 1)]));
        ratings[1] = rating;
    }

    private void onJzjzdRatingChanged(float rating) {
        ratingLabels[2].setText(getResources().getStringArray(R.array.rate_text)[Math.max(0, (int) rating - 1)]);
        ratingLabels[2].setTextColor(Color.parseColor(ratingColors[Math.max(0, (int) rating - 1)]));
        ratings[2] = rating;
    }

    private void onTzwzxRatingChanged(float rating) {
        ratingLabels[3].setText(getResources().getStringArray(R.array.rate_text)[Math.max(0, (int) rating - 1)]);
        ratingLabels[3].setTextColor(Color.parseColor(ratingColors[Math.max(0, (int) rating - 1)]));
        ratings[3] = rating;
    }

    private void onYybxlRatingChanged(float rating) {
        ratingLabels[4].setText(getResources().getStringArray(R.array.rate_text)[Math.max(0, (int) rating - 1)]);
        ratingLabels[4].setTextColor(Color.parseColor(ratingColors[Math.max(0, (int) rating - 1)]));
        ratings[4] = rating;
    }

    @Override
    public void showContentError(String msg) {
        if (primaryRelativeLayout != null) {
            primaryRelativeLayout.showError(msg);
        }
    }

    @Override
    public void showSubmitError(String msg) {
        // Only shows a toast. The loading dialog is dismissed by onSubmitSuccess or
        // onSubmitFailure.
        ToastUtils.showLong(msg);
    }

    @Override
    public void onSubmitSuccess() {
        dismissLoadingDialog();
        // On success the loading dialog is closed and the preview screen opens for the same
        // schedule.
        EvaluatePreviewActivity.start(this, scheduleId);
    }

    @Override
    public void onSubmitFailure() {
        dismissLoadingDialog();

    }

    @OnClick({R.id.button_confirm_post_comment, R.id.save_record, R.id.clear_record})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            // The tracking event fires on every tap, before validation, so it also counts
            // submissions that get blocked.
            case R.id.button_confirm_post_comment:
                EventTracker.track(R.string.event_key_pa_th_courserecord_ai_send_click);
                submitComment();
                break;
            case R.id.save_record:
                recordManager.save();
                break;
            case R.id.clear_record:
                recordManager.clear();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        showCloseDialog();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes permission results on to the helper, which then calls onGranted or onDenied in
        // requestAudioPermission.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 101 is handled: this screen sets result 10 and closes. Any other code
        // is ignored.
        if (resultCode == 101) {
            setResult(10);
            finish();
        }
    }

    /**
     * 显示关闭的提示，点击确定 关闭当前页面
     */
    private void showCloseDialog() {
        // Confirm finishes the activity. Cancel has no listener and just dismisses the dialog.
        new AlertDialog.Builder(this)
                .setTitle(R.string.practice_record_close_title)
                .setMessage(R.string.practice_record_close_message)
                .setPositiveButton(R.string.sure, (dialog, which) -> onCloseConfirmed(dialog, which))
                .setNegativeButton(R.string.dialog_cancel, null)
                .create()
                .show();
    }

    @SensorsDataInstrumented
    private void onCloseConfirmed(DialogInterface dialog, int which) {
        // The activity is finished first, then the dialog click is reported to the analytics
        // helper.
        finish();
        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
    }

    /**
     * 初始化评分条
     */
    private void initRatingBar(RatingBar barRater) {
        // Starts at 0 so an untouched bar counts as unrated.
        barRater.setStar(0);
        barRater.setStarEmptyDrawable(getResources().getDrawable(R.drawable.concent_icon_star));
        barRater.setStepSize(RatingBar.StepSize.Half);
        barRater.setClickable(true);
    }

    /**
     * 判断是否有课堂图片
     */
    private void bindTunes(final EvaluateModel evaluateModel) {
        // Copies only the picture URL and id of each updated tune into the model list the adapter
        // uses.
        List<MusicListModel.TunesModel> images = new ArrayList<>();
        for (int i = 0; i < evaluateModel.getUpdatedTunes().size(); i++) {
            MusicListModel.TunesModel model = new MusicListModel.TunesModel();
            model.setPicUrl(evaluateModel.getUpdatedTunes().get(i).getPicUrl());
            model.setId(evaluateModel.getUpdatedTunes().get(i).getId());
            images.add(model);
        }

        // With no pictures, the placeholder text shows and the pager container is hidden. The
        // indicator total is still set below, to 0.
        if (images.size() != 0) {
            //有图片的情况下
            rlImageView.setVisibility(View.VISIBLE);
            tvEmptyViewPager.setVisibility(View.GONE);
            currentPage = 1;
            textViewIndicatorCurrent.setText(String.valueOf(currentPage));
            textViewIndicatorTotal.setText(String.valueOf(images.size()));
        } else {
            tvEmptyViewPager.setVisibility(View.VISIBLE);
            rlImageView.setVisibility(View.GONE);
        }

        MusicPictureAdapter adapter = new MusicPictureAdapter(this, images);

        viewpagerMusicPicture.setAdapter(adapter);
        bindPageListener(viewpagerMusicPicture);

        // Sets the indicator again from the same tune count. With pictures it shows "1" of the
        // count, for example "1" of "3".
        initPageIndicator(evaluateModel.getUpdatedTunes().size());

    }

    /**
     * viewPager的页码初始化
     */
    private void initPageIndicator(int pageCount) {
        currentPage = 1;
        textViewIndicatorCurrent.setText(String.valueOf(currentPage));
        textViewIndicatorTotal.setText(String.valueOf(pageCount));
    }

    /**
     * viewPager滑动监听
     */
    private void bindPageListener(MeasureHeightViewPager mViewPager) {
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int currentPageIndex) {
                // The page index is zero-based, so updatePageIndicator adds one for display.
                // Selecting index 2 shows "3".
                updatePageIndicator(currentPageIndex);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }

    /**
     * 更新页码指示
     */
    private void updatePageIndicator(int currentPageIndex) {
        // currentPage keeps the zero-based index. Only the displayed text is shifted by one.
        currentPage = currentPageIndex;
        textViewIndicatorCurrent.setText(String.valueOf(currentPage + 1));
    }

    /**
     * ScrollView 动画滚动到指定的view
     */
    private void animateScrollTo(final View child) {
        // Animates from the current scroll offset to the child's top over 300 ms. getTop is
        // measured within the child's own parent.
        ValueAnimator animator = ValueAnimator.ofFloat(svContainer.getScrollY(), child.getTop());
        animator.setDuration(300);
        animator.addUpdateListener(this::onScrollAnimationUpdate);
        animator.start();
    }

    private void onScrollAnimationUpdate(ValueAnimator animation) {
        // On each frame the animated value is truncated to int and applied as the vertical scroll
        // position.
        float value = (float) animation.getAnimatedValue();
        svContainer.scrollTo(0, (int) value);
    }

    /**
     * Checks run in this order: class problems, after-class tasks, practice methods, ratings, then
     * the audio recording. The first failure scrolls to that section and returns without
     * submitting.
     */
    private void submitComment() {

        // problem in class
        String problemInClassJson = problemInClassView.getProblemsJson();
        // The view returns "-1" when its problem input is not valid for submission.
        if ("-1".equals(problemInClassJson)) {
            animateScrollTo(problemInClassView);
            return;
        }
        Log.i("ProblemInClassView==1", problemInClassJson);

        if (!tasksAfterClassView.validateInputs()) {
            animateScrollTo(tasksAfterClassView);
            return;
        }

        String tasksJson = tasksAfterClassView.getTasksJson();
        Log.i("ProblemInClassView==2", tasksJson);

        String methodsJson = recommendedPracticeMethodsView.getMethodsJson();
        // A "-1" from the methods view blocks submission the same way as for problems.
        if ("-1".equals(methodsJson)) {
            animateScrollTo(recommendedPracticeMethodsView);
            return;
        }
        Log.i("ProblemInClassView==3", methodsJson);

        for (int i = 0; i < ratings.length; i++) {
            // Any unset rating scrolls to the first bar, whichever bar is actually missing, then
            // shows a centred hint and logs it with the schedule id.
            if (ratings[i] == 0) {
                animateScrollTo(ratingBars[0]);
                String hint = getResources().getString(R.string.practice_record_rate_hint);
                Logger.t("EvaluateActivity").d("submitComment->%s[Schedule:%d]", hint, scheduleId);
                ToastUtils.showLongWithLocation(hint, Gravity.CENTER);
                return;
            }
        }

        // A null or empty file path means there is no recording, so the teacher evaluation card is
        // brought into view.
        if (TextUtils.isEmpty(recordManager.getFilePath())) {
            animateScrollTo(findViewById(R.id.cardview_teacher_evaluation));
            ToastUtils.showInfo(R.string.practice_record_audio_hint);
            return;
        }

        // If building the part throws, the exception is only logged, the part stays null and
        // submission still goes ahead with it.
        MultipartBody.Part multipartBody = null;
        try {
            File file = new File(recordManager.getFilePath());
            RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
            // Sent under the form field "user_radio_comment", with the full file path as the file
            // name.
            multipartBody = MultipartBody.Part.createFormData("user_radio_comment", recordManager.getFilePath(), requestFile);
        } catch (Exception e) {
            Logger.t(tag).d("submitComment->%s", e.getMessage());
        }

        // This dialog is closed in onSubmitSuccess or onSubmitFailure once the presenter reports
        // back.
        showLoadingDialog();

        // Passes the five ratings, the optional audio part with its duration, and the three JSON
        // strings from the sections.
        presenter.submitEvaluate(scheduleId, ratings, multipartBody, recordManager.getFileDuration(), methodsJson, problemInClassJson, tasksJson);
    }

    private void checkRecordPermission() {

        // If the permission is already granted, the recorder starts now. Otherwise the request
        // goes through PermissionHelper and the recorder starts in onGranted.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            requestAudioPermission();
        } else {
            initRecorder();
        }

    }

    private void initRecorder() {
        // Save starts hidden. Registering this activity as the listener lets recorder events reach
        // it.
        recordSaveTV.setVisibility(View.GONE);
        recordManager.init();
        recordManager.setOnRecordListener(this);
    }

    private void requestAudioPermission() {

        permissionHelper.requestPermission(getString(R.string.request_audio_permission),
                new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onGranted(String... permissions) {
                        initRecorder();
                    }

                    @Override
                    public void onDenied(String... permissions) {
                        // A denial does not start the recorder. It only offers a dialog that leads
                        // to the app's settings page.
                        showPermissionDeniedDialog();
                    }
                },
                Manifest.permission.RECORD_AUDIO);
    }

    private void showPermissionDeniedDialog() {

        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.request_audio_permission))
                .setPositiveButton(getString(R.string.setting),
                        (dialog, which) -> onOpenSettingsClicked(dialog, which))
                .setNegativeButton(getString(R.string.cancel_text), null)
                .create()
                .show();
    }

    @SensorsDataInstrumented
    private void onOpenSettingsClicked(DialogInterface dialog, int which) {
        // Opens the system details page for this app's own package, where permissions can be
        // granted by hand.
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
    }
}
