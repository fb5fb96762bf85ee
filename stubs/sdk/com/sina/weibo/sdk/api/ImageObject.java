// Stand-in for the Sina Weibo SDK's ImageObject (com.sina.weibo.sdk.api); not the real SDK.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * The picture of a Weibo post, kept as PNG bytes.
 */
public class ImageObject {
    /** PNG bytes of the picture; null when no picture was given. */
    public byte[] imageData;

    public void setImageObject(Bitmap bmp) {
        imageData = toPng(bmp);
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
