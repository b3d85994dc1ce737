/*
 * Shows a list of staff images, each loaded by Glide from a string path into a rounded thumbnail,
 * and highlights one row as selected. Callers hand over the path list with setItems and move the
 * highlight with setSelectedPosition, which redraws every row. Taps go from ItemViewHolder to the
 * ItemClickListener that was set when the holder was created, with the tapped layout position, and
 * are then passed to the analytics click tracker.
 */
package com.pelnonor.uploadstaff2.ui.rotate.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.pelnonor.core.util.DensityUtil;
import com.pelnonor.uploadstaff2.R;
import com.pelnonor.uploadstaff2.ui.rotate.listener.ItemClickListener;

import java.util.List;

/**
 * 谱子列表adapter
 */
public class StaffListAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<String> items;
    /**
     * Defaults to 0, so the first row is highlighted until setSelectedPosition is called.
     */
    private int selectedPosition;

    private ItemClickListener itemClickListener;

    public StaffListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Each holder copies the listener when it is created, so the listener must be set before the
     * list is first laid out; holders made earlier keep the old value.
     */
    public void setItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * Each position is reported as its own view type, so a holder is only reused for the position
     * it was created for.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_staff_rotate_list, parent, false);
        return new ItemViewHolder(itemView, itemClickListener);
    }

    /**
     * Redraws every row so the old highlight is cleared and the new one drawn; a value outside the
     * list leaves no row highlighted.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;

        new RequestOptions();
        // Corners are rounded by 5 dp converted to pixels, and both of Glide's caches are skipped,
        // so every bind decodes the image from its path again.
        RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(DensityUtil.dp2px(context, 5.0F)))
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE);

        Glide.with(context)
                .load(items.get(position))
                .apply(options)
                .into(itemViewHolder.thumbnail);

        if (position == selectedPosition) {
            itemViewHolder.container.setBackground(context.getResources().getDrawable(R.drawable.bg_shape_corner));
        } else {
            itemViewHolder.container.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * Stores the reference without notifying the list; it must be set before getItemCount runs,
     * which reads items.size().
     */
    public void setItems(List<String> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView thumbnail;
        RelativeLayout container;
        ItemClickListener listener;

        ItemViewHolder(View itemView, ItemClickListener listener) {
            super(itemView);
            this.listener = listener;

            thumbnail = itemView.findViewById(R.id.iv_staff);
            container = itemView.findViewById(R.id.rl_bg);

            itemView.setOnClickListener(this);
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            if (listener != null) {
                // getLayoutPosition gives the row as it is currently drawn.
                listener.onItemClick(v, getLayoutPosition());
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }
}
