/*
 * Prefetches a list of GIF URLs through the image loader and records them in GifPrefs. It raises
 * the static HAS_GIF flag once every load has succeeded. saveGif first wipes earlier state via
 * removeGif and stores the expected count. Each successful load then counts down and saves its URL
 * under its list position. LikeDialog later reads the flag, the count and those position keys to
 * choose between a GIF and a static icon.
 */
package com.pelnonor.core.component.gif;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.orhanobut.logger.Logger;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.pelnonor.core.base.BaseApplication;
import com.pelnonor.core.glide.ImageLoader;
import com.pelnonor.core.model.LikeModel;

public class GifConfig {
    /**
     * Read by LikeDialog to pick GIF or static icons; true only after the countdown in saveGif
     * reaches zero, and reset to false by removeGif or by any failed load.
     */
    public static boolean HAS_GIF = false;

    public static void saveGif(LikeModel likeModel) {
        Logger.t("GifConfig").d("saveGif");
        removeGif();
        // gifs still loading; HAS_GIF becomes true when all have been loaded
        int[] counter = new int[1];
        // A one-element array lets the anonymous targets below change the shared countdown. With
        // an empty list the count is 0, no load starts, and HAS_GIF stays false.
        counter[0] = likeModel.getData().size();
        GifPrefs.put(BaseApplication.getContext(), GifPrefs.GIF_COUNT, counter[0]);
        for (int i = 0; i < likeModel.getData().size(); i++) {
            int position = i;
            // Caching on disk lets LikeDialog's later load of the same URL reuse the downloaded
            // file.
            ImageLoader.with(BaseApplication.getContext())
                    .asGif()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .load(likeModel.getData().get(i).getUrl())
                    .into(new SimpleTarget<GifDrawable>() {
                        @Override
                        public void onResourceReady(@NonNull GifDrawable resource, @Nullable Transition<? super GifDrawable> transition) {
                            counter[0] -= 1;
                            // A failure never decrements, so with 3 URLs and one failure the
                            // counter stops at 1 and HAS_GIF cannot become true in this round.
                            HAS_GIF = counter[0] == 0;
                            Logger.t("GifConfig").d("onResourceReady " + likeModel.getData().get(position).getUrl() + "  hasGif" + HAS_GIF);
                            // The key is the list index as a string, such as "0" or "1", which
                            // LikeDialog rebuilds from the like id modulo the stored count.
                            GifPrefs.put(BaseApplication.getContext(), String.valueOf(position), likeModel.getData().get(position).getUrl());
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                            Logger.t("GifConfig").d("onLoadFailed");
                            HAS_GIF = false;
                        }
                    });
        }
    }

    /**
     * Clears every entry of the GIF preferences file, the stored count as well as the URLs.
     */
    public static void removeGif() {
        Logger.t("GifConfig").d("removeGif");
        HAS_GIF = false;
        GifPrefs.clear(BaseApplication.getContext());
    }
}
