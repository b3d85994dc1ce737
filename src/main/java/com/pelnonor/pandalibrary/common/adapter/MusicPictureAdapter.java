/*
 * Pages through a list of TunesModel pictures in a ViewPager, building each page view only when
 * the pager asks for it. instantiateItem looks up the tune, inflates an item layout, loads the
 * tune's full picture URL into its ImageView with placeholder and error drawables, and sets up a
 * ZoomLayout with a double-tap zoom listener that still lets the pager take touches at edges or
 * when scaled. The tune list is filled once by the constructor, and each page's view is its own
 * page key, which isViewFromObject and destroyItem rely on.
 */
package com.pelnonor.pandalibrary.common.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import com.orhanobut.logger.Logger;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.pelnonor.core.glide.ImageLoader;
import com.pelnonor.pandalibrary.R;
import com.pelnonor.pandalibrary.classroom.model.MusicListModel;
import com.pelnonor.pandalibrary.zoomlibrary.ZoomLayout;
import com.pelnonor.pandalibrary.zoomlibrary.DoubleTapZoomListener;

import java.util.ArrayList;
import java.util.List;

public class MusicPictureAdapter extends PagerAdapter {
    /**
     * Holds the constructor's tunes copied into a new list; it is never null once the constructor
     * has run.
     */
    private List<MusicListModel.TunesModel> tunesModels;
    private Context context;

    public MusicPictureAdapter(Context context,List<MusicListModel.TunesModel> jiamianTunes) {
        // addTunes runs before context is set; this order works because addTunes does not use the
        // context.
        addTunes(jiamianTunes);
        this.context = context;
    }

    @Override
    public int getCount() {
        return null == tunesModels ? 0 : tunesModels.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view == o;
    }

    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The lookup is bounds-checked, so a position outside the list gives null instead of
        // throwing.
        MusicListModel.TunesModel tunes = getTunesModel(position) ;
        if( null == tunes ){
            Logger.t("MusicPictureAdapter").d("instantiateItem->end error null data @position:"+position);

            // In this case no view is added to the container for this position.
            return null;
        }

        String picId = tunes.getId() ;

        Logger.t("MusicPictureAdapter").d("instantiateItem->run new view @position:"+position+ "pic:"+picId);

        // Inflated without a parent; the view is attached to the pager by container.addView
        // further down.
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_music_view_layout, null);
        ImageView mPhotoView = itemView.findViewById(R.id.photoView);
        mPhotoView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        loadPicture(tunes.getFullPicUrl(context),mPhotoView) ;
        ZoomLayout zoomLayout = itemView.findViewById(R.id.zoom_layout);

        // Lets the ViewPager intercept touches when the zoomed image is at an edge or is scaled,
        // so swiping to another page keeps working.
        zoomLayout.setAllowParentInterceptOnEdge(true);
        zoomLayout.setAllowParentInterceptOnScaled(true);

        DoubleTapZoomListener zoomListener = new DoubleTapZoomListener(false);
        zoomLayout.addListener(zoomListener) ;

        container.addView(itemView);

        Logger.t("MusicPictureAdapter").d("instantiateItem->end ok for new @position:"+position+ " picId:"+picId);


        // The view itself is returned as the page key, which matches the identity check in
        // isViewFromObject and the cast in destroyItem.
        return itemView;
    }

    @Override
    public int getItemPosition(Object object) {
        // Every page counts as changed, so a notifyDataSetChanged call rebuilds all visible pages.
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {


        Logger.t("MusicPictureAdapter").d("destroyItem for %d",position) ;
        // The object is the View returned by instantiateItem, so the cast holds for pages this
        // adapter created.
        container.removeView((View) object);
    }

    /**
     * A null or empty list adds nothing, but the backing list is still created, so getCount and
     * getTunesModel see an empty list instead of null.
     */
    private void addTunes(List<MusicListModel.TunesModel> jiamianTunes){
        if( tunesModels == null ) tunesModels = new ArrayList<>() ;
        if (jiamianTunes != null && jiamianTunes.size() > 0) {
            tunesModels.addAll(jiamianTunes);
        }
    }


    private MusicListModel.TunesModel getTunesModel(int position) {
        if (position >= 0 && tunesModels != null && tunesModels.size() > position) {
            return tunesModels.get(position);
        } else {
            return null;
        }
    }



    /**
     * Loads url into imageView through the image loader with a logging listener; a null or empty
     * url hides the view with GONE and starts no request.
     */
    private void loadPicture(String url, final ImageView imageView) {
        if (!TextUtils.isEmpty(url)) {
            ImageLoader.with(context).load(url).listener(new RequestListener<Drawable>()
            {
                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource)
                {
                    return handleResourceReady(resource,model,target,dataSource,isFirstResource) ;
                }


                @Override
                public boolean onLoadFailed(@Nullable GlideException exception, Object model, Target<Drawable> target, boolean isFirstResource)
                {

                    if(null != exception) Logger.t("MusicPictureAdapter").d("onLoadFailed->url:%s,exception:%s",url,exception.getMessage());

                    // Returning false leaves failure handling to the request, so the error
                    // drawable is still set on the target.
                    return false;
                }



                public boolean handleResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    Logger.t("MusicPictureAdapter").d("onResourceReady->url:%s",url);

                    // Returning false lets the request go on to put the loaded drawable into the
                    // ImageView.
                    return false;
                }
            })

                    .error(R.drawable.image_placehoder_user_center)
                    .placeholder(R.drawable.image_placehoder_tutor_melody)
                    .into(imageView);
        }else {
            imageView.setVisibility(View.GONE);
        }
    }
}
