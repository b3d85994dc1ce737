/*
 * Binds each book-list entry to a row in a BaseQuickAdapter list. A row shows the book's name, a
 * flag when the book is marked as history, and a rounded cover image loaded through ImageLoader.
 * convert only casts the generic item to a BookModel and passes it to convertBook, so the list
 * must hold BookModel objects.
 */
package com.pelnonor.uploadstaff2.ui.main.adapter;

import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.pelnonor.core.glide.ImageLoader;
import com.pelnonor.uploadstaff2.R;
import com.pelnonor.uploadstaff2.model.StaffBookListModel;
import com.pelnonor.uploadstaff2.util.CommonUtil;

import java.util.List;

/**
 * 谱册列表适配器
 */

public class StaffBooksAdapter extends BaseQuickAdapter {
    public StaffBooksAdapter(int layoutResId, List data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        convertBook(helper, (StaffBookListModel.BookModel) item);
    }

    protected void convertBook(BaseViewHolder helper, StaffBookListModel.BookModel model) {
        helper.setText(R.id.tv_book_title, model.getName());
        // Both branches set the flag's visibility, because a recycled row keeps whatever state the
        // previous book left on it.
        if (model.isHistory()) {
            helper.getView(R.id.tv_book_flag).setVisibility(View.VISIBLE);
        } else {
            helper.getView(R.id.tv_book_flag).setVisibility(View.GONE);
        }

        //加载书图

        String picUrl = CommonUtil.getImageUrl(mContext, model.getCoverPic());
        ImageLoader.with(mContext)
                .load(picUrl)
                .placeholder(R.drawable.zizhushangchuan)
                .error(R.drawable.zizhushangchuan)
                .apply(new RequestOptions().transforms(new RoundedCorners(20)))
                .into(((ImageView) helper.getView(R.id.iv_cover)));
    }
}
