// Stand-in for the Sina Weibo SDK's WeiboMultiMessage (com.sina.weibo.sdk.api); not the real SDK.
package com.sina.weibo.sdk.api;

/**
 * A Weibo post: text and picture, either may be null.
 */
public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
}
