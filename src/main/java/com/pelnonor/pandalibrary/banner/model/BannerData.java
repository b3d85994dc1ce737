package com.pelnonor.pandalibrary.banner.model;

import java.util.List;

/**
 * The banner list body as the home screen reads it; BannerList is what the banner reply holds.
 */
public interface BannerData {
    List<BannerItem> getBanners();
}
