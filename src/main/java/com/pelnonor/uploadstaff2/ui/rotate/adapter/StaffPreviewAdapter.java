/*
 * Pages through full-size staff images, each inflated into its own page view and loaded by Glide
 * with both caches skipped. The ViewPager reports the page on screen through setPrimaryItem, which
 * stores that page's view. animateRotation and getCurrentRotation both read that stored view, so
 * they can only be called after a page has been made primary. Each rotation turns the image a
 * further 90 degrees and scales it so that the turned image fits its card.
 */
package com.pelnonor.uploadstaff2.ui.rotate.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.pelnonor.uploadstaff2.R;

import java.util.List;

/**
 * 预览谱子列表adapter
 */
public class StaffPreviewAdapter extends PagerAdapter {

    private Context context;
    private List<String> items;
    /**
     * View of the page last made primary; null until the ViewPager first calls setPrimaryItem.
     */
    private View currentView;

    public StaffPreviewAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages, so the pager can be attached before setItems is
        // called.
        return items == null ? 0 : items.size();
    }

    public void setItems(List<String> items) {
        this.items = items;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        currentView = (View) object;
    }

    public String getItem(int position) {
        return items.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_staff_preview, container, false);

        CardView cvContainer = view.findViewById(R.id.cv_container);
        ImageView staffImage = view.findViewById(R.id.iv_staff_preview);

        RequestOptions options = new RequestOptions()
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE);

        Glide.with(context)
                .load(items.get(position))
                .apply(options)
                .listener(new RequestListener() {
                    @Override
                    public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                        return handleResourceReady((Drawable) resource, model, target, dataSource, isFirstResource);
                    }

                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
                        return false;
                    }

                    public boolean handleResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                })
                .into(staffImage);

        // The page view itself is the key returned to the pager, which matches the identity test
        // in isViewFromObject and the cast in destroyItem.
        container.addView(view);
        return view;
    }

    public void animateRotation() {
        CardView cvContainer = currentView.findViewById(R.id.cv_container);
        ImageView staffImage = currentView.findViewById(R.id.iv_staff_preview);

        // Skips the call while the angle is between quarter turns, as it is while a turn is still
        // animating.
        if (staffImage.getRotation() % 90 != 0) {
            return;
        }

        // scale stays 1 when the image fills neither side of the card. Example for the first
        // branch: card 1000×1500, portrait image 1000×1400, so scale = 1000/1400 ≈ 0.71 and after
        // the turn the 1400 side fits the 1000 width.
        float scale = 1f;
        if (staffImage.getWidth() == cvContainer.getWidth()) {
            // 判断图片是否高大于宽
            if (staffImage.getHeight() > staffImage.getWidth()) {
                scale = (float) cvContainer.getWidth() / staffImage.getHeight();
            } else {
                scale = (float) cvContainer.getHeight() / staffImage.getWidth();
            }
        } else if (staffImage.getHeight() == cvContainer.getHeight()) {
            scale = (float) cvContainer.getWidth() / staffImage.getHeight();
        }

        // 旋转到下一个 90 度
        staffImage.animate().rotationBy(90 - staffImage.getRotation() % 90);

        // 缩放
        staffImage.animate().scaleY(staffImage.getRotation() / 90 % 2f == 0f ? scale : 1f);
        // animate() only schedules the change, so getRotation still gives the angle from before
        // this turn. Turning from 0, both scales become scale; turning from 90, both go back to 1.
        // Odd quarter turns are therefore shown scaled and even ones at natural size.
        staffImage.animate().scaleX(staffImage.getRotation() / 90 % 2f != 0f ? 1f : scale);
    }

    public float getCurrentRotation() {
        View staffImage = currentView.findViewById(R.id.iv_staff_preview);
        // Folds the total angle into the range 0 to 359; for example five turns, 450, gives 90.
        // During a turn it returns the in-between value.
        return staffImage.getRotation() % 360;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
