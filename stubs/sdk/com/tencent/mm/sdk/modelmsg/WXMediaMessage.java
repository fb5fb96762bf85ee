// Stand-in for the WeChat open SDK's WXMediaMessage (com.tencent.mm.sdk.modelmsg); not the real SDK.
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * The message of a WeChat share: a media object (web page or image), its title, description and
 * thumbnail.
 */
public class WXMediaMessage {
    /** What a message carries: WXWebpageObject or WXImageObject. */
    public interface IMediaObject {
    }

    public IMediaObject mediaObject;
    public String title;
    public String description;
    /** The thumbnail as PNG bytes; null when no thumbnail was given. */
    public byte[] thumbData;

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    public void setThumbImage(Bitmap thumb) {
        thumbData = toPng(thumb);
    }

    static byte[] toPng(Bitmap bmp) {
        if (bmp == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
