/*
 * Lists recommended practice sections, each with a title, an optional hint line and a flow-wrapped
 * grid of method tags. Every bind builds a MethodsTypeAdapter over that section's tags, so ticks
 * go straight into the beans of the list the caller passed to setSections. Rows forward clicks
 * only to the analytics auto-tracker.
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

public class RecommendedPracticeMethodsAdapter extends
    RecyclerView.Adapter<RecyclerView.ViewHolder> {


  private Context context;
  List<EvaluateConfigModel.SuggestionsBean> sections;

  public RecommendedPracticeMethodsAdapter(Context context) {
    this.context = context;
  }

  @NonNull
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    return createItemHolder(parent, viewType);
  }

  /**
   * Because each row has its own view type, a holder that never got a hint keeps the layout's own
   * subtitle text.
   */
  @Override
  public int getItemViewType(int position) {
    return position;
  }

  @NonNull
  public SectionViewHolder createItemHolder(@NonNull ViewGroup parent, int viewType) {
    SectionViewHolder holder = new SectionViewHolder(
        LayoutInflater.from(context).inflate(R.layout.item_recommend_methods, parent, false));
    return holder;
  }

  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    bindSection((SectionViewHolder) holder, position);
  }

  /**
   * The hint is chosen by exact title match against two fixed strings. Any other title leaves the
   * subtitle as inflated. The section key is kept as the title view's tag.
   */
  public void bindSection(@NonNull SectionViewHolder holder, int position) {
    holder.titleView.setText(sections.get(position).getTitle());
    holder.titleView.setTag(sections.get(position).getKey());
    if("手型坐姿".equals(sections.get(position).getTitle())){
      holder.subtitleView.setText("如无手型坐姿问题，可不选");
    }

    if("练习问题".equals(sections.get(position).getTitle())){
      holder.subtitleView.setText("如未选择，需填写问题备注");
    }

    // Fresh child adapter and layout manager per bind, so tag state lives only in the model beans,
    // not in the views.
    holder.tagsView.setLayoutManager(new FlowLayoutManager(context, true));
    MethodsTypeAdapter adapter = new MethodsTypeAdapter(context);
    adapter.setTags(sections.get(position).getTags());
    holder.tagsView.setAdapter(adapter);
  }

  /**
   * Does not notify; the caller must refresh the adapter after replacing the list.
   */
  public void setSections(List<EvaluateConfigModel.SuggestionsBean> sections) {
    this.sections = sections;
  }

  @Override
  public int getItemCount() {
    // Null means no rows until sections are supplied.
    if (sections == null) {
      return 0;
    }
    return sections.size();
  }


  /**
   * Row clicks are routed to the analytics helper only.
   */
  static class SectionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    TextView titleView;
    TextView subtitleView;
    RecyclerView tagsView;

    SectionViewHolder(View itemView) {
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
