// Stand-in for the Sina Weibo SDK's TextObject (com.sina.weibo.sdk.api); not the real SDK.
package com.sina.weibo.sdk.api;

/**
 * The text of a Weibo post.
 */
public class TextObject {
    public String text;
}
