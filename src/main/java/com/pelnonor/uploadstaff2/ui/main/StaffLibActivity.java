/*
 * Entry screen for uploading staff pictures to a schedule. It shows a paged list of books, loaded
 * ten at a time with load-more, under a header gallery of recent uploads. Search, book taps and
 * history taps lead to other screens. The local upload chain runs: permission check, then the
 * picture selector (request 188), then the rotate screen (request 190), and on success this screen
 * finishes and StaffEditActivity opens. The static scheduleId and isTeacher are shared with
 * StaffEditActivity, and each activity's initViews overwrites them.
 */
package com.pelnonor.uploadstaff2.ui.main;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.orhanobut.logger.Logger;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.PictureFileUtils;
import com.pelnonor.core.mvp.BasePresenter;
import com.pelnonor.core.util.PreferenceUtils;
import com.pelnonor.core.util.ToastUtils;
import com.pelnonor.uploadstaff2.R;
import com.pelnonor.uploadstaff2.booklist.BookListContract;
import com.pelnonor.uploadstaff2.booklist.BookListPresenter;
import com.pelnonor.uploadstaff2.model.StaffBookListModel;
import com.pelnonor.uploadstaff2.model.StaffTuneHistoryModel;
import com.pelnonor.uploadstaff2.event.StaffLibResumeEvent;
import com.pelnonor.uploadstaff2.ui.base.ToolbarActivity;
import com.pelnonor.uploadstaff2.ui.history.StaffHistoryActivity;
import com.pelnonor.uploadstaff2.ui.list.StaffListActivity;
import com.pelnonor.uploadstaff2.ui.main.adapter.StaffBooksAdapter;
import com.pelnonor.uploadstaff2.ui.main.view.StaffHistoryGalleryView;
import com.pelnonor.uploadstaff2.ui.main.view.StaffLibGuide;
import com.pelnonor.uploadstaff2.ui.rotate.StaffRotateActivity;
import com.pelnonor.uploadstaff2.ui.search.StaffSearchActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class StaffLibActivity extends ToolbarActivity implements BookListContract.BookListView {
    /**
     * Static and shared with StaffEditActivity, so whichever screen ran initViews last decides the
     * value.
     */
    public static int scheduleId;
    public static boolean isTeacher = false;
    @BindView(R.id.rv_staff_list)
    RecyclerView rvStaffList;
    @BindView(R.id.tv_search)
    TextView searchView;
    @BindView(R.id.tv_toolbar_right)
    TextView tvUpload;
    private StaffBooksAdapter booksAdapter;
    private StaffHistoryGalleryView historyGallery;
    private StaffLibGuide guideView;
    private int pageIndex = 0;
    private BookListPresenter presenter = new BookListPresenter();
    /**
     * Both storage permissions are requested together under code 1, which
     * onRequestPermissionsResult matches.
     */
    private static String[] storagePermissions = {Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static int permissionRequestCode = 1;
    @Override
    protected BasePresenter createPresenter() {
        return getPresenter();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.t(StaffLibActivity.class.getSimpleName()).d("onActivityResult");
        // A cancelled result is ignored for both request codes.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // 188 is the request code passed to forResult in openGallery2.
                case 188:
                    // 图片选择结果回调
                    List<LocalMedia> localMedias = PictureSelector.obtainMultipleResult(data);
                    if (localMedias == null || localMedias.size() == 0) {
                        Logger.t(StaffLibActivity.class.getSimpleName()).d("ignore!uploadLocalTune with null/zero objects!");
                        return;
                    }
                    ArrayList<String> data_list = new ArrayList<>();
                    for (LocalMedia localMedia : localMedias) {
                        data_list.add(localMedia.getPath());
                    }
                    // The selected file paths go to the rotate screen in upload mode, and its
                    // result comes back here as 190.
                    Intent intent1 = new Intent(this, StaffRotateActivity.class);
                    intent1.putExtra("schedule_id", getStaffId());
                    intent1.putExtra("rotate_mode", "rotate_mode_upload");
                    intent1.putStringArrayListExtra("staff_list", data_list);
                    startActivityForResult(intent1, 190);
                    break;
                // The rotate screen finished the upload. This screen closes and the editor opens
                // for the same schedule.
                case 190:
                    ToastUtils.showSuccessWithImg(getResources().getString(R.string.staff_upload_success));
                    finish();
                    StaffEditActivity.start(this, getStaffId());
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Deletes the picture selector's cache files when the screen is destroyed.
        PictureFileUtils.deleteCacheDirFile(this);
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_staff_lib;
    }

    protected BookListPresenter getPresenter() {
        return presenter;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posts a resume event on every resume, including coming back from another screen.
        EventBus.getDefault().post(new StaffLibResumeEvent());
    }

    @Override
    protected void initViews() {
        // Unlike the editor, a missing schedule id (0) doesn't stop the books from loading.
        scheduleId = getIntent().getIntExtra("schedule_id",0);
        isTeacher = getIntent().getBooleanExtra("is_teacher", false);
        tvUpload.setText(R.string.staff_local_upload);
        tvUpload.setTextColor(getResources().getColor(R.color.text_staff));
        initRecyclerView();
        // Asks for the first page. Results come back through showBooks, and the recent tunes
        // through showRecentTunes.
        getPresenter().loadBooks("", 0);
        getPresenter().loadRecentTunes();
    }


    @Override
    protected int getTitleRes() {
        return R.string.staff_upload;
    }

    @Override
    protected int getStaffId() {
        return scheduleId;
    }

    @Override
    public void showBooks(List<StaffBookListModel.BookModel> books) {
        // A fresh list always starts scrolled to the top.
        if (rvStaffList != null) rvStaffList.scrollToPosition(0);
        showContentState();
        showBookList(books, true);
        // Turns load-more back on after a refresh, because showBookList may have ended it.
        booksAdapter.setEnableLoadMore(true);
    }

    @Override
    public void showLoadFailed(String msg) {
        showErrorText(msg);
    }

    @Override
    public void showMoreBooks(List<StaffBookListModel.BookModel> books) {
        showBookList(books, false);
    }

    @Override
    public void showRecentTunes(List<StaffTuneHistoryModel.TuneHistoryModel> tunes) {
        historyGallery.setData(tunes);
    }

    @Override
    protected void reloadData() {
        getPresenter().loadBooks("", 0);
        getPresenter().loadRecentTunes();
    }

    @Override
    public void showNetworkError() {
        showErrorState();
    }

    @Override
    public void showEmpty() {
        showEmptyState();
    }

    @OnClick({R.id.tv_search})
    void onSearchClicked() {
        StaffSearchActivity.start(this, scheduleId);
    }

    @OnClick({R.id.tv_toolbar_right})
    void onLocalUploadClicked() {
        // The permission check and the gallery run only above API 21. On API 21 or lower the tap
        // does nothing.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            int permission = ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // Only the write permission is checked, but both storage permissions are asked for.
            if (permission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, storagePermissions, permissionRequestCode);
            } else {
                openGallery2();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == permissionRequestCode) {
            // The gallery opens only if every requested permission was granted. Each denied one
            // shows its own error toast, so two denials give two toasts.
            boolean isSuccess = true;
            for (int i = 0; i < permissions.length; i++) {
                Log.i("MainActivity", "申请的权限为：" + permissions[i] + ",申请结果：" + grantResults[i]);
                if(grantResults[i]!=PackageManager.PERMISSION_GRANTED) {
                    ToastUtils.showError(R.string.staff_upload_permission);
                    isSuccess = false;
                }
            }
            if (isSuccess) {
                openGallery2();
            }
        }
    }

    private void initRecyclerView() {
        rvStaffList.setLayoutManager(new LinearLayoutManager(this));
        // Starts with no data. showBookList fills it.
        booksAdapter = new StaffBooksAdapter(R.layout.item_staff_library_view, null);
        booksAdapter.setOnItemClickListener(this::onBookClicked);
        // The load-more listener calls loadNextPage when the user scrolls to the end of a full
        // page.
        booksAdapter.disableLoadMoreIfNotFullPage(rvStaffList);
        booksAdapter.setOnLoadMoreListener(this::loadNextPage, rvStaffList);
        historyGallery = new StaffHistoryGalleryView(this);
        historyGallery.setOnEventListener(this::onHistoryClicked);
        // The recent-uploads gallery is added as a list header and starts hidden.
        historyGallery.setVisibility(View.GONE);
        booksAdapter.addHeaderView(historyGallery);
        rvStaffList.setAdapter(booksAdapter);
    }

    private void onBookClicked(BaseQuickAdapter adapter, View view, int position) {
        // Reads the book from the adapter's data at the clicked position. The book id must parse
        // as an int, or NumberFormatException is thrown.
        StaffBookListModel.BookModel model = (StaffBookListModel.BookModel) adapter.getData().get(position);
        final String bookId = model.getId();
        final String bookName = model.getName();
        StaffListActivity.start(this, Integer.parseInt(bookId),scheduleId,bookName);
    }

    private void loadNextPage() {
        requestBooks();
    }

    private void onHistoryClicked(StaffTuneHistoryModel.TuneHistoryModel tune) {
        StaffHistoryActivity.start2(this,scheduleId,tune.getScheduleDate());
    }

    /**
     * pageIndex counts the pages loaded so far, so it is also the number of the next page to ask
     * for.
     */
    private void requestBooks() {
        getPresenter().loadMoreBooks("", pageIndex);
    }

    /**
     * clearAddCount is true for a fresh first page (from showBooks) and false for an appended
     * page. Trace: a first page of 10 books takes pageIndex from 0 to 1 and calls
     * loadMoreComplete. The next request asks for page 1 and gets 4 books, so pageIndex becomes 2,
     * the books are appended and, being fewer than 10, loadMoreEnd stops paging.
     */
    private void showBookList(List<StaffBookListModel.BookModel> books, boolean clearAddCount) {
        if (clearAddCount) pageIndex = 0;
        // An empty first page leaves the adapter's old data in place. An empty later page just
        // ends load-more.
        if (books == null || books.isEmpty()) {
            if (clearAddCount) showContentState();
            else booksAdapter.loadMoreEnd(false);
            return;
        }
        pageIndex++;
        if (clearAddCount) {
            showContentState();
            booksAdapter.setNewData(books);
            // The guide shows only while the stored flag is 0, and showGuideView sets it to 1 once
            // the guide is shown.
            if ((int) PreferenceUtils.get(this, "staff_lib_guide", 0) == 0) showGuideWhenReady(); //首次加载引导页面
        } else booksAdapter.addData(books);
        // With BaseQuickAdapter, loadMoreEnd(true) hides the end-of-list footer. A short first
        // page shows no footer, and a short later page shows it.
        if (books.size() < 10) booksAdapter.loadMoreEnd(clearAddCount);
        else booksAdapter.loadMoreComplete();
    }

    private void showGuideWhenReady() {
        // Posting waits until the RecyclerView has laid out its children, so child 0 exists when
        // it is looked up.
        rvStaffList.post(this::showGuideView);
    }

    private void showGuideView() {
        if (rvStaffList == null) return;
        if (guideView != null && guideView.isShowing()) return;
        // If nothing is laid out yet, no guide appears and the flag stays 0, so the next fresh
        // load tries again.
        View view = rvStaffList.getLayoutManager().getChildAt(0);
        if (view != null) {
            guideView = new StaffLibGuide(this);
            guideView.showAsDropDown(view);
            guideView.setTouchInterceptor(this::onGuideTouch);
            PreferenceUtils.put(this, "staff_lib_guide", 1);
        }
    }

    /**
     * Any touch closes the guide and consumes the event.
     */
    private boolean onGuideTouch(View view, MotionEvent event) {
        if (guideView == null) return false;
        guideView.dismiss();
        return true;
    }

    /**
     * Opens a multi-select image gallery of up to nine pictures, with a camera entry and
     * compression. The result returns to onActivityResult with code 188.
     */
    private void openGallery2() {
        //相册
        PictureSelector.create(StaffLibActivity.this).openGallery(PictureMimeType.ofImage())
                .imageSpanCount(3)// 每行显示个数 int
                .selectionMode(2)// 多选
                .maxSelectNum(9)// 最大图片选择数量 int
                .isCamera(true)// 是否显示拍照按钮 true or false
                .isZoomAnim(false)// 图片列表点击 缩放效果
                .showCropFrame(false)// 是否显示裁剪矩形边框
                .showCropGrid(false)// 是否显示裁剪矩形网格
                .compress(true)// 是否压缩 true or false
                .rotateEnabled(false)// 裁剪是否可旋转图片 true or false
                .forResult(188);//结果回调onActivityResult code
    }
}
