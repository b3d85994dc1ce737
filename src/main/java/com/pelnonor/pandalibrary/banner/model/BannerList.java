/*
 * Gson model whose "banner" JSON array becomes banners; getBanners returns that list, or null when
 * the key is absent.
 */
package com.pelnonor.pandalibrary.banner.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BannerList implements BannerData {

    @SerializedName("banner")
    public List<BannerItem> banners;

    @Override
    public List<BannerItem> getBanners() {
        return banners;
    }
}
