package com.pelnonor.pandateacher.home.adapter;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.pelnonor.pandateacher.R;
import com.pelnonor.pandateacher.home.model.Question;

import java.util.List;

public class QAAdapter extends BaseQuickAdapter {

    public QAAdapter(@Nullable List data) {
        super(R.layout.adapter_qa_item, data);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, Object o) {
        convertQaItem(baseViewHolder, (Question) o);
    }

    protected void convertQaItem(BaseViewHolder holder, Question question) {
        holder.setText(R.id.tv_question, question.getQuestion());
        holder.setText(R.id.tv_answer, question.getAnswer());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                ImageView arrowIcon = holder.getView(R.id.iv_arrow);
                arrowIcon.setSelected(!arrowIcon.isSelected()); // 按箭头状态判断 Answer是否展开了
                if (arrowIcon.isSelected()) {
                    holder.getView(R.id.tv_answer).setVisibility(View.VISIBLE);
                } else {
                    holder.getView(R.id.tv_answer).setVisibility(View.GONE);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }
}
