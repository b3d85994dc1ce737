/*
 * Pages a ViewPager through tune pictures, one inflated image page per TuneModel. The constructor
 * copies the given models into the adapter's own list. instantiateItem inflates a page, loads the
 * model's full picture URL into it and adds it to the container. destroyItem removes that same
 * view, which also serves as the page key that isViewFromObject checks. Because getItemPosition
 * always returns POSITION_NONE, every notifyDataSetChanged makes the pager drop and rebuild all
 * its pages.
 */
package com.pelnonor.uploadstaff2.ui.main.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import com.orhanobut.logger.Logger;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.pelnonor.core.glide.ImageLoader;
import com.pelnonor.uploadstaff2.R;
import com.pelnonor.uploadstaff2.model.StaffTuneListModel;

import java.util.ArrayList;
import java.util.List;

public class StaffPictureAdapter extends PagerAdapter {
    private Context context;
    private List<StaffTuneListModel.TuneModel> models;

    public StaffPictureAdapter(Context context, List<StaffTuneListModel.TuneModel> models) {
        // addModels runs before context is assigned, but it only touches the list. A null or empty
        // list gives an adapter with zero pages.
        addModels(models);
        this.context = context;
    }

    @Override
    public int getCount() {
        return models == null ? 0 : models.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // getModel returns null for any position outside the list, for example position 3 when
        // there are three models, so that page is only logged.
        StaffTuneListModel.TuneModel model = getModel(position);
        if (model == null) {
            Logger.t("StaffPictureAdapter").d("instantiateItem->end error null data @position:" + position);
            return null;
        }

        final String id = model.getId();
        Logger.t("StaffPictureAdapter").d("instantiateItem->run new view @position:" + position + "pic:" + id);
        // The page is inflated without a parent so that it can be added to the container
        // explicitly below. The same View is returned as the page key.
        final View image = LayoutInflater.from(context).inflate(R.layout.item_staff_view_layout, null);
        final ImageView imageView = image.findViewById(com.pelnonor.pandalibrary.R.id.photoView);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        String url = model.getFullPicUrl(context);
        loadImage(url, imageView);
        container.addView(image);
        Logger.t("StaffPictureAdapter").d("instantiateItem->end ok for new @position:" + position + " picId:" + id);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Logger.t("StaffPictureAdapter").d("destroyItem for %d", position);
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        return PagerAdapter.POSITION_NONE;
    }

    /**
     * The new models are appended rather than replacing the old ones. This method always leaves
     * models non-null.
     */
    private void addModels(List<StaffTuneListModel.TuneModel> models) {
        if (this.models == null) {
            this.models = new ArrayList<>();
        }
        if (models != null && models.size() > 0) {
            this.models.addAll(models);
        }
    }

    private StaffTuneListModel.TuneModel getModel(int position) {
        if (position >= 0 && models != null && models.size() > position) {
            return this.models.get(position);
        }
        return null;
    }

    private void loadImage(String url, ImageView photoView) {
        // A null or empty URL hides the ImageView instead of starting a request, so the page stays
        // blank.
        if (!TextUtils.isEmpty(url)) {
            ImageLoader.with(context)
                    .load(url)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException exception, Object o, Target<Drawable> target, boolean b) {
                            if (exception != null)
                                Logger.t("StaffPictureAdapter").d("onLoadFailed->url:%s,exception:%s", url, exception.getMessage());
                            // Both callbacks return false, so they only log the outcome and Glide
                            // still applies the error drawable or the loaded image itself.
                            return false;
                        }
                        @Override
                        public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            Logger.t("StaffPictureAdapter").d("onResourceReady->url:%s", url);
                            return false;
                        }
                    })
                    .error(com.pelnonor.pandalibrary.R.drawable.image_placehoder_user_center)
                    .placeholder(com.pelnonor.pandalibrary.R.drawable.image_placehoder_tutor_melody)
                    .into(photoView);
        } else {
            photoView.setVisibility(View.GONE);
        }
    }
}
