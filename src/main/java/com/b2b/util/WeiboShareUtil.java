/*
 * Wraps the Sina Weibo share SDK. register builds and registers the share API for an activity;
 * when the activity is being recreated, it also passes the current intent to the response handler.
 * Callers build message parts with getTextObj, getImageObj or getWebpageObj. sendMessage then
 * packs a text and an image object into one multi-message request and finishes the activity.
 * handleWeiboResponse forwards an intent to the SDK so results reach the caller's handler.
 * isWeiboAppInstalledAndSupported checks for the package and shows a toast when it is absent.
 */
package com.b2b.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Toast;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.utils.Utility;

public class WeiboShareUtil {

    public static IWeiboShareAPI register(Activity pActivity, Bundle pSavedInstanceState, IWeiboHandler.Response pWeiboHandler) {
        IWeiboShareAPI mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(pActivity, "YOUR_WEIBO_APP_KEY");
        mWeiboShareAPI.registerApp();
        // A non-null saved state means the activity is being recreated, so its intent is passed to
        // the handler at once.
        if (pSavedInstanceState != null) {
            handleWeiboResponse(mWeiboShareAPI, pActivity.getIntent(), pWeiboHandler);
        }
        return mWeiboShareAPI;
    }

    public static void handleWeiboResponse(IWeiboShareAPI pWeiboShareAPI, Intent pIntent, IWeiboHandler.Response pResponse) {
        pWeiboShareAPI.handleWeiboResponse(pIntent, pResponse);
    }

    public static void sendMessage(IWeiboShareAPI pWeiboShareAPI, Activity pActivity, TextObject pTextObject, ImageObject pImageObject) {

        WeiboMultiMessage weiboMessages = new WeiboMultiMessage();
        weiboMessages.textObject = pTextObject;
        weiboMessages.imageObject = pImageObject;

        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // The transaction id is the current time in milliseconds, so two requests sent within the
        // same millisecond share an id.
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessages;

        pWeiboShareAPI.sendRequest(pActivity, request);
        // The activity is finished as soon as the request is handed to the SDK.
        pActivity.finish();
    }

    public static TextObject getTextObj(String pTitle, String pShareUrl) {
        TextObject textObject = new TextObject();
        // Title and URL are joined with no separator, so "Hi" and "abc" give "Hiabc".
        textObject.text = pTitle + pShareUrl;
        return textObject;
    }

    public static ImageObject getImageObj(Bitmap pIc_app_share) {
        ImageObject imageObject = new ImageObject();
        imageObject.setImageObject(pIc_app_share);
        return imageObject;
    }

    public static WebpageObject getWebpageObj(Activity pActivity, int pIcAppShare, String pShareTitle, String pShareSummary, String pShareUrl) {
        WebpageObject mediaObject = new WebpageObject();
        // Each call gets a fresh GUID as the object's identity.
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = pShareTitle;
        mediaObject.description = pShareSummary;

        // pIcAppShare is a resource id, decoded here into the thumbnail bitmap.
        Bitmap bmp = BitmapFactory.decodeResource(pActivity.getResources(), pIcAppShare);
        mediaObject.setThumbImage(bmp);
        mediaObject.actionUrl = pShareUrl;
        return mediaObject;
    }

    public static boolean isWeiboAppInstalledAndSupported(Context pContext, String pPackageName) {
        boolean sIsWeiboAppInstalledAndSupported = Utils.isInstalled(pContext, pPackageName);
        if (!sIsWeiboAppInstalledAndSupported) {

            Toast.makeText(pContext, "新浪微博客户端未安装，请确认", Toast.LENGTH_SHORT).show();
        }
        return sIsWeiboAppInstalledAndSupported;
    }


}
