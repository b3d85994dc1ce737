/*
 * Binds each tune row with its title, author and an add button, which is selected when any cargo
 * in selectedCargos has the same numeric id.
 */
package com.pelnonor.uploadstaff2.ui.list.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.pelnonor.uploadstaff2.R;
import com.pelnonor.uploadstaff2.model.StaffCargoModel;
import com.pelnonor.uploadstaff2.model.StaffOpernListModel;
import com.pelnonor.uploadstaff2.widget.StaffSelectButton;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class StaffListAdapter extends BaseQuickAdapter<StaffOpernListModel.OpernModel, BaseViewHolder> {
    /**
     * Starts as an empty list so that rows bound before setSelectedCargos show as unselected.
     */
    private List<StaffCargoModel> selectedCargos = new CopyOnWriteArrayList<>();

    public StaffListAdapter(int layoutResId, List<StaffOpernListModel.OpernModel> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, StaffOpernListModel.OpernModel item) {
        convertItem(helper, item);
    }

    protected void convertItem(BaseViewHolder helper, StaffOpernListModel.OpernModel item) {
        helper.setText(R.id.tv_book_title, item.getName());
        helper.setText(R.id.tv_book_author, item.getAuthor());

        StaffSelectButton staffSelectButton = (StaffSelectButton) helper.getView(R.id.btn_add_staff);
        // Set on every bind because recycled holders keep the previous row's button state.
        staffSelectButton.setSelected(isSelected(item));

        helper.addOnClickListener(R.id.btn_add_staff);
    }

    public void setSelectedCargos(List<StaffCargoModel> selectedCargos) {
        this.selectedCargos = selectedCargos;
        notifyDataSetChanged();
    }

    /**
     * Scans the whole list and parses the tune's string id on each comparison: a tune with id "12"
     * is selected when a cargo has id 12.
     */
    private boolean isSelected(StaffOpernListModel.OpernModel item) {
        boolean selected = false;
        for (StaffCargoModel model : selectedCargos) {
            if (model.id == Integer.parseInt(item.getId())) {
                selected = true;
            }
        }
        return selected;
    }
}
