/*
 * Downloads an app installer from a URL and then opens the system installer. beginUpdate shows a
 * progress dialog and starts a worker thread. That thread streams the file to disk and posts
 * progress, finish or failure messages to mHandler. mHandler updates or closes the dialog on the
 * thread that built the manager. The dialog's cancel button sets mCanceled, which stops the loop
 * and deletes the partial file.
 */
package com.b2b.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.b2b.view.launch.DownloadDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本安装包并安装
 */
public class DownloadApkManager {
    /**
     * Message codes for mHandler; only MSG_PROGRESS uses arg1, which carries the percentage.
     */
    private static final int MSG_PROGRESS = 10001;
    private static final int MSG_FINISH = 10002;
    private static final int MSG_FAILED = 10003;

    private Activity mActivity;
    private String mUrl;
    private String mAppName;
    private DownloadDialog mDialog;
    private File mApkFile;
    /** 是否已取消下载 */
    private volatile boolean mCanceled;

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the manager, so
     * build it on the UI thread; the dialog and toast calls then run there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PROGRESS:
                    mDialog.setProgress(msg.arg1);
                    mDialog.setProgressText("正在下载 " + msg.arg1 + "%");
                    break;
                case MSG_FINISH:
                    mDialog.dismiss();
                    installApk();
                    break;
                case MSG_FAILED:
                    mDialog.dismiss();
                    Toast.makeText(mActivity, "下载失败,请检查网络!", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    public DownloadApkManager(Activity activity, String url, String appName) {
        this.mActivity = activity;
        this.mUrl = url;
        this.mAppName = appName;
    }

    /** 开始更新 */
    public void beginUpdate() {
        // The dialog is created before the thread starts, so mDialog is already set when any
        // message arrives.
        mDialog = new DownloadDialog(mActivity);
        mDialog.setNegativeButton(new DownloadDialog.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Written on the UI thread and read by the download loop; being volatile makes the
                // change visible there.
                mCanceled = true;
                dialog.dismiss();
            }
        });
        mDialog.show();

        // External app storage can return null when unavailable, and the internal cache directory
        // is used instead.
        File dir = mActivity.getExternalFilesDir(null);
        if (dir == null) {
            dir = mActivity.getCacheDir();
        }
        // The file is named after appName, so a later download with the same name overwrites it.
        mApkFile = new File(dir, mAppName + ".apk");

        new Thread() {
            public void run() {
                download();
            }
        }.start();
    }

    /** 子线程中下载 */
    private void download() {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(mUrl).openConnection();
            conn.connect();
            // This is -1 when the server sends no length, and then the loop posts no progress at
            // all.
            int length = conn.getContentLength();
            InputStream is = conn.getInputStream();
            FileOutputStream fos = new FileOutputStream(mApkFile);
            byte[] buf = new byte[4096];
            int count = 0;
            // Starting at -1 makes the first percentage, even 0, get posted. After that only
            // changes are posted, so there are at most 101 progress messages.
            int lastProgress = -1;
            int n;
            // The cancel check comes before each read, so a cancel takes effect at the next
            // 4096-byte chunk.
            while (!mCanceled && (n = is.read(buf)) != -1) {
                fos.write(buf, 0, n);
                count += n;
                if (length > 0) {
                    // Multiplying as long avoids int overflow, since 30,000,000 bytes times 100
                    // exceeds Integer.MAX_VALUE. Example: 500,000 of 2,000,000 bytes gives 25.
                    int progress = (int) (count * 100L / length);
                    if (progress != lastProgress) {
                        lastProgress = progress;
                        Message.obtain(mHandler, MSG_PROGRESS, progress, 0).sendToTarget();
                    }
                }
            }
            fos.close();
            is.close();
            conn.disconnect();
            // A cancelled download leaves no partial file and sends no message, because the cancel
            // listener has already dismissed the dialog.
            if (mCanceled) {
                mApkFile.delete();
            } else {
                mHandler.sendEmptyMessage(MSG_FINISH);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // An error after a cancel stays silent, since the dialog is already gone.
            if (!mCanceled) {
                mHandler.sendEmptyMessage(MSG_FAILED);
            }
        }
    }

    /** 安装下载好的安装包 */
    private void installApk() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The MIME type marks the file as an Android package so the system installer handles it.
        // FLAG_ACTIVITY_NEW_TASK lets the install screen start in its own task.
        intent.setDataAndType(Uri.fromFile(mApkFile), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mActivity.startActivity(intent);
    }
}
