/*
 * Wraps the Tencent QQ SDK for sharing. register creates the Tencent instance, which the caller
 * then passes to shareToQQ or shareToQzone along with a listener for the result. Both share
 * methods build a Bundle with the title, summary, link and image. When no image URL is given, they
 * fall back to the app icon link string resource. Each one finishes the calling activity right
 * after handing off the request. isQQAppInstalledAndSupported checks for the package and shows a
 * toast when it is absent.
 */
package com.b2b.util;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.b2b.R;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import cz.msebera.android.httpclient.util.TextUtils;

import java.util.ArrayList;

public class QQShareUtil
{
    public static Tencent register(Context pContext)
    {
        // Each call creates a new instance, so callers should keep the one returned and reuse it
        // for the share calls.
        return Tencent.createInstance("YOUR_QQ_APP_ID", pContext);
    }

    public static void shareToQQ(Tencent pTencent, Activity pActivity, IUiListener pListener, String pShareTitle, String pShareSummary, String pShareUrl, String pShareImageUrl)
    {
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", pShareTitle);
        params.putString("summary", pShareSummary);
        params.putString("targetUrl", pShareUrl);
        // Both null and "" count as empty here and select the app icon link resource.
        params.putString("imageUrl", TextUtils.isEmpty(pShareImageUrl) ? pActivity.getString(R.string.app_icon_link) : pShareImageUrl);

        pTencent.shareToQQ(pActivity, params, pListener);
        // The activity is finished as soon as shareToQQ returns, so it does not stay open behind
        // QQ.
        pActivity.finish();
    }

    public static void shareToQzone(Tencent pTencent, Activity pActivity, IUiListener pListener, String pShareTitle, String pShareSummary, String pShareUrl, String pShareImageUrl)
    {
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", pShareTitle);
        params.putString("summary", pShareSummary);
        params.putString("targetUrl", pShareUrl);
        // Qzone takes a list of image URLs, so the single URL or the fallback goes in as a
        // one-element list.
        ArrayList<String> imageUrls = new ArrayList<String>();
        if (TextUtils.isEmpty(pShareImageUrl))
        {
            imageUrls.add(pActivity.getString(R.string.app_icon_link));
        }
        else
        {
            imageUrls.add(pShareImageUrl);
        }

        params.putStringArrayList("imageUrl", imageUrls);

        params.putInt("cflag", 1);
        pTencent.shareToQzone(pActivity, params, pListener);
        pActivity.finish();
    }

    public static boolean isQQAppInstalledAndSupported(Context pContext, String pPackageName)
    {
        boolean sIsQQAppInstalledAndSupported = Utils.isInstalled(pContext, pPackageName);
        if (!sIsQQAppInstalledAndSupported)
        {
            Toast.makeText(pContext, "QQ客户端未安装，请确认", Toast.LENGTH_SHORT).show();
        }
        return sIsQQAppInstalledAndSupported;

    }
}
