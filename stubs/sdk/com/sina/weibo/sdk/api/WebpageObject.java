// Stand-in for the Sina Weibo SDK's WebpageObject (com.sina.weibo.sdk.api); not the real SDK.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

/**
 * A link card for a Weibo post.
 */
public class WebpageObject {
    public String identify;
    public String title;
    public String description;
    public String actionUrl;
    /** PNG bytes of the thumbnail; null when no thumbnail was given. */
    public byte[] thumbData;

    public void setThumbImage(Bitmap bmp) {
        thumbData = ImageObject.toPng(bmp);
    }
}
