/*
 * Maps StatusController.VideoProfile values to custom integer codes above 20, and maps those codes
 * back to resolution labels. videoProfile360P maps to 30 (640x360_15fps),
 * videoProfile360P_480_360_15 maps to 36 (480x360_15fps), and every other profile maps to 40
 * (640x480_15fps).
 */
package com.pelnonor.pandalibrary2.common;

import com.pelnonor.core.component.avchannel.StatusController;

public class VideoProfileMapper {

    /**
     * 定义一些自定义编码, 使用>20的编码
     */
    public static int getProfileCode(StatusController.VideoProfile videoProfile) {
        int async_proxy_profile_code = 40;
        switch (videoProfile) {
            case videoProfile360P:
                async_proxy_profile_code = 30;
                break;
            case videoProfile360P_480_360_15:
                async_proxy_profile_code = 36;
                break;
        }
        return async_proxy_profile_code;
    }

    public static String getResolutionName(int profilrCode) {
        String resolutionName = "640x480_15fps"; //default
        // Any code other than 30 or 36 falls back to the 640x480_15fps label.
        switch (profilrCode) {
            case 30:
                resolutionName = "640x360_15fps";
                break;
            case 36:
                resolutionName = "480x360_15fps";
                break;
            case 40:
                resolutionName = "640x480_15fps";
                break;
        }
        return resolutionName;
    }
}
