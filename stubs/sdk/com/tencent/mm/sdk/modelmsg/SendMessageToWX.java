// Stand-in for the WeChat open SDK's SendMessageToWX (com.tencent.mm.sdk.modelmsg); not the real SDK.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Sending a message to WeChat.
 */
public class SendMessageToWX {
    public static class Req extends BaseReq {
        public WXMediaMessage message;
        /** 0 = a chat (微信好友), 1 = the timeline (朋友圈). */
        public int scene;
    }
}
