/*
 * Builds and sends WeChat shares. registerWeChat creates the IWXAPI handle that every other method
 * takes. isWXAppInstalledAndSupported is a separate check that callers run before sharing.
 * shareLink and sharePicture each wrap their content in a WXMediaMessage and pass it to sendReq,
 * which sends it to the chosen scene and then finishes the activity.
 */
package com.b2b.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WechatShareUtil {

    private static final String WX_APP_ID = "YOUR_WX_APP_ID";

    // 支持分享到朋友圈的最低微信版本
    private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;

    /**
     * 注册到微信
     */
    public static IWXAPI registerWeChat(Context pContext) {
        // The same app id is used both to create the handle and to register it.
        IWXAPI api = WXAPIFactory.createWXAPI(pContext, WX_APP_ID, true);
        api.registerApp(WX_APP_ID);
        return api;
    }

    public static boolean isWXAppInstalledAndSupported(Context pContext, IWXAPI pApi) {
        // Both conditions must hold, and the version floor is the timeline one even when the
        // caller means a chat share (scene 0).
        boolean sIsWXAppInstalledAndSupported = pApi.isWXAppInstalled()
                && pApi.getWXAppSupportAPI() >= TIMELINE_SUPPORTED_VERSION;
        // Only the false case shows a toast, so a caller can return on false without a message of
        // its own.
        if (!sIsWXAppInstalledAndSupported) {
            Toast.makeText(pContext, "微信客户端未安装或版本过低，请确认", Toast.LENGTH_SHORT).show();
        }
        return sIsWXAppInstalledAndSupported;
    }

    /**
     * 分享链接. pScene: 0 微信好友, 1 朋友圈. The activity finishes right after the request is sent.
     */
    public static void shareLink(int pScene, Activity pActivity, IWXAPI pApi, String pShareUrl, String pShareTitle, String pShareSummary, Bitmap pThumb) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = pShareUrl;

        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = pShareTitle;
        msg.description = pShareSummary;
        msg.setThumbImage(pThumb);

        sendReq(pScene, pActivity, pApi, "webpage", msg);
    }

    /**
     * 分享图片. pScene: 0 微信好友, 1 朋友圈. The activity finishes right after the request is sent.
     */
    public static void sharePicture(int pScene, Activity pActivity, IWXAPI pApi, Bitmap pBitmap) {
        // The bitmap itself is the media object; unlike shareLink, no title, description or
        // thumbnail is set.
        WXMediaMessage msg = new WXMediaMessage(new WXImageObject(pBitmap));

        sendReq(pScene, pActivity, pApi, "img", msg);
    }

    private static void sendReq(int pScene, Activity pActivity, IWXAPI pApi, String pType, WXMediaMessage pMsg) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The type plus the current time in milliseconds is used as the request's transaction id.
        req.transaction = pType + System.currentTimeMillis();
        req.message = pMsg;
        req.scene = pScene;

        // The boolean from sendReq is not checked, so the activity finishes whether or not the
        // request was accepted.
        pApi.sendReq(req);
        pActivity.finish();
    }
}
