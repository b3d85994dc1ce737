/*
 * Supplies the pages of a swipeable image gallery. The pager asks instantiateItem to inflate a
 * layout for a page, load that tune's full picture into it and attach it to the container, then
 * calls destroyItem to detach it. Because the page view itself is the key object the pager tracks,
 * isViewFromObject compares by identity.
 */
package com.pelnonor.uploadstaff2.ui.detail.gallery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.pelnonor.core.glide.ImageLoader;
import com.pelnonor.uploadstaff2.R;
import com.pelnonor.uploadstaff2.model.StaffTunesDetailModel;

import java.util.ArrayList;
import java.util.List;

public class TunePagerAdapter extends PagerAdapter {

    private List<StaffTunesDetailModel.TunesModel> tunes = new ArrayList<>();
    private Context context;

    public TunePagerAdapter(Context context, List<StaffTunesDetailModel.TunesModel> tunes) {
        // The entries are added to this adapter's own list, so later changes to the caller's list
        // do not alter the page count.
        this.tunes.addAll(tunes);
        this.context = context;
    }

    @Override
    public int getCount() {
        return tunes == null ? 0 : tunes.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        StaffTunesDetailModel.TunesModel thumb = tunes.get(position);
        // A null entry gets no view, and null is returned as that page's key.
        if (thumb == null) {
            return null;
        }

        View layout = LayoutInflater.from(context).inflate(R.layout.item_staff_view_layout, null);
        ImageView imageView = (ImageView) layout.findViewById(R.id.photoView);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        ImageLoader.with(context).
                load(thumb.getFullPicUrl(context)).
                error(R.drawable.image_placehoder_user_center).
                placeholder(R.drawable.image_placehoder_tutor_melody)
                .into(imageView);
        container.addView(layout);
        return layout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
    }
}
