/*
 * Shows a set of staff images in a horizontal thumbnail strip and a ViewPager preview, and lets
 * the user rotate single images in quarter turns before either uploading them or sending the
 * rotations through StaffRotatePresenter. The "rotate_mode" intent extra picks the path. Upload
 * mode builds uploadModels from the "staff_list" paths and may fetch library tunes by id. Preview
 * mode reads UpdateModel entries from "update_list". Both adapters are given staffNames, and
 * showTunes appends to that list and then notifies both. Presenter callbacks (showTunes,
 * onUploadSuccess, onRotateSuccess, onOperationSuccess, showRotateError) drive the loading dialog
 * and decide when the screen finishes.
 */
package com.pelnonor.uploadstaff2.ui.rotate;

import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.pelnonor.core.mvp.BasePresenter;
import com.pelnonor.core.util.ToastUtils;
import com.pelnonor.pandalibrary.base.BaseActivity;
import com.pelnonor.uploadstaff2.R;
import com.pelnonor.uploadstaff2.bus.event.StaffUploadedEvent;
import com.pelnonor.uploadstaff2.rotate.presenter.StaffRotateContract;
import com.pelnonor.uploadstaff2.rotate.presenter.StaffRotatePresenter;
import com.pelnonor.uploadstaff2.model.StaffTunesDetailModel;
import com.pelnonor.uploadstaff2.ui.main.StaffEditActivity;
import com.pelnonor.uploadstaff2.ui.rotate.adapter.StaffListAdapter;
import com.pelnonor.uploadstaff2.ui.rotate.adapter.StaffPreviewAdapter;
import com.pelnonor.uploadstaff2.ui.rotate.model.StaffRotateInfo;
import com.pelnonor.uploadstaff2.ui.rotate.model.UpdateModel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Stack;

import org.greenrobot.eventbus.EventBus;

public class StaffRotateActivity extends BaseActivity implements View.OnClickListener, StaffRotateContract.View2 {

    /**
     * Values expected in the "rotate_mode" extra. initView treats anything other than the upload
     * value as the preview path, while onClick checks each constant explicitly.
     */
    public static final String ROTATE_MODE_UPLOAD = "rotate_mode_upload";
    public static final String ROTATE_MODE_PREVIEW = "rotate_mode_preview";
    RecyclerView staffListView;
    StaffListAdapter staffListAdapter;

    ViewPager previewPager;
    StaffPreviewAdapter previewAdapter;

    Button cancelButton;
    Button rotateButton;
    Button confirmButton;
    ImageView backImage;
    TextView editText;
    TextView indexText;
    RelativeLayout rotateLayout;
    /**
     * Schedule id from the intent, defaulting to 0. It is passed to both uploads and to
     * StaffEditActivity on success.
     */
    private int scheduleId;
    /**
     * Index of the page on screen, kept in step by onPageSelected. A rotate click uses it to
     * choose which model to change.
     */
    private int currentPosition = 0;
    /**
     * True while the strip and rotate bar are shown (setPreviewMode), and false in the zoomed
     * single-page state (setEditMode).
     */
    private boolean isOverview = false;
    /**
     * Set by updateRotateButton when any UpdateModel angle is not a multiple of 360. In preview
     * mode, confirm submits only while this is true.
     */
    private boolean hasRotation = false;
    private String rotateMode;

    StaffRotatePresenter presenter = new StaffRotatePresenter<>();
    ArrayList<String> staffNames = new ArrayList<>();
    /**
     * Preview-mode items from "update_list"; a non-null tune id marks a library score.
     */
    ArrayList<UpdateModel> updateModels = new ArrayList<>();
    /**
     * Local upload images, always at the front of staffNames, so index i here matches page i.
     */
    ArrayList<StaffRotateInfo> uploadModels = new ArrayList<>();
    /**
     * Library tunes returned by the presenter, appended after the local images.
     */
    ArrayList<StaffRotateInfo> staffModels = new ArrayList<>();
    /**
     * Ids from "opern_staff_id_list", sent by uploadStaffByIds. The set is replaced only when
     * loadOpernStaff finds tune ids.
     */
    Set<String> staffIdSet = new HashSet<>();
    /**
     * Non-null only while a rotation batch is running. submitRotations ignores repeated taps while
     * it is set, and the success and error callbacks reset it.
     */
    Stack<UpdateModel> pendingRotations = null;


    @Override
    protected BasePresenter createPresenter() {
        return getPresenter();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_staff_rotate;
    }

    @Override
    protected void initView() {
        // Missing extras fall back to schedule 0 and the first page.
        scheduleId = getIntent().getIntExtra("schedule_id", 0);
        currentPosition = getIntent().getIntExtra("current_position", 0);
        rotateMode = getIntent().getStringExtra("rotate_mode");

        rotateLayout = findViewById(R.id.rl_rotate);

        indexText = findViewById(R.id.tv_staff_index);
        backImage = findViewById(R.id.iv_back);
        backImage.setOnClickListener(this);
        editText = findViewById(R.id.tv_edit);
        editText.setOnClickListener(this);

        cancelButton = findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(this);
        confirmButton = findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(this);
        rotateButton = findViewById(R.id.btn_rotate);
        rotateButton.setOnClickListener(this);

        previewPager = findViewById(R.id.vp_staff_preview);
        staffListView = findViewById(R.id.rv_staff_list);

        // Each local path becomes a StaffRotateInfo with rotation 0 and no label before the
        // library tunes are requested. The tunes arrive later in showTunes, so pages below
        // uploadModels.size() are local images and the rest are library tunes.
        if (rotateMode.equals(ROTATE_MODE_UPLOAD)) {
            staffNames = getIntent().getStringArrayListExtra("staff_list");
            for (String url : staffNames) {
                StaffRotateInfo rotateInfo = new StaffRotateInfo();
                rotateInfo.setLabel(null);
                rotateInfo.setPath(url);
                rotateInfo.setRotation(0);
                uploadModels.add(rotateInfo);
            }
            loadOpernStaff();

        } else {
            loadUpdateList();
        }
        Log.i("images", "" + staffNames.size());
        staffListView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        staffListAdapter = new StaffListAdapter(this);
        staffListAdapter.setItems(staffNames);
        staffListAdapter.setItemClickListener(this::onStaffItemClick);
        staffListView.setAdapter(staffListAdapter);


        previewAdapter = new StaffPreviewAdapter(this);
        previewAdapter.setItems((staffNames));
        // Asks the pager to keep pages within size minus one of the current one, so 5 images give
        // a limit of 4 and every page stays created. showTunes repeats this after the list grows.
        previewPager.setOffscreenPageLimit(staffNames.size() - 1);
        previewPager.setAdapter(previewAdapter);
        previewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                staffListAdapter.setSelectedPosition(i);
                staffListView.scrollToPosition(i);
                currentPosition = i;
                // On page index 2 of 5 this renders "3" in dark grey followed by "/5" in light
                // grey.
                indexText.setText(Html.fromHtml("<font color='#444444'>" + (currentPosition + 1) + "</font><font color='#a1a1a1'>/" + previewAdapter.getCount() + "</font>"));

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        //上传页面不显示编辑按钮
        if(getIntent().getStringExtra("rotate_mode").equals(ROTATE_MODE_UPLOAD)){
            confirmButton.setBackground(getResources().getDrawable(R.drawable.ic_complete));
            isOverview = true;
        }

        // Upload mode opens straight in the overview. Preview mode defers the zoom with post so
        // the pager has a width for the pivot in setEditMode.
        if (isOverview) {
            setPreviewMode(false);
        } else {
            previewPager.post(this::restorePreview);
        }


    }

    /**
     * Moving the pager also fires onPageSelected, which updates currentPosition, the strip scroll
     * and the counter.
     */
    private void onStaffItemClick(View view, int i) {
        staffListAdapter.setSelectedPosition(i);
        previewPager.setCurrentItem(i);
    }

    /**
     * Zooms into the page the caller asked for and sets the counter directly, because
     * setCurrentItem does not fire onPageSelected when the page is unchanged, e.g. at position 0.
     */
    private void restorePreview() {
        setEditMode(false);
        previewPager.setCurrentItem(currentPosition);
        indexText.setText(Html.fromHtml("<font color='#444444'>" + (currentPosition + 1) + "</font><font color='#a1a1a1'>/" + previewAdapter.getCount() + "</font>"));
    }

    /**
     * Unboxes the "opern_list" ids into an int array for the presenter. With no ids, no request is
     * made and no loading dialog is shown.
     */
    private void loadOpernStaff() {
        final List<Integer> ids = getIntent().getIntegerArrayListExtra("opern_list");
        if (ids == null || ids.size() == 0) return;
        staffIdSet = new HashSet<>(getIntent().getStringArrayListExtra("opern_staff_id_list"));
        int[] tuneIds = new int[ids.size()];
        for (int i = 0; i < ids.size(); i++) {
            tuneIds[i] = ids.get(i);
        }
        showLoading();
        getPresenter().loadStaffTunesDetail(this, tuneIds);
    }


    @Override
    public void showTunes(List<StaffTunesDetailModel.TunesModel> tunes) {
        for (StaffTunesDetailModel.TunesModel tunesModel : tunes) {
            StaffRotateInfo model = new StaffRotateInfo();
            model.setRotation(0);
            model.setLabel(tunesModel.getId());
            model.setPath(tunesModel.getFullPicUrl(this));
            staffModels.add(model);
            staffNames.add(model.getPath());
        }
        hideLoading();
        staffListAdapter.notifyDataSetChanged();
        previewAdapter.notifyDataSetChanged();
        previewPager.setOffscreenPageLimit(staffNames.size() - 1);
        Log.i(tag, "" + tunes.size());
    }

    /**
     * Overview state: the pager returns to scale 1 around its top centre, the strip and rotate bar
     * become opaque, and the counter is hidden. withAnim chooses animated or immediate changes.
     */
    private void setPreviewMode(boolean withAnim) {
        editText.setVisibility(View.GONE);
        isOverview = true;
        previewPager.setPivotX(previewPager.getWidth() / 2);
        previewPager.setPivotY(0);
        if (withAnim) {
            previewPager.animate().scaleX(1f);
            previewPager.animate().scaleY(1f);
            rotateLayout.animate().alpha(1f);
            staffListView.animate().alpha(1f);
            indexText.animate().alpha(0f);
        } else {
            previewPager.setScaleX(1f);
            previewPager.setScaleY(1f);
            rotateLayout.setAlpha(1f);
            staffListView.setAlpha(1f);
            indexText.setAlpha(0);
        }

    }

    /**
     * Single-page state: the pager is enlarged to 1.1 from its top centre so it grows downward,
     * the strip and rotate bar fade out, and the counter and edit link appear.
     */
    private void setEditMode(boolean withAnim) {
        isOverview = false;
        editText.setVisibility(View.VISIBLE);
        previewPager.setPivotX(previewPager.getWidth() / 2);
        previewPager.setPivotY(0);
        if (withAnim) {
            previewPager.animate().scaleX(1.1f);
            previewPager.animate().scaleY(1.1f);
            rotateLayout.animate().alpha(0f);
            staffListView.animate().alpha(0f);
            indexText.animate().alpha(1f);
        } else {
            previewPager.setScaleX(1.1f);
            previewPager.setScaleY(1.1f);
            rotateLayout.setAlpha(0f);
            staffListView.setAlpha(0f);
            indexText.setAlpha(1f);
        }

    }

    /**
     * Fills staffNames with each update's URL in order, so page i maps to updateModels index i.
     */
    private void loadUpdateList() {
        updateModels = (ArrayList<UpdateModel>) getIntent().getSerializableExtra("update_list");
        for (UpdateModel model : updateModels) {
            staffNames.add(model.getUrl());
        }
    }

    protected StaffRotatePresenter getPresenter() {
        return presenter;
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // In preview mode, cancel returns to the zoomed single page instead of leaving the screen.
        if (viewId == R.id.btn_cancel) {
            if (rotateMode.equals(ROTATE_MODE_PREVIEW)) {
                setEditMode(true);
            } else {
                setResult(RESULT_CANCELED);
                finish();
            }
        } else if (viewId == R.id.btn_confirm) {
            // With no local images, only the library-id operation runs. Otherwise the local upload
            // starts first, and onUploadSuccess chains the id operation if library tunes were
            // loaded.
            if (rotateMode.equals(ROTATE_MODE_UPLOAD)) {
                showLoading();
                if (uploadModels == null || uploadModels.size() == 0) {
                    uploadStaffByIds();
                } else {
                    getPresenter().startLocalTuneUpload(scheduleId, this);
                }
            } else {
                if (hasRotation) {
                    submitRotations();
                }
            }
        } else if (viewId == R.id.btn_rotate) {
            // Library scores cannot rotate. In preview mode they carry a tune id; in upload mode
            // they sit at or beyond uploadModels.size(). Either case shows an info toast instead.
            if (rotateMode.equals(ROTATE_MODE_PREVIEW)) {
                if (updateModels.get(currentPosition).getTuneId() != null) {
                    ToastUtils.showInfo("曲谱库曲谱不可旋转");
                    return;
                }
            } else if (rotateMode.equals(ROTATE_MODE_UPLOAD)) {
                if (currentPosition >= uploadModels.size()) {
                    ToastUtils.showInfo("曲谱库曲谱不可旋转");
                    return;
                }
            }
            previewAdapter.animateRotation();

            if (rotateMode.equals(ROTATE_MODE_PREVIEW)) {
                // Records nothing while the adapter's rotation is not a whole quarter turn.
                // Otherwise it stores that rotation plus 90, e.g. 270 becomes 360, which
                // updateRotateButton counts as unrotated.
                if (previewAdapter.getCurrentRotation() % 90 != 0) return;
                updateModels.get(currentPosition).setAngle(previewAdapter.getCurrentRotation() + 90);
                updateRotateButton();
            } else if (rotateMode.equals(ROTATE_MODE_UPLOAD)) {
                if (previewAdapter.getCurrentRotation() % 90 != 0) return;
                uploadModels.get(currentPosition).setRotation(previewAdapter.getCurrentRotation() + 90);
            }
        } else if (viewId == R.id.iv_back) {
            setResult(RESULT_CANCELED);
            finish();
        } else if (viewId == R.id.tv_edit) {
            setPreviewMode(true);
        }
    }

    /**
     * Recomputes hasRotation over all models on each rotate and swaps the confirm drawable to
     * match. For example, four quarter turns on one image bring its angle to 360 and disable
     * confirm again.
     */
    private void updateRotateButton() {
        hasRotation = false;
        for (UpdateModel model : updateModels) {
            if (model.getAngle() % 360 != 0) {
                hasRotation = true;
            }
        }
        if (hasRotation) {
            confirmButton.setBackground(getResources().getDrawable(R.drawable.ic_complete));

        } else {
            confirmButton.setBackground(getResources().getDrawable(R.drawable.ic_complete_disable));
        }
    }

    @Override
    public List<StaffRotateInfo> getRotateItems() {
        List<StaffRotateInfo> itemInfos = new ArrayList<>();
        for (int i = 0; i < uploadModels.size(); i++) {
            StaffRotateInfo rotateInfo = new StaffRotateInfo();
            rotateInfo.setPath(previewAdapter.getItem(i));
            rotateInfo.setRotation(previewPager.getChildAt(i).findViewById(R.id.iv_staff_preview).getRotation() % 360);
            itemInfos.add(rotateInfo);
        }
        return itemInfos;
    }

    /**
     * Pushes every model whose angle is not a multiple of 360 and sends only the top one.
     * onRotateSuccess pops the next, so requests run one at a time in reverse list order.
     */
    private void submitRotations() {
        if (pendingRotations != null) return;
        pendingRotations = new Stack<>();
        for (UpdateModel model : updateModels) {
            if (model.getAngle() % 360 != 0) {
                pendingRotations.push(model);
            }
        }
        if (pendingRotations.size() > 0) {
            showLoading();
            getPresenter().rotateRemoteStaffWithModel(this, pendingRotations.pop());
        }
    }

    private void uploadStaffByIds() {
        getPresenter().uploadStaffOperations(staffIdSet, scheduleId);
    }

    @Override
    public void onRotateSuccess() {
        if (pendingRotations.size() > 0) {
            getPresenter().rotateRemoteStaffWithModel(this, pendingRotations.pop());
        } else {
            pendingRotations = null;
            hideLoading();
            finish();
        }
    }

    @Override
    public void showRotateError(String errorMsg) {
        ToastUtils.showError(errorMsg);
        hideLoading();
        pendingRotations = null;
    }

    @Override
    public void onUploadSuccess() {
        if (staffModels != null && staffModels.size() > 0) {
            uploadStaffByIds();
        } else {
            // Glide must clear its memory cache on the main thread and its disk cache off it,
            // hence the split. The event then tells listeners that staff changed before the edit
            // screen opens.
            Glide.get(getApplicationContext()).clearMemory();
            new Thread(this::clearDiskCacheAsync).start();
            EventBus.getDefault().post(new StaffUploadedEvent());
            setResult(RESULT_OK);
            ToastUtils.showSuccessWithImg(getResources().getString(R.string.staff_upload_success));
            StaffEditActivity.start(this, scheduleId);
            finish();
        }

    }

    private void clearDiskCacheAsync() {
        Glide.get(getApplicationContext()).clearDiskCache();
    }

    @Override
    public void onOperationSuccess() {
        Glide.get(getApplicationContext()).clearMemory();
        new Thread(this::clearDiskCache2).start();
        EventBus.getDefault().post(new StaffUploadedEvent());
        setResult(RESULT_OK);
        ToastUtils.showSuccessWithImg(getResources().getString(R.string.staff_upload_success));
        StaffEditActivity.start(this, scheduleId);
        finish();
    }

    private void clearDiskCache2() {
        Glide.get(getApplicationContext()).clearDiskCache();
    }


    @Override
    public void showErrorMessage(String error) {
        ToastUtils.showErrorWithImg(error);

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
    public void showProgress() {
        showLoading();
    }

    public void hideProgress() {
        hideLoading();
    }

}
