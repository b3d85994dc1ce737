/*
 * Wraps the banner list so HomeItem can place every banner in one list row of the banner type.
 */
package com.pelnonor.pandateacher.home.model;

import com.pelnonor.pandalibrary.banner.model.BannerItem;

import java.util.List;

public class BannerList {

    public List<BannerItem> banners;

    public BannerList(List<BannerItem> banners) {
        this.banners = banners;
    }

    public List<BannerItem> getBanners() {
        return banners;
    }

}
