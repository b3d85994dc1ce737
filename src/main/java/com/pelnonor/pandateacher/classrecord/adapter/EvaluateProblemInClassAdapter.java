/*
 * Shows a list of evaluation problem sections, each with a title, a subtitle and a nested,
 * flow-wrapped list of selectable tags. The caller hands over the sections with setProblems. Each
 * bind builds a fresh ProblemTypeAdapter over that section's tags, so checking a tag writes
 * straight into the same model beans the caller holds. Row clicks only go to the analytics
 * auto-tracker.
 */
package com.pelnonor.pandateacher.classrecord.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.pelnonor.pandateacher.R;
import com.pelnonor.pandateacher.classrecord.model.EvaluateConfigModel;
import com.pelnonor.pandateacher.classrecord.widget.FlowLayoutManager;

import java.util.List;

public class EvaluateProblemInClassAdapter extends
    RecyclerView.Adapter<RecyclerView.ViewHolder> {

  private Context context;
  /**
   * Stays null until setProblems runs; getItemCount then reports 0, so no bind reaches
   * problems.get.
   */
  List<EvaluateConfigModel.ProblemsBean> problems;

  public EvaluateProblemInClassAdapter(Context context) {
    this.context = context;
  }

  @NonNull
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    return createItemHolder(parent, viewType);
  }

  /**
   * Returning the position gives every row its own view type, so a holder is only ever reused for
   * the same position.
   */
  @Override
  public int getItemViewType(int position) {
    return position;
  }

  @NonNull
  public ProblemViewHolder createItemHolder(@NonNull ViewGroup parent, int viewType) {
    ProblemViewHolder holder = new ProblemViewHolder(
        LayoutInflater.from(context).inflate(R.layout.item_problem_in_class, parent, false));
    return holder;
  }

  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    bindProblem((ProblemViewHolder) holder, position);
  }

  /**
   * The problem key is kept as the title view's tag, where it can be read back with getTag. A new
   * layout manager and child adapter are created on every bind instead of being reused.
   */
  public void bindProblem(@NonNull ProblemViewHolder holder, int position) {
    holder.titleView.setText(problems.get(position).getTitle());
    holder.titleView.setTag(problems.get(position).getKey());
    holder.subtitleView.setText(problems.get(position).getSubtitle());
    holder.tagsView.setLayoutManager(new FlowLayoutManager(context, true));
    ProblemTypeAdapter adapter = new ProblemTypeAdapter(context);
    adapter.setTags(problems.get(position).getTags());
    holder.tagsView.setAdapter(adapter);
  }

  /**
   * Only swaps the reference and never notifies. After replacing the list, the caller must call a
   * notify method, unless the list was set before the adapter was attached.
   */
  public void setProblems(
      List<EvaluateConfigModel.ProblemsBean> problems) {
    this.problems = problems;
  }

  @Override
  public int getItemCount() {
    if (problems == null) {
      return 0;
    }
    return problems.size();
  }


  /**
   * The whole row is made the click target only so that its clicks are reported to the analytics
   * helper.
   */
  static class ProblemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    TextView titleView;
    TextView subtitleView;
    RecyclerView tagsView;

    ProblemViewHolder(View itemView) {
      super(itemView);
      titleView = (TextView) itemView.findViewById(R.id.tv_title);
      subtitleView = (TextView) itemView.findViewById(R.id.tv_sub_title);
      tagsView = (RecyclerView) itemView.findViewById(R.id.rv_tags);
      itemView.setOnClickListener(this);
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
      SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
  }
}
