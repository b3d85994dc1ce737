/*
 * Binds three kinds of search rows to a multi-type list: a history header, a book entry with an
 * optional cover image, and an entry with name, author and a select button. The constructor maps
 * each type code to a layout. convert casts each item to SearchItem, and bindStaffItem chooses how
 * to bind by the item's runtime class. Taps on the select button are not handled here; they are
 * passed on through the base adapter's child-click listener.
 */
package com.pelnonor.uploadstaff2.ui.search.adapter;

import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.pelnonor.core.glide.ImageLoader;
import com.pelnonor.uploadstaff2.R;
import com.pelnonor.uploadstaff2.model.search.SearchItem;
import com.pelnonor.uploadstaff2.model.search.StaffSearchModel;
import com.pelnonor.uploadstaff2.util.CommonUtil;
import com.pelnonor.uploadstaff2.widget.StaffSelectButton;

import java.util.List;

public class StaffSearchAdapter<T>
        extends BaseMultiItemQuickAdapter
{

    public StaffSearchAdapter(List data)
    {
        super(data);
        // BaseMultiItemQuickAdapter picks the layout by the code each item returns as its item
        // type, so these codes must match the values the SearchItem classes return.
        addItemType(10001, R.layout.item_staff_library_view); // 书目
        addItemType(10002, R.layout.item_staff_list_view); // 乐谱
        addItemType(10003, R.layout.item_staff_history_head_view); // 历史搜索
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item)
    {
        // Each element of the list must be a SearchItem, or this cast throws ClassCastException.
        bindStaffItem(helper, (SearchItem) item);
    }

    protected void bindStaffItem(BaseViewHolder helper, SearchItem item)
    {
        if (item instanceof StaffSearchModel.HistoryHeadItem)
        {
            StaffSearchModel.HistoryHeadItem headItem = (StaffSearchModel.HistoryHeadItem) item;
            helper.setText(R.id.tv_staff_history_head, headItem.getTitle());
        } else if (item instanceof StaffSearchModel.BookItemEntity)
        {
            StaffSearchModel.BookItemEntity bookItem = (StaffSearchModel.BookItemEntity) item;
            helper.setText(R.id.tv_book_title, bookItem.getName());
            // The flag is hidden on every book row, so a recycled view never keeps it visible.
            helper.setVisible(R.id.tv_book_flag, false);
            String coverPic = bookItem.getCoverPic();
            // With a null or empty cover path no request is made and the ImageView is left as it
            // is.
            if (!TextUtils.isEmpty(coverPic))
            {
                // The stored value goes through CommonUtil.getImageUrl before loading. One
                // drawable serves as both placeholder and error image, and corners are rounded
                // with a 20 pixel radius.
                coverPic = CommonUtil.getImageUrl(mContext, coverPic);
                ImageLoader.with(mContext)
                        .load(coverPic)
                        .apply(new RequestOptions()
                                .placeholder(R.drawable.zizhushangchuan)
                                .error(R.drawable.zizhushangchuan)
                                .transforms(new RoundedCorners(20)))
                        .into((ImageView) helper.getView(R.id.iv_cover));
            }

        }
        // This is a separate if, not an else-if, so an item that also matched an earlier branch is
        // bound here as well.
        if (item instanceof StaffSearchModel.OpernItemEntity)
        {
            StaffSearchModel.OpernItemEntity entity = (StaffSearchModel.OpernItemEntity) item;
            helper.setText(R.id.tv_book_title, entity.getName());
            helper.setText(R.id.tv_book_author, entity.getAuthor());

            StaffSelectButton btnAddBook = helper.getView(R.id.btn_add_staff);
            // The button's background and text follow the entity's flag, so a recycled row shows
            // this item's state.
            btnAddBook.setSelected(entity.isSelect());

            // A tap on the button reaches the listener set with setOnItemChildClickListener,
            // together with this row's position.
            helper.addOnClickListener(R.id.btn_add_staff);
        }
    }
}
