// Stand-in for the Sina Weibo SDK's SendMultiMessageToWeiboRequest (com.sina.weibo.sdk.api.share); not the real SDK.
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

/**
 * A share request to the Weibo client.
 */
public class SendMultiMessageToWeiboRequest {
    public String transaction;
    public WeiboMultiMessage multiMessage;
}
