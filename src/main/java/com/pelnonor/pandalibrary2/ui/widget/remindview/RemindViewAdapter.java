/*
 * Shows each string in its data list as the text of one item layout, for use in a reminder list.
 */
package com.pelnonor.pandalibrary2.ui.widget.remindview;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.pelnonor.pandalibrary.R;

import java.util.List;

public class RemindViewAdapter extends BaseQuickAdapter<String, BaseViewHolder> {


  public RemindViewAdapter(@Nullable List<String> data) {
    super(R.layout.item_view_remind, data);
  }

  @Override
  protected void convert(BaseViewHolder helper, String item) {
    helper.setText(R.id.tv_remind, item);
  }
}
