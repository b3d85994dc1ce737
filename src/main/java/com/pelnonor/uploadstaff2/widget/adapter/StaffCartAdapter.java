package com.pelnonor.uploadstaff2.widget.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.pelnonor.core.glide.ImageLoader;
import com.pelnonor.uploadstaff2.R;
import com.pelnonor.uploadstaff2.model.StaffCargoModel;
import com.pelnonor.uploadstaff2.util.CommonUtil;

import java.util.List;

/**
 * Cart strip adapter: each staff shows its cover; taps on the cover and on the delete mark go to
 * the item-child click listener.
 */
public class StaffCartAdapter extends BaseQuickAdapter<StaffCargoModel, BaseViewHolder> {

    public StaffCartAdapter(int layoutResId, List<StaffCargoModel> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, StaffCargoModel item) {
        ImageLoader.with(mContext)
                .load(CommonUtil.getImageUrl(mContext, item.url))
                .placeholder(R.drawable.zizhushangchuan)
                .error(R.drawable.zizhushangchuan)
                .into((ImageView) helper.getView(R.id.iv_cover));
        helper.addOnClickListener(R.id.iv_delete);
        helper.addOnClickListener(R.id.iv_cover);
    }
}
