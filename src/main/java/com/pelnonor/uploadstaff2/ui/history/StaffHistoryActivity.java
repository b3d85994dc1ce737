/*
 * Shows a schedule's tune history as a four-column grid grouped under date headers, lets the user
 * tick entries, and sends the ticked ones to the rotate screen for upload. initViews reads the
 * timestamp and schedule id from the launching intent, sets up the list and asks the presenter to
 * load; the presenter answers through showHistory, showEmpty or the error callbacks. Selection is
 * kept both in each model's select flag and in selectedItems. selectedPosition records the last
 * tapped row so that a later activity result can act on it.
 */
package com.pelnonor.uploadstaff2.ui.history;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.pelnonor.core.mvp.BasePresenter;
import com.pelnonor.core.util.ToastUtils;
import com.pelnonor.uploadstaff2.R;
import com.pelnonor.uploadstaff2.presenter.HistoryContract;
import com.pelnonor.uploadstaff2.presenter.HistoryPresenter;
import com.pelnonor.uploadstaff2.model.StaffTuneFullHistoryModel;
import com.pelnonor.uploadstaff2.ui.base.ToolbarActivity;
import com.pelnonor.uploadstaff2.ui.detail.StaffDetailActivity;
import com.pelnonor.uploadstaff2.ui.history.adapter.StaffHistoryAdapter;
import com.pelnonor.uploadstaff2.ui.main.StaffEditActivity;
import com.pelnonor.uploadstaff2.ui.rotate.StaffRotateActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class StaffHistoryActivity extends ToolbarActivity implements HistoryContract.HistoryView {

    /**
     * These extra keys must match the ones initViews reads; a missing schedule_id falls back to 0.
     */
    public static void start2(Context context, int scheduleId, String timestamp) {
        Intent intent = new Intent(context, StaffHistoryActivity.class);
        intent.putExtra("timestamp", timestamp);
        intent.putExtra("schedule_id", scheduleId);
        context.startActivity(intent);
    }

    @BindView(R.id.rv_staff_history)
    RecyclerView mListView;
    private GridLayoutManager layoutManager;
    private StaffHistoryAdapter adapter;
    private String timestamp;
    private int scheduleId;
    /**
     * Row index of the date header matching timestamp; buildSectionedList sets it and showHistory
     * scrolls there.
     */
    private int targetPosition;
    private HistoryPresenter presenter = new HistoryPresenter();
    /**
     * Row index of the last tapped cover or checkbox, reused by onActivityResult when result code
     * 110 comes back.
     */
    private int selectedPosition;
    private List<StaffTuneFullHistoryModel.TuneFullHistoryModel> selectedItems = new ArrayList<>();

    @Override
    protected int getTitleRes() {
        return R.string.staff_history_title;
    }

    @Override
    protected int getStaffId() {
        return scheduleId;
    }

    @Override
    protected BasePresenter createPresenter() {
        // createPresenter, initViews and reloadData all reach the same HistoryPresenter instance
        // through retryLoad.
        return retryLoad();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_staff_history;
    }

    protected HistoryPresenter retryLoad() {
        return presenter;
    }

    @Override
    protected void initViews() {
        timestamp = getIntent().getStringExtra("timestamp");
        scheduleId = getIntent().getIntExtra("schedule_id", 0);
        setupList();
        retryLoad().loadRecentHistory();
    }

    @Override
    public void showHistory(List<StaffTuneFullHistoryModel.TuneFullHistoryModel> result) {
        // buildSectionedList returns null for a null or empty result, which leads to the empty
        // state.
        List<StaffTuneFullHistoryModel.HistoryItem> results = buildSectionedList(result);
        if (results == null || results.isEmpty()) {
            showEmptyState();
            return;
        }
        showContentState();
        StaffTuneFullHistoryModel.TitleHistoryModel titleItem = new StaffTuneFullHistoryModel.TitleHistoryModel();
        // The hint row is appended after all dated rows; like type 10001, type 10003 spans the
        // full grid width.
        titleItem.setItemType(10003);
        titleItem.setTitle(getString(R.string.staff_history_counting_hint));
        results.add(titleItem);
        adapter.setNewData(results);
        // A target of 0, the first header, causes no scroll, since the list already starts there.
        if (targetPosition > 0) {
            scrollToPosition(targetPosition);
        }
    }

    @Override
    public void showErrorDetail(String msg) {
        showErrorText(msg);
    }

    @Override
    public void showEmpty() {
        showEmptyState();
    }

    @Override
    protected void reloadData() {
        retryLoad().loadRecentHistory();
    }

    @Override
    public void showNetworkError() {
        showErrorState();
    }

    @OnClick
    void uploadSelectorSchedule(View view) {
        if (selectedItems.size() == 0) {
            ToastUtils.showInfo(R.string.staff_history_select_empty);
            return;
        }
        // The work runs on a new thread because Glide's submit().get() blocks until the picture is
        // downloaded; the progress indicator is shown and hidden through runOnUiThread.
        HashSet localFiles = new HashSet();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showProgress();
                    }
                });
                ArrayList<String> staffList = new ArrayList<>();
                ArrayList<String> ids = new ArrayList<>();
                ArrayList<Integer> operaIds = new ArrayList<>();
                for (int i = 0; i < selectedItems.size(); i++) {
                    // Entries with a non-empty opern name are passed by opern id plus their ids
                    // list; the others are sent as the local file path of their downloaded
                    // picture.
                    if (!TextUtils.isEmpty(selectedItems.get(i).getOpernName())) {
                        operaIds.add(selectedItems.get(i).getOpernId());
                        ids.addAll(selectedItems.get(i).getIds());
                    } else {
                        File pic = null;
                        try {
                            pic = Glide.with(StaffHistoryActivity.this)
                                    .downloadOnly()
                                    .load(selectedItems.get(i).getPicUrl())
                                    .submit().get();
                            // A path already collected is skipped, so two entries that resolve to
                            // the same cached file yield one path.
                            if (!staffList.contains(pic.getAbsolutePath())) {
                                Log.i("StaffLocalCache", pic.getAbsolutePath());
                                staffList.add(pic.getAbsolutePath());
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } catch (ExecutionException e) {
                            e.printStackTrace();
                        }
                    }
                }

                Intent intent = new Intent(StaffHistoryActivity.this, StaffRotateActivity.class);
                intent.putExtra("schedule_id", getStaffId());
                intent.putExtra("rotate_mode", "rotate_mode_upload");
                intent.putStringArrayListExtra("staff_list", staffList);
                intent.putIntegerArrayListExtra("opern_list", operaIds);
                intent.putStringArrayListExtra("opern_staff_id_list", ids);
                // onActivityResult checks request code 190 to detect a finished upload.
                startActivityForResult(intent, 190);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                    }
                });
            }

            private void showProgress() {
                showLoading();
            }

            private void hideProgress() {
                hideLoading();
            }
        });
        thread.start();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On a successful upload this screen closes, and the edit screen for the same schedule id
        // opens.
        if (resultCode == Activity.RESULT_OK && requestCode == 190) {
            ToastUtils.showSuccessWithImg(getResources().getString(R.string.staff_upload_success));
            finish();
            StaffEditActivity.start(this, getStaffId());
        }
        // Result code 110 marks the row at selectedPosition as selected. If that row's checkbox is
        // on screen and already ticked, nothing changes. Otherwise the selection is toggled, the
        // checkbox is ticked, and the model is added to selectedItems unless it is already there.
        if (resultCode == 110) {
            // The lookup can yield null when the row is not currently laid out, which is why the
            // checkbox steps are guarded.
            CheckBox checkBox = (CheckBox) adapter.getViewByPosition(mListView, selectedPosition, R.id.cb_staff_history_select);
            if (checkBox != null && checkBox.isChecked()) {
                return;
            }
            toggleSelection(selectedPosition);
            if (checkBox != null) {
                checkBox.setChecked(true);
            }
            Object object = adapter.getItem(selectedPosition);
            if (object instanceof StaffTuneFullHistoryModel.TuneFullHistoryModel) {
                if (!selectedItems.contains(object)) {
                    selectedItems.add((StaffTuneFullHistoryModel.TuneFullHistoryModel) object);
                }
            }
        }
    }

    private void setupList() {
        adapter = new StaffHistoryAdapter(null);
        adapter.setOnItemClickListener(StaffHistoryActivity::onItemClick);
        adapter.setOnItemChildClickListener(this::onItemChildClick);

        mListView.setAdapter(adapter);

        // Each row has four spans. Header rows of type 10001 and the hint row of type 10003 take
        // all four, and every other row takes one, so entries sit four to a line.
        layoutManager = new GridLayoutManager(this, 4);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (adapter == null) return 0;
                int type = adapter.getItemViewType(position);
                if (10003 == type || 10001 == type) {
                    return 4;
                } else {
                    return 1;
                }
            }
        });
        mListView.setLayoutManager(layoutManager);
    }

    private void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // This is recorded before branching, so it still names this row when a detail screen
        // opened by a cover tap later returns a result.
        selectedPosition = position;
        if (view.getId() == R.id.iv_staff_history_cover) {
            StaffTuneFullHistoryModel.TuneFullHistoryModel model =
                    (StaffTuneFullHistoryModel.TuneFullHistoryModel) adapter.getItem(position);
            if (model == null) {
                return;
            }
            // Entries with a positive opern id and a name open the detail screen by id; the others
            // open it from the picture URL under the local title string.
            if (model.getOpernId() > 0 && model.getOpernName() != null) {
                StaffDetailActivity.startForResult(this, model.getOpernId(), model.getOpernName());
            } else {
                StaffDetailActivity
                        .startForPicUrl(this, model.getPicUrl(), getResources().getString(R.string.staff_local_title));
            }
        } else if (view.getId() == R.id.cb_staff_history_select) {
            toggleSelection(position);
        }
    }

    /**
     * 修改已选的乐谱列表
     *
     * @param position 所在position
     */
    private void toggleSelection(int position) {
        if (adapter == null) {
            return;
        }
        List<StaffTuneFullHistoryModel.HistoryItem> items = adapter.getData();
        if (items == null || items.isEmpty()) {
            return;
        }
        // position indexes the adapter data, which includes header rows; rows that are not entries
        // are ignored.
        Object object = items.get(position);
        if (object instanceof StaffTuneFullHistoryModel.TuneFullHistoryModel) {
            StaffTuneFullHistoryModel.TuneFullHistoryModel model
                    = (StaffTuneFullHistoryModel.TuneFullHistoryModel) object;
            // Entries with no ids list cannot be selected or deselected.
            if (model.getIds() == null) {
                return;
            }
            // The flag is flipped first, and selectedItems then follows it, either adding without
            // duplicates or removing.
            model.setSelect(!model.isSelect());
            if (model.isSelect()) {
                if (!selectedItems.contains(model)) {
                    selectedItems.add(model);
                }
            } else {
                selectedItems.remove(model);
            }
        }
    }

    /**
     * Row taps do nothing; only the cover and checkbox react, through onItemChildClick.
     */
    private static void onItemClick(BaseQuickAdapter adapter, View view, int position) {
    }

    private void scrollToPosition(int position) {
        if (layoutManager != null) {
            layoutManager.scrollToPositionWithOffset(position, 0);
        }
    }

    private List<StaffTuneFullHistoryModel.HistoryItem> buildSectionedList(List<StaffTuneFullHistoryModel.TuneFullHistoryModel> list) {
        if (list == null || list.isEmpty()) {
            return null;
        }
        List<StaffTuneFullHistoryModel.HistoryItem> result = new ArrayList<>();
        int index = 0;
        String lastDate = "";
        for (StaffTuneFullHistoryModel.TuneFullHistoryModel item: list) {
            // Dates are trimmed, so values that differ only by surrounding spaces land under one
            // header. lastDate starts empty, so the first entry opens a header unless its own date
            // is empty.
            String date = item.getDate().trim();
            // Only consecutive equal dates share a header; a date that reappears after another one
            // gets a new header.
            if (!lastDate.equals(date)) {
                StaffTuneFullHistoryModel.TitleHistoryModel titleItem = new StaffTuneFullHistoryModel.TitleHistoryModel();
                titleItem.setItemType(10001);
                titleItem.setTitle(date);
                result.add(titleItem);

                // index counts every row added. For dates A, A, B the rows are header A (0), item
                // (1), item (2), header B (3), item (4); with timestamp B, targetPosition becomes
                // 3.
                if (date.equals(timestamp)) {
                   targetPosition = index;
                }

                index++;
            }

            result.add(item);
            index++;
            lastDate = item.getDate().trim();
        }
        return result;
    }
}
