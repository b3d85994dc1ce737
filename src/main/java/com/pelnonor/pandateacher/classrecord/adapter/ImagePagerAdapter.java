/*
 * Supplies ViewPager pages, one per ImageBean, each being an inflated zoomable view. The view
 * loads the bean's image through ImageLoader, with a placeholder and an error drawable. The pager
 * calls instantiateItem and destroyItem as pages come and go. The returned view is itself the page
 * key, which isViewFromObject compares by identity.
 */
package com.pelnonor.pandateacher.classrecord.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.orhanobut.logger.Logger;
import com.pelnonor.core.glide.ImageLoader;
import com.pelnonor.pandalibrary.zoomlibrary.DoubleTapZoomListener;
import com.pelnonor.pandalibrary.zoomlibrary.ZoomLayout;
import com.pelnonor.pandateacher.R;
import com.pelnonor.pandateacher.classrecord.bean.ImageBean;

import java.util.List;

public class ImagePagerAdapter extends PagerAdapter {

  private List<ImageBean> items;
  private Context context;

  public ImagePagerAdapter(Context context, List<ImageBean> items) {
    this.items = items;
    this.context = context;
  }

  @Override
  public int getCount() {
    return items == null ? 0 : items.size();
  }


  @Override
  public Object instantiateItem(ViewGroup container, int position) {
    final ImageBean data = items.get(position);
    // A null entry logs its position and returns null without adding anything to the container.
    if (data == null) {
      Logger.t("MusicPictureAdapter")
          .d((Object) ("instantiateItem->end error null data @position:" + position));
      return null;
    }

    View convertView = LayoutInflater.from(context).inflate(R.layout.item_music_view_layout, null);
    ImageView photoView = convertView.findViewById(R.id.photoView);
    // FIT_XY stretches the image to fill the view without keeping its aspect ratio.
    photoView.setScaleType(ImageView.ScaleType.FIT_XY);
    ImageLoader.with(context).load(data.getImage())
        .error(R.drawable.image_placehoder_user_center)
        .placeholder(R.drawable.image_placehoder_tutor_melody).into(photoView);

    ZoomLayout zoomLayout = convertView.findViewById(R.id.zoom_layout);
    // These two flags let the parent take touch events at the zoom edge and while the content is
    // scaled.
    zoomLayout.setAllowParentInterceptOnEdge(true);
    zoomLayout.setAllowParentInterceptOnScaled(true);
    zoomLayout.addListener(new DoubleTapZoomListener(false));
    container.addView(convertView);
    return convertView;
  }


  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    container.removeView((View) object);
  }

  /**
   * POSITION_NONE marks every existing page as stale, so after notifyDataSetChanged the pager
   * destroys every page and builds it again.
   */
  @Override
  public int getItemPosition(Object object) {
    return POSITION_NONE;
  }

  @Override
  public boolean isViewFromObject(View view, Object object) {
    return view == object;
  }
}
