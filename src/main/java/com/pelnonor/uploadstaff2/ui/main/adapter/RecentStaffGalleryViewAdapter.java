/*
 * Binds each recent-history entry to a gallery tile in a BaseQuickAdapter list. convert casts the
 * generic item to a TuneHistoryModel and passes it to convertHistory. An entry whose schedule id
 * is "-1" becomes a "more" tile with no cover. Every other entry shows its title and a cover
 * image, loaded through ImageLoader from a URL built by CommonUtil.
 */
package com.pelnonor.uploadstaff2.ui.main.adapter;

import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.pelnonor.core.glide.ImageLoader;
import com.pelnonor.uploadstaff2.R;
import com.pelnonor.uploadstaff2.model.StaffTuneHistoryModel;
import com.pelnonor.uploadstaff2.util.CommonUtil;

import java.util.List;

public class RecentStaffGalleryViewAdapter extends BaseQuickAdapter {
    public RecentStaffGalleryViewAdapter(int layoutResId, List data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        // The list must hold only TuneHistoryModel items, or this cast throws a
        // ClassCastException.
        convertHistory(helper, (StaffTuneHistoryModel.TuneHistoryModel) item);
    }

    protected void convertHistory(BaseViewHolder helper, StaffTuneHistoryModel.TuneHistoryModel model) {
        // Tiles are recycled, so each branch sets the visibility of both the cover and the more
        // label and sets the info text. Without that, a more tile could keep an earlier row's
        // cover or title.
        if ("-1".equals(model.getScheduleId())) {
            helper.getView(R.id.iv_cover).setVisibility(View.GONE);
            helper.getView(R.id.tv_book_more).setVisibility(View.VISIBLE);
            helper.setText(R.id.tv_book_info, "");
            return;
        }
        helper.getView(R.id.iv_cover).setVisibility(View.VISIBLE);
        helper.getView(R.id.tv_book_more).setVisibility(View.GONE);
        helper.setText(R.id.tv_book_info, model.getTitle());

        //加载书图

        String picUrl = CommonUtil.getImageUrl(mContext, model.getPicUrl());
        ImageLoader.with(mContext)
                .load(picUrl)
                .placeholder(R.drawable.zizhushangchuan)
                .error(R.drawable.zizhushangchuan)
                .into(((ImageView) helper.getView(R.id.iv_cover)));
    }
}
