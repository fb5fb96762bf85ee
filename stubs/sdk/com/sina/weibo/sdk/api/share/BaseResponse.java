// Stand-in for the Sina Weibo SDK's share BaseResponse (com.sina.weibo.sdk.api.share); not the real SDK.
package com.sina.weibo.sdk.api.share;

/**
 * The Weibo client's answer to a share: errCode 0 ok, 1 cancelled, 2 failed (errMsg says why).
 */
public class BaseResponse {
    public int errCode;
    public String errMsg;
}
