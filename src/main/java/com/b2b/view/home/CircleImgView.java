/*
 * Turns the ImageView's drawable into a bitmap, maps it onto a BitmapShader with a centre-crop
 * matrix and fills a circle with that shader. ImageView's own onDraw is not called, so its scale
 * type has no effect here.
 */
package com.b2b.view.home;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像: draws its image centre-cropped and clipped to the largest circle that fits the view.
 */
public class CircleImgView extends ImageView {

    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Matrix mMatrix = new Matrix();

    public CircleImgView(Context context) {
        super(context);
    }

    public CircleImgView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        Bitmap bitmap = getBitmap(getDrawable(), w, h);
        if (bitmap == null) {
            return;
        }
        // Centre-crop: the larger ratio makes the image cover both sides. A 200x100 bitmap in a
        // 100x100 view gets scale 1, and the translate below shifts it by (100 - 200) / 2 = -50,
        // so its middle 100 px show.
        float scale = Math.max(w / (float) bitmap.getWidth(), h / (float) bitmap.getHeight());
        mMatrix.setScale(scale, scale);
        mMatrix.postTranslate((w - bitmap.getWidth() * scale) / 2f, (h - bitmap.getHeight() * scale) / 2f);
        // CLAMP repeats the edge pixels wherever the scaled image does not reach.
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(mMatrix);
        mPaint.setShader(shader);
        // The radius is half the shorter side, so a non-square view shows a centred circle with
        // blank space on either side.
        canvas.drawCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, mPaint);
    }

    private Bitmap getBitmap(Drawable drawable, int w, int h) {
        // Nothing is drawn without a drawable or before the view has a size.
        if (drawable == null || w == 0 || h == 0) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables with no intrinsic size report -1 and are rendered at the view's size.
        int bw = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : w;
        int bh = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : h;
        Bitmap bitmap = Bitmap.createBitmap(bw, bh, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Rect old = drawable.copyBounds();
        drawable.setBounds(0, 0, bw, bh);
        drawable.draw(canvas);
        // The drawable's own bounds are restored so rendering here leaves it as it was.
        drawable.setBounds(old);
        return bitmap;
    }
}
