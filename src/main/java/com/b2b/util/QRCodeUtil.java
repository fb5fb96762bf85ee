/*
 * Builds QR code bitmaps with ZXing, can stamp a centred logo on them and writes the result to
 * disk. It also picks an app storage folder and copies bitmaps into the public Pictures folder and
 * the system gallery. createQRImage goes content → bit matrix → pixel array → bitmap → optional
 * addLogo → PNG file, and returns null if any step fails. SetImgUtil uses getFileRoot as the
 * folder for its camera file.
 */
package com.b2b.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.provider.MediaStore;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 二维码生成与图片保存
 */
public class QRCodeUtil {

    /**
     * 生成中间带LOGO的二维码并保存为PNG
     *
     * @return 二维码图片,失败返回null
     */
    public static Bitmap createQRImage(String content, int widthPix, int heightPix, Bitmap logoBm, String filePath) {
        try {
            Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // 容错级别高,中间放LOGO后仍可识别
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            // MARGIN is the quiet zone width in modules, here two, drawn inside the requested
            // pixel size.
            hints.put(EncodeHintType.MARGIN, 2);

            BitMatrix bitMatrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, widthPix, heightPix, hints);
            // Row-major buffer: pixel (x, y) sits at y * widthPix + x, so with widthPix 300 the
            // pixel at x 5, y 2 is index 605.
            int[] pixels = new int[widthPix * heightPix];
            for (int y = 0; y < heightPix; y++) {
                for (int x = 0; x < widthPix; x++) {
                    // A set bit is a dark module, painted opaque black; everything else, the
                    // margin included, is opaque white.
                    pixels[y * widthPix + x] = bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(widthPix, heightPix, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, widthPix, 0, 0, widthPix, heightPix);

            if (logoBm != null) {
                bitmap = addLogo(bitmap, logoBm);
            }

            // Any failure here, such as a missing directory in filePath, lands in the catch below
            // and yields null.
            FileOutputStream out = new FileOutputStream(filePath);
            boolean ok = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            // The bitmap is returned only when compress reports success; PNG is lossless, so the
            // quality 100 has no effect.
            return ok ? bitmap : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** 在二维码中间画上LOGO,LOGO宽度为二维码的1/5 */
    private static Bitmap addLogo(Bitmap src, Bitmap logo) {
        int srcWidth = src.getWidth();
        int srcHeight = src.getHeight();
        int logoWidth = logo.getWidth();
        int logoHeight = logo.getHeight();
        // This scale makes the logo one fifth of the code's width: a 500 px code and a 200 px logo
        // give 100 / 200 = 0.5.
        float scale = srcWidth * 1.0f / 5 / logoWidth;
        Bitmap bitmap = Bitmap.createBitmap(srcWidth, srcHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(src, 0, 0, null);
        // Scaling about the centre keeps that point fixed, so a logo placed centred at its
        // unscaled size stays centred after scaling.
        canvas.scale(scale, scale, srcWidth / 2, srcHeight / 2);
        canvas.drawBitmap(logo, (srcWidth - logoWidth) / 2, (srcHeight - logoHeight) / 2, null);
        return bitmap;
    }

    /** 文件保存目录 */
    public static String getFileRoot(Context context) {
        File external = context.getExternalFilesDir(null);
        if (external != null) {
            return external.getAbsolutePath();
        }
        // getExternalFilesDir returns null when shared storage is unavailable, and internal
        // storage is used instead.
        return context.getFilesDir().getAbsolutePath();
    }

    /** 保存图片到相册 */
    public static void saveImageToGallery(Context context, Bitmap bmp) {
        File appDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "b2b");
        if (!appDir.exists()) {
            appDir.mkdirs();
        }
        // The millisecond timestamp keeps successive saves from overwriting each other.
        String fileName = "b2b_" + System.currentTimeMillis() + ".png";
        File file = new File(appDir, fileName);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
            // On a write failure the gallery insert below is skipped.
            return;
        }
        // 插入系统图库
        MediaStore.Images.Media.insertImage(context.getContentResolver(), bmp, fileName, null);
    }
}
