// Stand-in for the Sina Weibo SDK's IWeiboShareAPI (com.sina.weibo.sdk.api.share); not the real SDK.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Intent;

public interface IWeiboShareAPI {
    boolean registerApp();

    boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response response);

    boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request);
}
