/*
 * Binds banner items for an MZBannerView carousel. createView inflates item_new_banner and keeps
 * the image view, the SVGA view and a parser; onBind then switches visibility between the two
 * views for each item. An SVGA item is downloaded and decoded later and starts playing when
 * decoding completes. Any other item is loaded through ImageLoader with a rounded transform.
 */
package com.pelnonor.pandalibrary.banner.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.pelnonor.core.glide.ImageLoader;
import com.pelnonor.pandalibrary.R;
import com.pelnonor.pandalibrary.banner.model.BannerItem;
import com.pelnonor.pandalibrary.common.widget.GlideRoundTransform;
import com.zhouwei.mzbanner.holder.MZViewHolder;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

/**
 * Renders one BannerItem as either an SVGA animation or a rounded static image. The view-creating
 * createView(Context) must run before binding, because it sets the fields used there.
 */
public class BannerViewHolder implements MZViewHolder<BannerItem> {

    private ImageView ivBanner;
    private SVGAImageView svgaImageView;
    private SVGAParser svgaParser;
    private ViewGroup parent;

    public BannerViewHolder(ViewGroup parent) {
        this.parent = parent;
    }

    public BannerViewHolder() {
    }

    @Override
    public View createView(Context context) {
        // Because attachToRoot is false, parent only supplies layout params here; with the no-arg
        // constructor it is null, so the item root's layout params are not applied.
        View view = LayoutInflater.from(context).inflate(R.layout.item_new_banner, parent == null ? null : parent, false);
        ivBanner = (ImageView) view.findViewById(R.id.iv_banner);
        svgaImageView = (SVGAImageView) view.findViewById(R.id.svgaImageView);
        svgaParser = new SVGAParser(context);
        return view;
    }

    @Override
    public void onBind(Context context, int i, BannerItem bannerItem) {
        if (bannerItem == null) return;
        try {
            // An item takes the SVGA path only when resourceType is "1" (any case) and svgaUrl is
            // non-empty; otherwise it uses imageUrl, so a type-1 item without an SVGA URL still
            // shows a static image.
            if ("1".equalsIgnoreCase(bannerItem.getResourceType()) && !TextUtils.isEmpty(bannerItem.getSvgaUrl())) {
                ivBanner.setVisibility(View.GONE);
                svgaImageView.setVisibility(View.VISIBLE);
                // onComplete wraps the parsed entity in a drawable and starts playback; a failed
                // decode leaves the SVGA view visible but empty.
                svgaParser.decodeFromURL(new URL(bannerItem.getSvgaUrl()), new SVGAParser.ParseCompletion() {
                    @Override
                    public void onComplete(SVGAVideoEntity videoItem) {
                        SVGADrawable drawable = new SVGADrawable(videoItem);
                        svgaImageView.setImageDrawable(drawable);
                        svgaImageView.startAnimation();
                    }

                    @Override
                    public void onError() {
                    }
                }, BannerViewHolder::onSvgaParsed);
            } else {
                ivBanner.setVisibility(View.VISIBLE);
                svgaImageView.setVisibility(View.GONE);
                ImageLoader.with(context).
                        load(bannerItem.getImageUrl()).
                        transform(new GlideRoundTransform(context)).
                        into(ivBanner);
            }
        } catch (MalformedURLException e) {
            // new URL throws for a malformed svgaUrl; the exception is only printed, and the views
            // stay switched to the SVGA view.
            e.printStackTrace();
        }
    }

    private static void onSvgaParsed(List list) {
    }
}
