// Stand-in for the WeChat open SDK's WXWebpageObject (com.tencent.mm.sdk.modelmsg); not the real SDK.
package com.tencent.mm.sdk.modelmsg;

/**
 * A link shared to WeChat.
 */
public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;
}
