/*
 * Sends an image or a web page to a WeChat chat through the WeChat SDK. Both public methods build
 * a WXMediaMessage with a 150 by 150 thumbnail and pass it to send, which registers the app id,
 * wraps the message in a request and dispatches it. imageShare uses ShareUtil.APP_ID, while
 * shareWeb takes the app id from its caller.
 */
package cn.zalmelio.driver.util;

import android.app.Activity;
import android.graphics.Bitmap;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信分享：图片、网页（发给好友）。
 */
public class WXShareUtil {

    private static final int THUMB_SIZE = 150;

    // 分享图片
    public static void imageShare(Activity activity, Bitmap bitmap) {
        WXMediaMessage msg = new WXMediaMessage(new WXImageObject(bitmap));
        // createScaledBitmap ignores the aspect ratio, so a 300 by 150 image becomes a square 150
        // by 150 thumbnail.
        msg.setThumbImage(Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true));
        send(activity, ShareUtil.APP_ID, "img", msg);
    }

    // 分享网页
    public static void shareWeb(Activity activity, String appId, String url, String title, String description, Bitmap bitmap) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;
        msg.setThumbImage(Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true));
        send(activity, appId, "webpage", msg);
    }

    private static void send(Activity activity, String appId, String type, WXMediaMessage msg) {
        IWXAPI api = WXAPIFactory.createWXAPI(activity, appId, true);
        api.registerApp(appId);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction is the type followed by the current time in milliseconds, such as "img"
        // plus that number, so successive requests differ.
        req.transaction = type + System.currentTimeMillis();
        req.message = msg;
        // WXSceneSession sends to a single chat rather than to moments or favourites.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }
}
