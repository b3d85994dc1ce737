/*
 * Builds an image-share request for the WX SDK. The full bitmap becomes the image object and a
 * scaled copy becomes the thumbnail bytes. The caller's scene and a timestamped transaction id
 * complete the request.
 */
package com.pelnonor.pandalibrary.share;

import android.graphics.Bitmap;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.pelnonor.core.component.staff.util.StaffBitmapUtils;

public class WxShareRequests {

    /**
     * 创建微信官方图片分享对象
     *
     * @param bitmap 图片资源
     * @return 微信官方图片分享对象
     */
    public static SendMessageToWX.Req createImageRequest(int scene, Bitmap bitmap) {
        WXImageObject wxImageObjects = new WXImageObject(bitmap);
        WXMediaMessage wxMediaMessage = new WXMediaMessage();
        wxMediaMessage.mediaObject = wxImageObjects;
        //缩略图缩放为100x150
        wxMediaMessage.thumbData = StaffBitmapUtils.saveBitmapToByteArray(Bitmap.createScaledBitmap(bitmap, 100, 150, true));
        SendMessageToWX.Req sendReq = new SendMessageToWX.Req();
        sendReq.transaction = createTransactionId("img");
        sendReq.message = wxMediaMessage;
        sendReq.scene = scene;
        return sendReq;
    }


    /**
     * 生成以当前时间戳结尾的事务id
     *
     * @param prefix 前缀
     * @return 事务id
     */
    private static String createTransactionId(String prefix) {
        // With prefix "img" at millis 12345 the id is "img12345", and a null prefix gives "12345".
        if (prefix == null) {
            return String.valueOf(System.currentTimeMillis());
        }
        return prefix + System.currentTimeMillis();
    }
}
