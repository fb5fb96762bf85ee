// Stand-in for the Sina Weibo SDK's IWeiboShareAPI implementation (com.sina.weibo.sdk.api.share); not the real SDK.
// It acts as an installed Weibo client: it keeps the last request it was sent, posts it, and
// answers it (errCode 0) when the app handles the client's callback.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Intent;

public class WeiboShareApiImpl implements IWeiboShareAPI {
    /** The last request given to sendRequest (readable by tests). */
    public static SendMultiMessageToWeiboRequest lastRequest;

    /** The request sent and not yet answered; the client answers each request once. */
    private static SendMultiMessageToWeiboRequest sPending;

    @Override
    public boolean registerApp() {
        return true;
    }

    @Override
    public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request) {
        lastRequest = request;
        sPending = request;
        return true;
    }

    /**
     * Answers the pending request with success. With none pending (e.g. a screen recreated
     * without a share) there is nothing to answer: returns false.
     */
    @Override
    public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response response) {
        if (sPending == null) {
            return false;
        }
        sPending = null;
        BaseResponse resp = new BaseResponse();
        resp.errCode = 0;
        response.onResponse(resp);
        return true;
    }
}
