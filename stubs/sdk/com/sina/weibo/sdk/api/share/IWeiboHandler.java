// Stand-in for the Sina Weibo SDK's IWeiboHandler (com.sina.weibo.sdk.api.share); not the real SDK.
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {
    interface Response {
        void onResponse(BaseResponse response);
    }
}
