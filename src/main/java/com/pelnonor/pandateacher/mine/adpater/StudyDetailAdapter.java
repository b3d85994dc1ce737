/*
 * Binds each StudyDetailModel.MixInfo to one row of the given layout, writing only its name into
 * tv_name; convert hands every item to bindName, so a subclass can change the binding by
 * overriding that one method.
 */
package com.pelnonor.pandateacher.mine.adpater;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.pelnonor.pandateacher.R;
import com.pelnonor.pandateacher.mine.model.StudyDetailModel;

import java.util.List;

public class StudyDetailAdapter extends BaseQuickAdapter<StudyDetailModel.MixInfo, BaseViewHolder> {

    public StudyDetailAdapter(int layoutResId, @Nullable List<StudyDetailModel.MixInfo> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, StudyDetailModel.MixInfo item) {
        bindName(helper, item);
    }

    protected void bindName(BaseViewHolder helper, StudyDetailModel.MixInfo item) {
        helper.setText(R.id.tv_name, item.getName());
    }
}
