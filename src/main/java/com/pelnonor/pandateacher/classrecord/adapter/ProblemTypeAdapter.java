/*
 * Shows one problem section's tags as checkboxes and keeps the tag beans in step with what the
 * user ticks. A bind copies content, id, checked state and clickability from the bean to the box.
 * The box's change listener then writes isChecked back to the same bean. The parent adapter
 * creates one instance per section and passes it that section's list.
 */
package com.pelnonor.pandateacher.classrecord.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.pelnonor.pandateacher.R;
import com.pelnonor.pandateacher.classrecord.model.EvaluateConfigModel;

import java.util.List;

class ProblemTypeAdapter extends
    RecyclerView.Adapter<RecyclerView.ViewHolder> {


  private Context context;
  List<EvaluateConfigModel.ProblemsBean.TagsBeanX> tags;

  public ProblemTypeAdapter(Context context) {
    this.context = context;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return createItemHolder(parent, viewType);
  }

  /**
   * Each position is its own view type, so holders never move between tags.
   */
  @Override
  public int getItemViewType(int position) {
    return position;
  }

  public ProblemTagViewHolder createItemHolder(ViewGroup parent, int viewType) {
    ProblemTagViewHolder holder = new ProblemTagViewHolder(
        LayoutInflater.from(context).inflate(R.layout.item_problem_type, parent, false));
    return holder;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    bindTag((ProblemTagViewHolder) holder, position);
  }

  public void setTags(
      List<EvaluateConfigModel.ProblemsBean.TagsBeanX> tags) {
    this.tags = tags;
  }

  /**
   * The checked state is applied before the listener is replaced, so only a listener from an
   * earlier bind of this same position could see that change, and it would write the same index.
   */
  public void bindTag(ProblemTagViewHolder holder, int position) {
    holder.checkBox.setText(tags.get(position).getContent());
    holder.checkBox.setTag(tags.get(position).getId());
    holder.checkBox.setChecked(tags.get(position).isChecked());
    holder.checkBox.setClickable(tags.get(position).isClickable());
    holder.checkBox
        .setOnCheckedChangeListener((buttonView, isChecked) -> onTagChecked(position, buttonView,
            isChecked));
  }

  /**
   * The model is updated first and the event reported second. The model update relies on tags
   * being non-null, which holds whenever a row is bound.
   */
  @SensorsDataInstrumented
  private void onTagChecked(int position, CompoundButton buttonView, boolean isChecked) {
    tags.get(position).setChecked(isChecked);
    SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
  }

  /**
   * Reports 0 until setTags supplies a list.
   */
  @Override
  public int getItemCount() {
    return tags == null ? 0 : tags.size();
  }


  static class ProblemTagViewHolder extends RecyclerView.ViewHolder {

    CheckBox checkBox;

    ProblemTagViewHolder(View itemView) {
      super(itemView);
      checkBox = (CheckBox) itemView.findViewById(R.id.cb_problem_type);
    }
  }
}
