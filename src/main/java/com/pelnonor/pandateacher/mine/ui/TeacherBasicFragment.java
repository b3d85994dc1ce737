/*
 * Lets a teacher edit the basic profile: avatar, name, gender, college, major, study status,
 * location, years of study and teaching, and music level. initView fills the views from the
 * Serializable teacher in the fragment arguments. It then attaches listeners that write each user
 * edit into the object returned by the host TeacherEditingActivity's getEditingTeacher, not into
 * the teacher read from the arguments. Pickers, the avatar gallery and ChooseActivity results
 * write into the same edited object. Area data arrives through showArea after initView asks the
 * presenter for it. The text and gender listeners do nothing until onActivityCreated has cached a
 * TeacherEditingActivity host.
 */
package com.pelnonor.pandateacher.mine.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.makeramen.roundedimageview.RoundedImageView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.pelnonor.core.glide.ImageLoader;
import com.pelnonor.core.mvp.BasePresenter;
import com.pelnonor.core.util.ToastUtils;
import com.pelnonor.pandalibrary.base.BaseFragment;
import com.pelnonor.pandateacher.R;
import com.pelnonor.pandateacher.index.model.TeacherFullModel;
import com.pelnonor.pandateacher.mine.contract.TeacherInfoContract;
import com.pelnonor.pandateacher.mine.model.AreaModel;
import com.pelnonor.pandateacher.mine.model.StudyDetailModel;
import com.pelnonor.pandateacher.mine.presenter.TeacherBasicPresenter2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 老师基本信息编辑
 */

public class TeacherBasicFragment extends BaseFragment implements TeacherInfoContract.TeacherInfoView {

    /**
     * Assigned by TeacherBasicFragment_ViewBinding from the inflated layout and set back to null
     * by its unbind, so these are usable only while the view is bound.
     */
    @BindView(R.id.iv_user_avatar)      RoundedImageView  ivAvatar;                                // 老师头像
    @BindView(R.id.et_teacher_name)     EditText          etTeacherName;                           // 老师姓名
    @BindView(R.id.rg_teacher_gender)   RadioGroup        rgGender;                                // 老师性别 男女
    /**
     * College and major are plain TextViews: the user does not type into them, and tapping them
     * opens ChooseActivity, whose result fills them in onActivityResult.
     */
    @BindView(R.id.et_teacher_college)  TextView          etCollege;                               // 老师所属院校
    @BindView(R.id.et_teacher_major)    TextView          etMajor;                                 // 老师所在专业
    @BindView(R.id.tv_is_graduate)      TextView          tvGraduate;                              // 老师毕业否
    @BindView(R.id.tv_teacher_where)    TextView          tvWhere;                                 // 老师所在地
    @BindView(R.id.et_study_years)      EditText          etStudyYears;                            // 老师学琴年限
    @BindView(R.id.et_teaching_years)   EditText          etTeachingYears;                         // 老师教学年限
    @BindView(R.id.tv_piano_level)      TextView          tvLevel;                                 // 老师练琴等级

    /**
     * Teacher as read from the arguments; it is only read, to fill the views and to preselect the
     * music-level picker, while every edit goes to the host's editing teacher.
     */
    private TeacherFullModel.Teacher teacher;
    /**
     * Created on first use by getPresenter from TeacherBasicPresenter2.getInstance;
     * createPresenter hands the same instance to the base class.
     */
    private TeacherBasicPresenter2   presenter;
    /**
     * Set in onActivityCreated only when the host is a TeacherEditingActivity and left null for
     * any other host; the text and gender listeners return early while it is null.
     */
    private TeacherEditingActivity   editingActivity;

    /**
     * Provinces and, at the same index, that province's cities, both appended by showArea one
     * entry per province, so the two lists stay the same length and the area picker can link them
     * by position.
     */
    private List<AreaModel.Area>       areas          = new ArrayList<>();
    private List<List<AreaModel.Area>> areaChildren   = new ArrayList<>();
    /**
     * Filled in initView before fillTeacherInfo, because the stored level is mapped to a label
     * through this list.
     */
    private List<String>               musicLevels    = new ArrayList<>();

    // 文本变化后回调去除首尾空格的内容
    private abstract static class TrimmedTextWatcher implements TextWatcher {

        /**
         * Called after every change with the whole current text minus leading and trailing
         * whitespace; for example, " 5 " typed into a years field arrives as "5".
         */
        abstract void onTrimmedText(String trimText);

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Guards the toString call below; with no text the callback is simply not made.
            if (s == null) {
                return;
            }
            String trimText = s.toString().trim();
            onTrimmedText(trimText);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_teacher_basic_info;
    }

    @Override
    protected void initView() {

        // 乐器考级等级
        musicLevels = Arrays.asList(getResources().getStringArray(R.array.music_level_content));

        Bundle bundle = getArguments();

        if (bundle != null) {
            // getSerializable gives null when the key is absent, and fillTeacherInfo returns early
            // on null, so a fragment made without newInstance starts with empty views.
            teacher = (TeacherFullModel.Teacher) bundle.getSerializable("teacher_info");
            // 填充老师基本资料数据
            fillTeacherInfo(teacher);
        }

        // Listeners are attached only after fillTeacherInfo, so its setText and rgGender.check
        // calls fire no watcher or gender listener; only the user's own edits reach the editing
        // teacher.
        rgGender.setOnCheckedChangeListener(this::onGenderChanged);
        etTeacherName.addTextChangedListener(new TrimmedTextWatcher() {
            @Override
            void onTrimmedText(String trimText) {
                // Edits made before onActivityCreated has cached the host are dropped rather than
                // failing.
                if (editingActivity == null) {
                    return;
                }
                editingActivity.getEditingTeacher().setName(trimText);

            }
        });

        etStudyYears.addTextChangedListener(new TrimmedTextWatcher() {
            @Override
            void onTrimmedText(String trimText) {
                if (editingActivity == null) {
                    return;
                }
                // Years are stored as the trimmed text without parsing, so clearing the field
                // stores an empty string.
                editingActivity.getEditingTeacher().setLearnYear(trimText);
            }
        });

        etTeachingYears.addTextChangedListener(new TrimmedTextWatcher() {
            @Override
            void onTrimmedText(String trimText) {
                if (editingActivity == null) {
                    return;
                }
                editingActivity.getEditingTeacher().setStartYear(trimText);
            }
        });

        // Areas are delivered through showArea; until they arrive, tapping the location row does
        // nothing because showAreaPicker returns on an empty list.
        getPresenter().loadAreas();
    }

    // 切换性别 男 女
    @SensorsDataInstrumented
    private void onGenderChanged(RadioGroup group, int checkedId) {
        // The tracking call is made on both paths so each change is recorded even when there is no
        // host to write to.
        if (editingActivity == null) {
            SensorsDataAutoTrackHelper.trackRadioGroup(group, checkedId);

            return;
        }
        // Codes are "1" for the man button, "2" for the women button and "0" for any other id,
        // such as the -1 RadioGroup reports when cleared; fillTeacherInfo reads the same "1" and
        // "2".
        String gender = "0";
        if (checkedId == R.id.rb_gender_man) {
            gender = "1";
        } else if (checkedId == R.id.rb_gender_women) {
            gender = "2";
        }
        editingActivity.getEditingTeacher().setGender(gender);
        SensorsDataAutoTrackHelper.trackRadioGroup(group, checkedId);
    }


    /**
     * No-op: the teacher shown here comes from the fragment arguments.
     */
    @Override
    public void showTeacherInfo(TeacherFullModel model) {

    }

    @Override
    public void showLoading() {
        super.showLoadingDialog();
    }

    @Override
    public void hideLoading() {
        super.dismissLoadingDialog();
    }

    @Override
    public void showEmpty() {

    }

    @Override
    public void showRetry() {

    }

    @Override
    public void showError(String error) {
        // Presenter errors are only shown as a toast; no view state changes.
        ToastUtils.showError(error);
    }

    @Override
    public void showArea(AreaModel model) {
        // A null or empty response leaves the current lists untouched.
        if (model == null || model.getAreas().isEmpty()) {
            return;
        }

        // Each province gets a child list, empty when it has no cities, so onAreaSelected can use
        // one index on both lists.
        for (AreaModel.Area area : model.getAreas()) {
            areas.add(area);
            List<AreaModel.Area> children = new ArrayList<>();
            if (area.getChildren() != null && !area.getChildren().isEmpty()) {
                children.addAll(area.getChildren());
            }
            areaChildren.add(children);
        }
    }

    @Override
    public BasePresenter createPresenter() {
        // Returns the same presenter that getPresenter creates on first use, so the base class and
        // this fragment share one instance.
        return getPresenter();
    }

    /**
     * Stores the teacher under "teacher_info", the key initView reads.
     */
    public static TeacherBasicFragment newInstance(TeacherFullModel.Teacher teacherFullModel) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("teacher_info", teacherFullModel);

        TeacherBasicFragment fragment = new TeacherBasicFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    public TeacherBasicPresenter2 getPresenter() {
        if (presenter == null) {
            presenter = TeacherBasicPresenter2.getInstance();
        }

        return presenter;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getActivity() == null) {
            return;
        }
        // Any other host type leaves editingActivity null, and the edit listeners then ignore
        // input.
        if (getActivity() instanceof TeacherEditingActivity) {
            editingActivity = (TeacherEditingActivity) getActivity();
        }
    }

    // 填充老师基础数据
    private void fillTeacherInfo(TeacherFullModel.Teacher teacher) {
        if (teacher == null) {
            return;
        }
        // 老师头像
        if (!TextUtils.isEmpty(teacher.getThumb())) {
            // The avatar loads only when a thumb is set; the default logo is shown while it loads
            // and if loading fails.
            ImageLoader.with(this)
                    .load(teacher.getThumb())
                    .placeholder(R.drawable.user_image_logo)
                    .error(R.drawable.user_image_logo)
                    .into(ivAvatar);
        }
        // 老师名字
        etTeacherName.setText(teacher.getName());
        // 老师性别
        if ("1".equals(teacher.getGender())) {
            // Gender "1" checks the man button and "2" the women button; any other value leaves
            // the group unchecked.
            rgGender.check(R.id.rb_gender_man);
        } else if ("2".equals(teacher.getGender())) {
            rgGender.check(R.id.rb_gender_women);
        }
        // 所属院校
        etCollege.setText(teacher.getCollege());
        // 所在专业
        etMajor.setText(teacher.getMajor());
        // 老师毕业否
        if ("1".equals(teacher.getIsGraduate())) {
            // Code "1" shows 在校 (in school) and "2" shows 毕业 (graduated), the same codes
            // onGraduateSelected writes as index plus one; other values leave the text as it is.
            tvGraduate.setText("在校");
        } else if ("2".equals(teacher.getIsGraduate())) {
            tvGraduate.setText("毕业");
        }
        // 老师所在地
        StringBuilder sb = new StringBuilder();
        // Province and city are trimmed and joined with no separator, so "A " and " B" show as
        // "AB"; either one may be missing.
        if (!TextUtils.isEmpty(teacher.getProvinceName())) {
            sb.append(teacher.getProvinceName().trim());
        }
        if (!TextUtils.isEmpty(teacher.getCityName())) {
            sb.append(teacher.getCityName().trim());
        }
        tvWhere.setText(sb.toString());
        // 多少年学琴
        if (!TextUtils.isEmpty(teacher.getLearnYear()) && !"0".equals(teacher.getLearnYear())) {
            // A stored "0" counts as no value, so the field stays empty instead of showing 0.
            etStudyYears.setText(teacher.getLearnYear());
        }
        // 多少年教学
        if (!TextUtils.isEmpty(teacher.getStartYear()) && !"0".equals(teacher.getStartYear())) {
            etTeachingYears.setText(teacher.getStartYear());
        }
        // 乐器考级等级
        try {
            // The stored level is 1-based: "3" shows musicLevels.get(2). Out-of-range numbers are
            // skipped. A null or non-numeric level throws and is caught, leaving the label
            // unchanged.
            int level = Integer.valueOf(teacher.getMusicLevel()) - 1;
            if (level >= 0 && level < musicLevels.size()) {
                tvLevel.setText(musicLevels.get(level));
            }
        } catch (Exception ex) {
            ex.getStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled results are ignored for every request code.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case PictureConfig.CHOOSE_REQUEST:
                // The gallery opens in single-select mode, so only the first item is used; an
                // empty result is logged and dropped.
                List<LocalMedia> selects = PictureSelector.obtainMultipleResult(data);

                if (selects == null || selects.size() == 0) {
                    com.orhanobut.logger.Logger.t("TeacherBasicFragment").d((Object) "ignore!uploadLocalTune with null/zero objects!");
                    return;
                }
                LocalMedia selected = selects.get(0);
                String filePath;
                // pickAvatar turns cropping on, so a cropped item's cut path is uploaded in place
                // of the original file.
                if (selected.isCut()) {
                    filePath = selected.getCutPath();
                } else {
                    filePath = selected.getPath();
                }
                // 上传头像
                getPresenter().uploadVideo(getContext(), filePath);

                break;
            // Handles picks carrying extra_search_type 1 or 2, the same values onClick passes to
            // ChooseActivity.start for college and major; the chosen item's name is both displayed
            // and written into the editing teacher.
            case 100:
            int searchType  = data.getIntExtra("extra_search_type", 0);
                StudyDetailModel.MixInfo result = (StudyDetailModel.MixInfo) data.getSerializableExtra("extra_result_data");
                String name = result.getName();
                if (searchType == 1) {
                    // 所属院校
                    etCollege.setText(name);
                    editingActivity.getEditingTeacher().setCollege(name);
                } else if (searchType == 2) {
                    // 所在专业
                    etMajor.setText(name);
                    editingActivity.getEditingTeacher().setMajor(name);
                }
                break;
            default:
                break;
        }
    }

    @OnClick({R.id.ll_teacher_where, R.id.ll_avatar_layout, R.id.ll_editing_learning,
            R.id.tv_navigation_next, R.id.ll_music_level, R.id.et_teacher_college, R.id.et_teacher_major})
    @SensorsDataInstrumented
    public void onClick(View view) {
        // Every branch reaches the tracking call at the end except the next-button path with no
        // activity, which tracks and returns on its own, so each click is tracked once.
        switch (view.getId()) {
            case R.id.ll_avatar_layout:
                pickAvatar();
                break;
            case R.id.ll_teacher_where:
                showAreaPicker();
                break;
            case R.id.ll_editing_learning:
                showGraduateDialog();
                break;
            case R.id.ll_music_level:
                showMusicLevelDialog();
                break;
            case R.id.tv_navigation_next:
                if (getActivity() == null) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }
                // Moving to the next step is left to the host; with any other host the click is
                // only tracked.
                if (getActivity() instanceof TeacherEditingActivity) {
                    TeacherEditingActivity activity = (TeacherEditingActivity) getActivity();
                    activity.showNextStep(true);
                }
                break;
            case R.id.et_teacher_college:
                // Type 1 asks for a college and 2 for a major; onActivityResult tells the results
                // apart by these same numbers.
                ChooseActivity.start(this, 1);
                break;
            case R.id.et_teacher_major:
                ChooseActivity.start(this, 2);
                break;
            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    // 选择头像
    private void pickAvatar() {
        // 没有存储权限时先申请权限
        int r = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Without write-storage permission this tap only requests it; the gallery is not opened in
        // the same call.
        if (r != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), permissions, flag);
        } else {
            // Opens the image gallery in single-select mode with a camera entry, a fixed 1:1 crop
            // and a circular dimmed layer. The result returns under PictureConfig.CHOOSE_REQUEST
            // to onActivityResult.
            PictureSelector.create(this)
                    .openGallery(PictureMimeType.ofImage())
                    .imageSpanCount(3)
                    .selectionMode(PictureConfig.SINGLE)
                    .previewImage(true)
                    .isCamera(true)
                    .isZoomAnim(false)
                    .enableCrop(true)
                    .synOrAsy(true)
                    .glideOverride(160, 160)
                    .freeStyleCropEnabled(false)
                    .circleDimmedLayer(true)
                    .withAspectRatio(1, 1)
                    .showCropFrame(false)
                    .showCropGrid(false)
                    .rotateEnabled(false)
                    .minimumCompressSize(100)
                    .forResult(PictureConfig.CHOOSE_REQUEST);
        }
    }

    // 选择地区
    private void showAreaPicker() {
        if (areas.isEmpty()) {
            return;
        }
        // A new picker is built on each tap and starts at the first province.
        com.bigkoo.pickerview.view.OptionsPickerView pickerView = new com.bigkoo.pickerview.builder.OptionsPickerBuilder(getContext(), this::onAreaSelected)
                .setTitleText(getString(R.string.choose_location))
                .setContentTextSize(20)
                .setDividerColor(0xffcccccc)
                .setSelectOptions(0)
                .setOutSideCancelable(false)
                .setOutSideColor(0x66000000)
                .setSubmitColor(0xff000000)
                .setCancelColor(0xff000000)
                .setTitleColor(0xff000000)
                .build();
        // Passing areaChildren as the second level ties each province to its own city list by
        // index.
        pickerView.setPicker(areas, areaChildren);
        pickerView.show();
    }

    /**
     * options1 indexes areas and option2 indexes that province's cities; for example, (2, 0) takes
     * the third province and its first city. City code and name are written only when the province
     * has cities, while the province fields are written in every case.
     */
    private void onAreaSelected(int options1, int option2, int options3, View view) {
        AreaModel.Area province = areas.get(options1);
        String location = province.getName();
        if (areaChildren.get(options1) != null && !areaChildren.get(options1).isEmpty()) {
            AreaModel.Area city = areaChildren.get(options1).get(option2);
            location += city.getName();
            editingActivity.getEditingTeacher().setCityCode(city.getCode());
            editingActivity.getEditingTeacher().setCityName(city.getName());
        }
        tvWhere.setText(location);
        editingActivity.getEditingTeacher().setProvinceCode(province.getCode());
        editingActivity.getEditingTeacher().setProvinceName(province.getName());

    }

    // 选择乐器考级等级
    private void showMusicLevelDialog() {
        // Loads the same array initView uses if the list is empty at this point, so the picker
        // never opens with no rows.
        if (musicLevels.isEmpty()) {
            musicLevels = Arrays.asList(getResources().getStringArray(R.array.music_level_content));
        }
        int level = 0;
        try {
            // Preselects the teacher's current 1-based level from the arguments. An out-of-range,
            // missing or non-numeric value, or a null teacher, throws or fails the range check and
            // falls back to row 0.
            level = Integer.valueOf(teacher.getMusicLevel()) - 1;
            if (level < 0 || level > musicLevels.size() - 1) {
                level = 0;
            }
        } catch (Exception ex) {
            level = 0;
        }
        com.bigkoo.pickerview.view.OptionsPickerView pickerView = new com.bigkoo.pickerview.builder.OptionsPickerBuilder(getContext(), this::onMusicLevelSelected)
                .setTitleText(getString(R.string.music_level_title))
                .setContentTextSize(20)
                .setDividerColor(0xffcccccc)
                .setSelectOptions(level)
                .setOutSideCancelable(false)
                .setOutSideColor(0x66000000)
                .setSubmitColor(0xff000000)
                .setCancelColor(0xff000000)
                .setTitleColor(0xff000000)
                .build();
        pickerView.setPicker(musicLevels);
        pickerView.show();
    }

    /**
     * options1 is 0-based and is stored 1-based: row 0 saves "1", which fillTeacherInfo maps back
     * to row 0.
     */
    private void onMusicLevelSelected(int options1, int options2, int options3, View view) {
        if (options1 < 0 || options1 > musicLevels.size() - 1) {
            return;
        }
        tvLevel.setText(musicLevels.get(options1));
        editingActivity.getEditingTeacher().setMusicLevel(String.valueOf(options1 + 1));
    }

    // 选择毕业或在校
    private void showGraduateDialog() {
        // Options are read from resources on every tap, and the picker starts at the first row
        // each time.
        final List<String> data = Arrays.asList(getResources().getStringArray(R.array.is_graduate_content));
        // The lambda captures the list so the selection callback can look up the label for the
        // chosen row.
        com.bigkoo.pickerview.view.OptionsPickerView pickerView = new com.bigkoo.pickerview.builder.OptionsPickerBuilder(getContext(), (options1, options2, options3, v) -> onGraduateSelected(data, options1, options2, options3, v))
                .setTitleText(getString(R.string.is_graduate_title))
                .setContentTextSize(20)
                .setDividerColor(0xffcccccc)
                .setSelectOptions(0)
                .setOutSideCancelable(false)
                .setOutSideColor(0x66000000)
                .setSubmitColor(0xff000000)
                .setCancelColor(0xff000000)
                .setTitleColor(0xff000000)
                .build();
        pickerView.setPicker(data);
        pickerView.show();
    }

    /**
     * Stores the row index plus one as the study-status code: row 1 saves "2", which
     * fillTeacherInfo shows as 毕业.
     */
    private void onGraduateSelected(List data, int options1, int options2, int options3, View v) {
        if (options1 < 0 || options1 > data.size() - 1) {
            return;
        }
        tvGraduate.setText((String) data.get(options1));
        editingActivity.getEditingTeacher().setIsGraduate(String.valueOf(options1 + 1));
    }

    @Override
    public void showUploadSuccess(String thumb) {
        // Does nothing once the fragment is detached from its activity or when no thumb comes
        // back.
        if (getActivity() == null) {
            return;
        }

        if (TextUtils.isEmpty(thumb)) {
            return;
        }

        if (!TextUtils.isEmpty(thumb)) {
            if (!thumb.startsWith("http")) {
                thumb = "https://" + thumb;
            }
            ImageLoader.with(this)
                    .load(thumb)
                    .error(R.drawable.user_image_logo)
                    .into(ivAvatar);
        }
        editingActivity.getEditingTeacher().setThumb(thumb);
    }

    @Override
    public void showUploadError(String reason) {
        // A failed upload only shows a toast; the current avatar and the saved thumb stay as they
        // are.
        ToastUtils.showError(reason);
    }
}
