/*
 * Renders each tune of a class as a thumbnail. bindPicture turns the tune's picUrl into a full
 * image URL through IndexPresenter.getImageUrl and loads it, with a placeholder shown until the
 * load finishes, into the row's imageView_history_picture.
 */
package com.pelnonor.pandateacher.timetable.adapter;

import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.pelnonor.core.glide.ImageLoader;
import com.pelnonor.pandateacher.R;
import com.pelnonor.pandateacher.index.presenter.IndexPresenter;
import com.pelnonor.pandateacher.timetable.model.ClassDetailModel;

import java.util.List;

public class MusicPictureListAdapter extends BaseQuickAdapter<ClassDetailModel.TunesBean, BaseViewHolder> {
    /**
     * data may be null; ClassDetailAdapter passes the tune list and the row layout.
     */
    public MusicPictureListAdapter(int layoutResId, @Nullable List<ClassDetailModel.TunesBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ClassDetailModel.TunesBean item) {
        bindPicture(helper, item);
    }

    protected void bindPicture(BaseViewHolder helper, ClassDetailModel.TunesBean item) {
        String url = IndexPresenter.getImageUrl(mContext, item.getPicUrl());
        ImageLoader.with(mContext).load(url)
                .placeholder(R.drawable.image_placehoder_tutor_melody)
                .into((ImageView) helper.getView(R.id.imageView_history_picture));
    }
}
