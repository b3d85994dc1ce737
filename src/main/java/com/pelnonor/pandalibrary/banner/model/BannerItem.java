package com.pelnonor.pandalibrary.banner.model;

import com.google.gson.annotations.SerializedName;

/**
 * One banner of /teacher_app/config/app_banner. jumpType "1" opens a WeChat mini program,
 * "2" opens jumpInfo.url; resourceType "1" shows the SVGA animation at svgaUrl instead of the
 * image.
 */
public class BannerItem {
    @SerializedName("name")
    private String name;
    @SerializedName("link")
    private String link;
    @SerializedName("jump_type")
    private String jumpType;
    @SerializedName("resource_type")
    private String resourceType;
    @SerializedName("svga_url")
    private String svgaUrl;
    @SerializedName("image_url")
    private String imageUrl;
    @SerializedName("jump_info")
    private JumpInfo jumpInfo;

    public String getName() {
        return name;
    }

    public String getLink() {
        return link;
    }

    public String getJumpType() {
        return jumpType;
    }

    public String getResourceType() {
        return resourceType;
    }

    public String getSvgaUrl() {
        return svgaUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public JumpInfo getJumpInfo() {
        return jumpInfo;
    }

    /**
     * userName and path name the mini program; url is the page; openType "0" opens the page in
     * an outside browser.
     */
    public static class JumpInfo {
        @SerializedName("user_name")
        private String userName;
        @SerializedName("path")
        private String path;
        @SerializedName("url")
        private String url;
        @SerializedName("open_type")
        public String openType;

        public String getUserName() {
            return userName;
        }

        public String getPath() {
            return path;
        }

        public String getUrl() {
            return url;
        }
    }
}
