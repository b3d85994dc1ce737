/*
 * Collects a teacher's supplementary profile (four text fields, up to nine pictures and one intro
 * video) and writes changes into the editing info of the host TeacherEditingActivity. The Teacher
 * passed as an argument pre-fills the text fields, seeds the picture list and loads a thumbnail of
 * the saved video. Picking media goes through PictureSelector and comes back through
 * onActivityResult. A chosen video gets a thumbnail built on a background thread and is uploaded
 * by the lazily created TeacherBasicPresenter, which reports back through the view callbacks. The
 * next button passes selectedMedia to the activity only while no upload is running.
 */
package com.pelnonor.pandateacher.mine.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.orhanobut.logger.Logger;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.makeramen.roundedimageview.RoundedImageView;
import com.pelnonor.core.mvp.BasePresenter;
import com.pelnonor.core.util.ToastUtils;
import com.pelnonor.pandalibrary.base.BaseFragment;
import com.pelnonor.pandalibrary2.ui.video.FullScreenVideoActivity;
import com.pelnonor.pandateacher.R;
import com.pelnonor.pandateacher.index.model.TeacherFullModel;
import com.pelnonor.pandateacher.mine.contract.TeacherBasicContract;
import com.pelnonor.pandateacher.mine.presenter.TeacherBasicPresenter;
import com.pelnonor.pandateacher.mine.widget.ImageCartView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class TeacherAdditionFragment extends BaseFragment implements TeacherBasicContract.TeacherBasicView {

    @BindView(R.id.et_educational_experience) EditText etEducational;
    @BindView(R.id.et_teaching_style) EditText etTeachStyle;
    @BindView(R.id.et_teaching_result) EditText etTeachResult;
    @BindView(R.id.et_award_winning) EditText etAward;
    @BindView(R.id.icv_picture) ImageCartView imageCartView;
    @BindView(R.id.rgb_upload) ProgressBar rgbUpload;
    @BindView(R.id.id_empty) ImageView ivEmpty;
    @BindView(R.id.iv_teacher_intro) RoundedImageView ivVideoIntro;
    @BindView(R.id.slv_addition) ScrollView scrollView;

    private TeacherBasicPresenter presenter;
    private TeacherFullModel.Teacher teacher;
    /**
     * Pictures shown in imageCartView. Seeded from the teacher's multimedia, replaced by each
     * picker result, pruned by the cart's remove callback, and finally handed to nextStep.
     */
    private List<LocalMedia> selectedMedia = new ArrayList<>();
    /**
     * Example-video address, cached after the first fetch so later taps play it without asking the
     * presenter again.
     */
    private String videoUrl;
    /**
     * Stays null until onActivityCreated, and stays null if the host is not a
     * TeacherEditingActivity. The text watchers check for null; the next button, showUploadedUrl
     * and showThumbnail need a TeacherEditingActivity host.
     */
    private TeacherEditingActivity editingActivity;

    /**
     * Stores the teacher under the "teacher_info" key that initView reads back, so the Teacher
     * must be Serializable.
     */
    public static TeacherAdditionFragment newInstance(TeacherFullModel.Teacher teacher) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("teacher_info", teacher);
        TeacherAdditionFragment fragment = new TeacherAdditionFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_teacher_addition_info;
    }

    @Override
    public BasePresenter createPresenter() {
        // Returns the same lazily created instance the fragment uses everywhere, so the base class
        // and this fragment share one presenter.
        return getUploadPresenter();
    }

    @OnClick({R.id.tv_example_video, R.id.tv_navigation_next, R.id.rl_video_view})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_video_view:
                pickVideo();
                break;
            case R.id.tv_example_video:
                // The first tap asks the presenter for the URL; the answer arrives in
                // showVideoPath, which caches and plays it.
                if (TextUtils.isEmpty(videoUrl)) {
                    getUploadPresenter().fetchVideoUrl();
                } else {
                    playVideo(videoUrl);
                }
                break;
            case R.id.tv_navigation_next:
                // Advancing is refused while a video upload is in progress. The uploaded address
                // reaches editing info only through showUploadedUrl.
                if (getUploadPresenter() == null) return;
                if (getUploadPresenter().isUploading()) {
                    ToastUtils.showInfo(R.string.uploading_video_hint);
                    return;
                }
                editingActivity.nextStep(selectedMedia);
                break;
        }
    }

    @Override
    public void showError(String errMsg) {
        ToastUtils.showError(errMsg);
    }

    @Override
    public void showUploadedUrl(String url) {
        if (getActivity() == null) return;
        // Overwrites the radio value that showThumbnail set to the local path with the address
        // returned by the upload.
        editingActivity.getEditingInfo().setRadio(url);
    }

    @Override
    public void showVideoPath(String path) {
        if (!TextUtils.isEmpty(path)) {
            videoUrl = path;
            playVideo(path);
        }
    }

    @Override
    public void showUploadProgress(double v) {
        if (getActivity() == null || getActivity().isFinishing()) return;
        if (rgbUpload != null) {
            // The progress is a fraction scaled by 100, so 0.42 sets the bar to 42.
            rgbUpload.setProgress((int) (v * 100));
        }
    }

    @Override
    public void hideUploadProgress() {
    }

    public void showLoading() {
    }

    @Override
    public void hideLoading() {
        ToastUtils.showError(R.string.teacher_upload_video_fail);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) return;
        switch (requestCode) {
            case PictureConfig.CHOOSE_REQUEST:
                // The picker was opened with selectionMedia(selectedMedia), so its result already
                // includes earlier choices, and the whole list is replaced.
                selectedMedia = PictureSelector.obtainMultipleResult(data);
                if (selectedMedia.size() == 0) {
                    Logger.t("TeacherAdditionFragment").d("ignore!uploadLocalTune with null/zero objects!");
                    return;
                }
                // Picking more than nine shows a toast and leaves the cart display unchanged.
                if (selectedMedia.size() > 9) {
                    ToastUtils.showInfo("最多只能选择9张");
                    return;
                }
                imageCartView.setData(selectedMedia);
                break;
            case PictureConfig.TYPE_VIDEO:
                List<LocalMedia> medias = PictureSelector.obtainMultipleResult(data);
                if (medias.isEmpty()) return;
                try {
                    final String videoPath = medias.get(0).getPath();
                    // canUpload is true here so the thumbnail shows the progress bar for the
                    // upload that follows.
                    loadVideoThumbnail(videoPath, true);
                    // If an upload is running, it is flagged cancelled and the new path is parked
                    // in a listener that runs uploadVideo when the presenter invokes it. Otherwise
                    // any stale listener is cleared and the upload starts at once.
                    if (getUploadPresenter().isUploading()) {
                        getUploadPresenter().setCancelled(true);
                        getUploadPresenter().setUploadListener(() -> uploadVideo(videoPath));
                    } else {
                        getUploadPresenter().clearUploadListener();
                        uploadVideo(videoPath);
                    }

                } catch (Exception e) {
                    e.getStackTrace();
                }
                break;
        }
    }

    private void uploadVideo(String videoPath) {
        // Clears the cancelled flag, which a replaced upload or onDestroyView may have set, before
        // starting.
        getUploadPresenter().setCancelled(false);
        getUploadPresenter().uploadVideo(videoPath);
    }

    /**
     * Lazy creation means this never returns null, so the null checks at the call sites always
     * pass.
     */
    public TeacherBasicPresenter getUploadPresenter() {
        if (presenter == null) {
            presenter = new TeacherBasicPresenter();
        }
        return presenter;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() == null) {
            return;
        }
        if (getActivity() instanceof TeacherEditingActivity) {
            editingActivity = (TeacherEditingActivity) getActivity();
        }
    }

    @Override
    protected void initView() {
        imageCartView.setOnEventListener(new ImageCartView.OnEventListener() {
            @Override
            public void onAddClick() {
                pickImages();
            }

            @Override
            public void onRemoveClick(LocalMedia media) {
                selectedMedia.remove(media);
            }
        });
        // Pre-filling happens before the watchers are attached, so setText does not write the
        // restored text into editing info.
        Bundle bundle = getArguments();
        if (bundle != null) {
            this.teacher = (TeacherFullModel.Teacher) bundle.getSerializable("teacher_info");
            fillTeacherInfo(teacher);
        }
        etEducational.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            void onTextUpdated(String text) {
                if (editingActivity == null) return;
                editingActivity.getEditingInfo().setEducationalExperience(text);
            }
        });
        etTeachStyle.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            void onTextUpdated(String text) {
                if (editingActivity == null) return;
                editingActivity.getEditingInfo().setTeachingStyle(text);
            }
        });
        etTeachResult.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            void onTextUpdated(String text) {
                if (editingActivity == null) return;
                editingActivity.getEditingInfo().setTeachingResult(text);
            }
        });
        etAward.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            void onTextUpdated(String text) {
                if (editingActivity == null) return;
                editingActivity.getEditingInfo().setAwardWinning(text);
            }
        });
        // Lets the ScrollView take focus ahead of its EditTexts, so no field is focused when the
        // page opens.
        scrollView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        scrollView.setFocusable(true);
        scrollView.setFocusableInTouchMode(true);
    }

    @Override
    public void onDestroyView() {
        if (getUploadPresenter() != null) {
            // Flags any running upload as cancelled before the bound views go away.
            getUploadPresenter().setCancelled(true);
        }
        super.onDestroyView();
    }

    private void fillTeacherInfo(TeacherFullModel.Teacher teacher) {
        if (teacher == null) return;
        if (!TextUtils.isEmpty(teacher.getEducational())) {
            etEducational.setText(teacher.getEducational().trim());
        }
        if (!TextUtils.isEmpty(teacher.getTeachingStyle())) {
            etTeachStyle.setText(teacher.getTeachingStyle().trim());
        }
        if (!TextUtils.isEmpty(teacher.getTeachingResults())) {
            etTeachResult.setText(teacher.getTeachingResults().trim());
        }
        if (!TextUtils.isEmpty(teacher.getAward())) {
            etAward.setText(teacher.getAward().trim());
        }
        // Example: multimedia [{type "1", url A}, {type "2", url B}] gives videoIntro A and
        // selectedMedia [B]. If several entries have type "1", the last one wins.
        String videoIntro = "";
        if (teacher.getMultimedia() != null && !teacher.getMultimedia().isEmpty()) {
            // Pictures are restored only into an empty list, so a recreated view whose fragment
            // still holds selectedMedia does not add duplicates.
            boolean restorePictures = selectedMedia.isEmpty();
            for (TeacherFullModel.Multimedia multimedia : teacher.getMultimedia()) {
                if (multimedia == null || TextUtils.isEmpty(multimedia.getUrl())) continue;
                if ("1".equals(multimedia.getType())) {
                    videoIntro = multimedia.getUrl();
                } else if (restorePictures) {
                    selectedMedia.add(new LocalMedia(multimedia.getUrl(), 0L, 4, ""));
                }
            }
            if (!selectedMedia.isEmpty()) {
                this.imageCartView.setData(selectedMedia);
            }
        }
        if (!TextUtils.isEmpty(videoIntro)) {
            if (!videoIntro.startsWith("http")) {
                videoIntro = "http://" + videoIntro;
            }
            // canUpload is false, so the restored video's thumbnail hides the progress bar.
            loadVideoThumbnail(videoIntro, false);
        }
    }

    /**
     * Shows the placeholder at once, extracts a frame on the io scheduler, and delivers it on the
     * main thread. The subscription is passed to the presenter's addDisposable, and failures are
     * only logged.
     */
    private void loadVideoThumbnail(String videoUrl, boolean canUpload) {
        ivVideoIntro.setVisibility(View.VISIBLE);
        ivVideoIntro.setImageResource(R.drawable.ic_intro_video_holder);
        Observable<Bitmap> observable =
                Observable.just(videoUrl)
                        .map((Function<String, Bitmap>) this::extractFrame)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
        if (getUploadPresenter() != null) {
            getUploadPresenter().addDisposable(
                    observable.subscribe(
                            bitmap -> showThumbnail(canUpload, videoUrl, bitmap),
                            TeacherAdditionFragment::logError)
            );
        }
    }

    private Bitmap extractFrame(String videoUrl) throws IOException {
        return extractVideoFrame(videoUrl);
    }

    /**
     * A null bitmap leaves the placeholder in place. Otherwise the bitmap is shown and radio is
     * set to videoUrl: a local path for a new pick, a remote address for a restored one.
     */
    private void showThumbnail(boolean canUpload, String videoUrl, Bitmap bmp) {
        if (bmp == null) return;
        if (getActivity() == null || getActivity().isFinishing()) return;
        ivEmpty.setVisibility(View.GONE);
        ivVideoIntro.setVisibility(View.VISIBLE);
        if (canUpload) {
            rgbUpload.setVisibility(View.VISIBLE);
        } else {
            rgbUpload.setVisibility(View.GONE);
        }
        ivVideoIntro.setImageBitmap(bmp);
        if (!TextUtils.isEmpty(videoUrl)) {
            this.editingActivity.getEditingInfo().setRadio(videoUrl);
        }
    }

    private static void logError(Throwable throwable) {
        Logger.t("TeacherAdditionFragment").e(throwable.toString());
    }

    /**
     * The retriever is released in finally whether or not extraction succeeds. Any failure returns
     * null, which showThumbnail ignores. Passing -1 to getFrameAtTime lets the retriever choose a
     * representative frame.
     */
    private Bitmap extractVideoFrame(String videoUrl) throws IOException {
        MediaMetadataRetriever mediaMetadataRetriever = null;
        try {
            mediaMetadataRetriever = new MediaMetadataRetriever();
            // 远程地址使用带请求头的重载
            if (videoUrl.startsWith("http")) {
                mediaMetadataRetriever.setDataSource(videoUrl, new Hashtable<String, String>());
            } else {
                mediaMetadataRetriever.setDataSource(videoUrl);
            }
            return mediaMetadataRetriever.getFrameAtTime(-1);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (null != mediaMetadataRetriever)
                    mediaMetadataRetriever.release();
            } catch (RuntimeException r) {
                r.printStackTrace();
            }
        }
        return null;
    }

    private void playVideo(String path) {
        if (getActivity() == null || getActivity().isFinishing()) return;
        FullScreenVideoActivity.start(getActivity(), path);
    }

    /**
     * Without the storage permission this only requests it, and the gallery opens on a later tap.
     * maxSelectNum(9) matches the limit checked in onActivityResult.
     */
    private void pickImages() {
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), permissions, flag);
        } else {
            PictureSelector.create(this)
                    .openGallery(PictureMimeType.ofImage())
                    .imageSpanCount(3)// 每行显示个数int
                    .selectionMode(PictureConfig.MULTIPLE)// 多选 or 单选PictureConfig.MULTIPLE : PictureConfig.SINGLE
                    .maxSelectNum(9)// 最大图片选择数量int
                    .selectionMedia(selectedMedia)
                    .compress(true)// 是否压缩 true or false
                    .isCamera(true)// 是否显示拍照按钮 true or false
                    .isZoomAnim(false)// 图片列表点击 缩放效果
                    .showCropFrame(false)// 是否显示裁剪矩形边框
                    .showCropGrid(false)// 是否显示裁剪矩形网格
                    .compress(true)// 是否压缩 true or false
                    .rotateEnabled(false)// 裁剪是否可旋转图片 true or false
                    .forResult(PictureConfig.CHOOSE_REQUEST);//结果回调onActivityResult code
        }
    }

    /**
     * Single-video picker whose camera recording is limited to 180 seconds. The result comes back
     * under the TYPE_VIDEO request code.
     */
    private void pickVideo() {
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), permissions, flag);
        } else {
            PictureSelector.create(this)
                    .openGallery(PictureMimeType.ofVideo())
                    .imageSpanCount(3)// 每行显示个数int
                    .selectionMode(PictureConfig.SINGLE)// 多选 or 单选PictureConfig.MULTIPLE : PictureConfig.SINGLE
                    .isCamera(true)// 是否显示拍照按钮 true or false
                    .isZoomAnim(false)// 图片列表点击 缩放效果
                    .rotateEnabled(false)// 裁剪是否可旋转图片 true or false
                    .previewVideo(false)//是否可预览视频 true or false
                    .recordVideoSecond(60 * 3)//录制视频秒数 int
                    .forResult(PictureConfig.TYPE_VIDEO);//结果回调onActivityResult code
        }
    }

    /**
     * Forwards each field's trimmed text after every edit but skips blank text, so a field the
     * user empties leaves its previous value in editing info.
     */
    private abstract static class SimpleTextWatcher implements TextWatcher {

        abstract void onTextUpdated(String text);

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s == null || TextUtils.isEmpty(s.toString().trim())) return;
            onTextUpdated(s.toString().trim());
        }
    }
}
