/*
 * Runs a three-step image pick. galleryOp or cameraOp starts an activity for a result, and the
 * host's onActivityResult hands the reply to OnResultFromGallery or OnResultFromCamera, which both
 * start a square crop. onResultFromCrop then pulls the cropped bitmap from that last reply.
 * cameraFile is static state linking cameraOp to OnResultFromCamera. saveImageToNative writes a
 * bitmap as JPEG on a new thread and reports the result through SaveImgCallback.
 */
package com.b2b.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 头像设置:相册/拍照获取图片,裁剪后保存到本地
 */
public class SetImgUtil {
    /** 相册 */
    private static final int CODE_GALLERY_REQUEST = 160;
    /** 拍照 */
    private static final int CODE_CAMERA_REQUEST = 161;
    /** 裁剪 */
    private static final int CODE_RESULT_REQUEST = 162;

    /** 裁剪后图片的宽高 */
    private static final int OUTPUT_SIZE = 150;

    /** 拍照图片的临时文件 */
    private static File cameraFile;

    /** 从相册选取图片 */
    public static void galleryOp(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, CODE_GALLERY_REQUEST);
    }

    /** 拍照 */
    public static void cameraOp(Activity activity) {
        // The file name is fixed inside the app folder, so each capture overwrites the last one.
        cameraFile = new File(QRCodeUtil.getFileRoot(activity), "b2b_camera.jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT makes the camera write the full photo to cameraFile instead of returning a
        // thumbnail.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
        activity.startActivityForResult(intent, CODE_CAMERA_REQUEST);
    }

    /** 相册返回,进行裁剪 */
    public static void OnResultFromGallery(Activity activity, Intent data) {
        // A cancelled pick comes back with no data and is ignored.
        if (data != null && data.getData() != null) {
            cropRawPhoto(activity, data.getData());
        }
    }

    /** 拍照返回,进行裁剪 */
    public static void OnResultFromCamera(Activity activity) {
        // No crop is started if the capture file is absent, as when the camera wrote nothing.
        if (cameraFile != null && cameraFile.exists()) {
            cropRawPhoto(activity, Uri.fromFile(cameraFile));
        }
    }

    /** 裁剪返回,取出图片 */
    public static Bitmap onResultFromCrop(Intent data) {
        if (data == null) {
            return null;
        }
        Bundle extras = data.getExtras();
        if (extras == null) {
            return null;
        }
        // Because return-data is true, the crop reply carries the bitmap itself under "data",
        // requested at OUTPUT_SIZE by OUTPUT_SIZE; the result is null if it is missing.
        return extras.getParcelable("data");
    }

    /** 裁剪原始图片 */
    private static void cropRawPhoto(Activity activity, Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // aspectX and aspectY at 1:1 lock the crop frame to a square, matching the equal outputX
        // and outputY.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", OUTPUT_SIZE);
        intent.putExtra("outputY", OUTPUT_SIZE);
        intent.putExtra("return-data", true);
        activity.startActivityForResult(intent, CODE_RESULT_REQUEST);
    }

    /**
     * 在子线程中把图片保存到 dirPath/dirName/fileName
     */
    public static void saveImageToNative(final Bitmap bitmap, final String dirName, final String dirPath,
                                         final String fileName, final SaveImgCallback callback) {
        // Both callback methods run on this worker thread, not the main thread, so UI work in them
        // must be posted back.
        new Thread() {
            public void run() {
                File dir = new File(dirPath, dirName);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                File file = new File(dir, fileName);
                try {
                    FileOutputStream out = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.flush();
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    // saveSuccess is reached only after the stream was flushed and closed without
                    // an IOException.
                    callback.saveFailed();
                    return;
                }
                callback.saveSuccess();
            }
        }.start();
    }

    public interface SaveImgCallback {
        void saveFailed();

        void saveSuccess();
    }
}
