/*
 * Turns a tapped banner's jump info into navigation. It either launches a WeChat mini program
 * through the WeChat open SDK, or opens the banner URL in an external handler via a VIEW intent or
 * in the in-app web view. Items without jump info, and scheme types other than "1" and "2", do
 * nothing.
 */
package com.pelnonor.pandalibrary.banner;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.pelnonor.core.util.ToastUtils;
import com.pelnonor.pandalibrary.R;
import com.pelnonor.pandalibrary.banner.model.BannerItem;
import com.pelnonor.pandalibrary.base.LibBaseApplication;
import com.pelnonor.pandalibrary.webview.NormalWebViewActivity;

public class BannerRouter {

    /**
     * Scheme type "1" uses the jump info's user name and path. Type "2" uses its URL: an openType
     * of "0" sends it outside the app, and any other openType, including null, loads it in
     * NormalWebViewActivity unless the URL is empty.
     */
    public static void route(Context context, String schemeType, BannerItem bannerItem) {
        if (bannerItem == null || bannerItem.getJumpInfo() == null) {
            return;
        }
        switch (schemeType) {
            case "1":
                openMiniProgram(context, bannerItem.getJumpInfo().getUserName(), bannerItem.getJumpInfo().getPath());
                break;
            case "2":
                if ((bannerItem.getJumpInfo() != null) && ("0".equalsIgnoreCase(bannerItem.getJumpInfo().openType))) {
                    openUrl(context, bannerItem.getJumpInfo().getUrl());
                } else {
                    if (TextUtils.isEmpty(bannerItem.getJumpInfo().getUrl())) {
                        return;
                    }
                    //内部WebView打开
                    NormalWebViewActivity.start(bannerItem.getJumpInfo().getUrl());
                }
                break;
            default:
                break;
        }
    }

    private static void openUrl(Context context, String url) {
        if (url == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri uri = Uri.parse(url);
        intent.setData(uri);
        // Starting only when some activity resolves the intent avoids ActivityNotFoundException
        // for URLs no installed app handles; otherwise the tap is ignored.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            // NEW_TASK lets the start succeed when the Context is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    private static void openMiniProgram(Context context, String id, String path) {
        String wxAppId = LibBaseApplication.getContext().getWXAppId();
        IWXAPI api = WXAPIFactory.createWXAPI(context, wxAppId);
        // The app id comes from the application object; if WeChat is not installed the user sees a
        // toast and no request is sent.
        if (!api.isWXAppInstalled()) {
            ToastUtils.showInfo(R.string.invite_wx_uninstalled);
            return;
        }
        WXLaunchMiniProgram.Req request = new WXLaunchMiniProgram.Req();
        request.userName = id;
        request.path = path;
        api.sendReq(request);
    }
}
