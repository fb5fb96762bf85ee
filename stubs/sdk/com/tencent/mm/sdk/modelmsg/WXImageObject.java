// Stand-in for the WeChat open SDK's WXImageObject (com.tencent.mm.sdk.modelmsg); not the real SDK.
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

/**
 * A picture shared to WeChat, kept as PNG bytes.
 */
public class WXImageObject implements WXMediaMessage.IMediaObject {
    public byte[] imageData;

    public WXImageObject(Bitmap bmp) {
        imageData = WXMediaMessage.toPng(bmp);
    }
}
