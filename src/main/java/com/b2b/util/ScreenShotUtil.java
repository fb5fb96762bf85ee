/*
 * Draws a laid-out view into a new bitmap of its current size; zero width or height makes
 * createBitmap throw.
 */
package com.b2b.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * 截取控件图像
 */
public class ScreenShotUtil {

    public static Bitmap takeScreenShot(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }
}
