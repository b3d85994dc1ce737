/*
 * Binds a sectioned history list in which each row is either a tune entry or a title row; the
 * constructor maps view type 10001 to the head layout, 10002 to the entry layout and 10003 to the
 * foot layout. convert hands every row to bindItem, which picks its branch by the item's runtime
 * class rather than by view type, and only the title branch looks at the type code.
 */
package com.pelnonor.uploadstaff2.ui.history.adapter;

import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.pelnonor.core.glide.ImageLoader;
import com.pelnonor.uploadstaff2.R;
import com.pelnonor.uploadstaff2.model.StaffTuneFullHistoryModel;
import com.pelnonor.uploadstaff2.util.CommonUtil;

import java.util.List;

public class StaffHistoryAdapter extends BaseMultiItemQuickAdapter<StaffTuneFullHistoryModel.HistoryItem, BaseViewHolder> {
    public StaffHistoryAdapter(List<StaffTuneFullHistoryModel.HistoryItem> data) {
        super(data);
        addItemType(10001, R.layout.item_staff_history_head_view);
        addItemType(10002, R.layout.item_staff_history_view);
        addItemType(10003, R.layout.item_staff_history_foot_view);
    }

    @Override
    protected void convert(BaseViewHolder holder, StaffTuneFullHistoryModel.HistoryItem item) {
        bindItem(holder, item);
    }

    protected void bindItem(BaseViewHolder helper, StaffTuneFullHistoryModel.HistoryItem item) {
        if (item instanceof StaffTuneFullHistoryModel.TuneFullHistoryModel) {
            StaffTuneFullHistoryModel.TuneFullHistoryModel historyModel = (StaffTuneFullHistoryModel.TuneFullHistoryModel) item;
            // An empty or null name hides the label instead of showing blank text; the else branch
            // has to make it visible again because a recycled holder may still carry the hidden
            // state from an earlier row.
            if (TextUtils.isEmpty(historyModel.getOpernName())) {
                helper.setVisible(R.id.tv_staff_history_name, false);
            } else {
                helper.setVisible(R.id.tv_staff_history_name, true);
                helper.setText(R.id.tv_staff_history_name, historyModel.getOpernName());
            }
            helper.setChecked(R.id.cb_staff_history_select, historyModel.isSelect());
            String url = CommonUtil.getImageUrl(mContext, historyModel.getPicUrl());
            if (!TextUtils.isEmpty(url)) {
                ImageLoader.with(mContext).load(url)
                        .apply(new RequestOptions().placeholder(R.drawable.zizhushangchuan).error(R.drawable.zizhushangchuan).transforms(new RoundedCorners(20)))
                        .into((ImageView) helper.getView(R.id.iv_staff_history_cover));
            } else {
                ImageView cover = helper.getView(R.id.iv_staff_history_cover);
                // Cancelling any pending Glide request on this recycled view stops an earlier
                // row's image from arriving later and replacing the placeholder.
                Glide.with(mContext).clear(cover);
                cover.setImageResource(R.drawable.zizhushangchuan);
            }
            // Registering these two child views routes their taps to the adapter's item-child
            // click listener rather than to the whole-row click.
            helper.addOnClickListener(R.id.iv_staff_history_cover);
            helper.addOnClickListener(R.id.cb_staff_history_select);
        } else if (item instanceof StaffTuneFullHistoryModel.TitleHistoryModel) {
            StaffTuneFullHistoryModel.TitleHistoryModel titleModel = (StaffTuneFullHistoryModel.TitleHistoryModel) item;
            String title;
            // Head rows (type 10001) hold a raw value that goes through CommonUtil.formatDate; any
            // other title row, such as a footer, shows its text unchanged.
            if (titleModel.getItemType() == 10001) {
                title = CommonUtil.formatDate(titleModel.getTitle());
            } else {
                title = titleModel.getTitle();
            }
            helper.setText(R.id.tv_staff_history_head, title);
        }
    }
}
