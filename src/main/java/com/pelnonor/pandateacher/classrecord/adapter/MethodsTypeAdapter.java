/*
 * Shows one suggestion section's tags as checkboxes. Each tag's id is stored as the box's tag, and
 * its clickable flag decides whether the box reacts to taps. Every toggle is written back into
 * that tag bean's checked flag, so the caller's model list reflects the current selection.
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

class MethodsTypeAdapter extends
    RecyclerView.Adapter<RecyclerView.ViewHolder> {

  private Context context;
  List<EvaluateConfigModel.SuggestionsBean.TagsBean> tags;

  public MethodsTypeAdapter(Context context) {
    this.context = context;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return createItemHolder(parent, viewType);
  }

  /**
   * One view type per position means a holder, and the listener it carries, is only rebound to the
   * same index.
   */
  @Override
  public int getItemViewType(int position) {
    return position;
  }

  public MethodTagViewHolder createItemHolder(ViewGroup parent, int viewType) {
    MethodTagViewHolder holder = new MethodTagViewHolder(
        LayoutInflater.from(context).inflate(R.layout.item_problem_type, parent, false));
    return holder;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    bindTag((MethodTagViewHolder) holder, position);
  }

  public void setTags(
      List<EvaluateConfigModel.SuggestionsBean.TagsBean> tags) {
    this.tags = tags;
  }

  /**
   * setChecked runs before this bind's listener is attached, so restoring the saved state never
   * goes through this bind's onTagChecked. A box that is not clickable still shows its saved
   * checked state.
   */
  public void bindTag(MethodTagViewHolder holder, int position) {
    holder.checkBox.setText(tags.get(position).getContent());
    holder.checkBox.setTag(tags.get(position).getId());
    holder.checkBox.setChecked(tags.get(position).isChecked());
    holder.checkBox.setClickable(tags.get(position).isClickable());
    holder.checkBox
        .setOnCheckedChangeListener((buttonView, isChecked) -> onTagChecked(position, buttonView,
            isChecked));
  }

  /**
   * Stores the new state in the bean at the captured position, then reports the box to analytics
   * as a click.
   */
  @SensorsDataInstrumented
  private void onTagChecked(int position, CompoundButton buttonView, boolean isChecked) {
    tags.get(position).setChecked(isChecked);
    SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
  }


  @Override
  public int getItemCount() {
    // A null list counts as empty, so binding is never reached before setTags.
    return tags == null ? 0 : tags.size();
  }


  static class MethodTagViewHolder extends RecyclerView.ViewHolder {

    CheckBox checkBox;

    MethodTagViewHolder(View itemView) {
      super(itemView);
      checkBox = (CheckBox) itemView.findViewById(R.id.cb_problem_type);
    }
  }
}
