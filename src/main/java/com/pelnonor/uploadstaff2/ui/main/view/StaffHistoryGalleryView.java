/*
 * Shows recent tune history as a horizontal strip of tiles and reports taps to a registered
 * listener. Every constructor chains into initView, which inflates the layout, sets up a
 * horizontal RecyclerView and wires item clicks. setData then refills the histories list, hands it
 * to the adapter, and hides the whole view when there is nothing to show. Clicks are looked up in
 * histories, so the adapter's data and that list have to stay the same object.
 */
package com.pelnonor.uploadstaff2.ui.main.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.pelnonor.pandalibrary.common.utils.ItemClickListener;
import com.pelnonor.uploadstaff2.R;
import com.pelnonor.uploadstaff2.model.StaffTuneHistoryModel;
import com.pelnonor.uploadstaff2.ui.main.adapter.RecentStaffGalleryViewAdapter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 文件描述： 曲谱历史列表 View
 */
public class StaffHistoryGalleryView extends LinearLayout {
    RecentStaffGalleryViewAdapter adapter;
    /**
     * A copy-on-write list means each read sees a complete array, even while setData clears and
     * refills it.
     */
    List<StaffTuneHistoryModel.TuneHistoryModel> histories = new CopyOnWriteArrayList<>();
    private OnCargoItemClickListener eventListener;

    public interface OnCargoItemClickListener {
        void onCargoItemClick(StaffTuneHistoryModel.TuneHistoryModel history);
    }

    public void setOnEventListener(OnCargoItemClickListener onEventListener) {
        eventListener = onEventListener;
    }

    public StaffHistoryGalleryView(Context context) {
        this(context, null);
    }

    public StaffHistoryGalleryView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StaffHistoryGalleryView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void setData(List<StaffTuneHistoryModel.TuneHistoryModel> data) {
        if (data != null && !data.isEmpty()) {


            setVisibility(View.VISIBLE);
            // Five or more entries get a "more" entry appended to the caller's own list, so five
            // histories show as six tiles. Four or fewer entries get no more entry.
            if(data.size() >= 5)
            {
                data.add(createMoreItem());
            }
            histories.clear();
            histories.addAll(data);
            // Passing histories itself lets the adapter's data and the click lookup share one
            // list.
            adapter.setNewData(histories);
            adapter.loadMoreComplete();
        } else {
            setVisibility(GONE);
        }
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_staff_history_gallery, this);
        RecyclerView recentStaffList = view.findViewById(R.id.rv_staff_history_gallery);

        recentStaffList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        recentStaffList.setNestedScrollingEnabled(false);
        recentStaffList.setFocusableInTouchMode(false);

        adapter = new RecentStaffGalleryViewAdapter(R.layout.item_staff_history_gallery_view, null);
        recentStaffList.setAdapter(adapter);


        adapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClicked(BaseQuickAdapter adapter, View view, int position) {

                // A tap on the appended more entry is forwarded too, and that entry carries
                // schedule id "-1".
                if (histories.get(position) == null) {
                    return;
                }
                if (eventListener != null) {
                    eventListener.onCargoItemClick(histories.get(position));
                }
            }
        });
    }

    // Placeholder entry shown as the "more" tile at the end of the list
    private StaffTuneHistoryModel.TuneHistoryModel createMoreItem() {
        final StaffTuneHistoryModel.TuneHistoryModel model = new StaffTuneHistoryModel.TuneHistoryModel();
        model.setScheduleID("-1");
        return model;
    }
}
