/*
 * Bottom-sheet page that draws an invitation QR code and offers QQ, Qzone, WeChat, Weibo and
 * download targets for it. onCreate calls initView, which pins the window to the bottom at full
 * screen width and wires the buttons, and then initData, which registers the share APIs, reads the
 * SHARE_* extras and starts createQr. The worker thread writes bitmap and then filePath, and posts
 * to the handler, which swaps the progress bar for the image. onClick dispatches on the view id,
 * and each target reads state that the worker and onCreate prepared.
 */
package com.b2b.activity.home.share;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.b2b.R;
import com.b2b.util.QQShareUtil;
import com.b2b.util.QRCodeUtil;
import com.b2b.util.ScreenShotUtil;
import com.b2b.util.WechatShareUtil;
import com.b2b.util.WeiboShareUtil;

import java.io.File;

/**
 * 二维码邀请页面 com.b2b.activity.home.share.QrInviteActivity
 * 
 */
public class QrInviteActivity extends BaseShareActivity implements View.OnClickListener {

    private ImageView iv_qr;
    private RelativeLayout layout_qr;
    private ProgressBar pb_loading;

    /**
     * Stay null when the intent carries no extras, and are then passed as null to the share calls
     * and to createQRImage.
     */
    private String shareUrl, shareTitle, shareSummary;

    /**
     * Volatile because the worker thread writes both fields while onClick reads them on the main
     * thread.
     */
    private volatile String filePath;
    private volatile Bitmap bitmap;

    /**
     * Bound to the main looper because it is created during construction, so the view changes here
     * run on the UI thread. Its only job is to reveal the finished image, and what the message
     * carries is ignored.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            pb_loading.setVisibility(View.GONE);
            iv_qr.setVisibility(View.VISIBLE);
            iv_qr.setImageBitmap(bitmap);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_invite);
        initView();
        // savedInstanceState is passed through so the Weibo registration can restore from it.
        initData(savedInstanceState);
    }

    private void initView() {
        setDialogTheme();
        findViewById(R.id.tv_qr_invite_share_cancel).setOnClickListener(this);
        findViewById(R.id.tv_qr_invite_share_qq).setOnClickListener(this);
        findViewById(R.id.tv_qr_invite_share_qzone).setOnClickListener(this);
        findViewById(R.id.tv_qr_invite_share_wechat_friends).setOnClickListener(this);
        findViewById(R.id.tv_qr_invite_share_wechat).setOnClickListener(this);
        findViewById(R.id.tv_qr_invite_share_sina).setOnClickListener(this);
        findViewById(R.id.tv_qr_invite_share_download).setOnClickListener(this);
        iv_qr = (ImageView) findViewById(R.id.tv_qr_invite_share_qr);
        layout_qr = (RelativeLayout) findViewById(R.id.layout_qr_invite_share_qr);
        // Tapping the QR area closes the page, the same as the cancel button.
        layout_qr.setOnClickListener(this);
        pb_loading = (ProgressBar) findViewById(R.id.pb_qr_invite_share_qr_loading);
    }

    private void initData(Bundle savedInstanceState) {
        // Fills the inherited wxApi, mWeiboShareAPI and mTencent fields that onClick passes to
        // every share call.
        initApi(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            shareUrl = bundle.getString("SHARE_URL");
            shareTitle = bundle.getString("SHARE_TITLE");
            shareSummary = bundle.getString("SHARE_SUMMARY");
        }
        // Runs even without extras, in which case shareUrl is null when it reaches createQRImage.
        createQr();
    }

    private void initApi(Bundle savedInstanceState) {
        // 初始化微信分享
        wxApi = WechatShareUtil.registerWeChat(this);
        // 初始化微博分享
        mWeiboShareAPI = WeiboShareUtil.register(this, savedInstanceState, this);
        // 初始化QQ分享
        mTencent = QQShareUtil.register(this);
    }

    private void setDialogTheme() {
        // The attributes object is edited in place before the window is first laid out, so the
        // page sits at the bottom like a dialog.
        getWindow().getAttributes().gravity = Gravity.BOTTOM; // dialog显示在屏幕底部
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        // 修改宽度为当前屏幕宽度
        getWindow().getAttributes().width = outMetrics.widthPixels;
    }

    /**
     * Each target uses a different form of the code. QQ and Qzone get the PNG path written by
     * createQr. WeChat and download use a screenshot of iv_qr, which has a size only once the
     * code is shown. Weibo uses the generated bitmap. filePath and bitmap are assigned on the
     * worker thread and hold null until the code is made and its PNG written.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_qr_invite_share_qq:
            // Sharing goes ahead only when the QQ package check passes. Otherwise the tap does
            // nothing.
            if (QQShareUtil.isQQAppInstalledAndSupported(mActivity, "com.tencent.mobileqq")) {
                QQShareUtil.shareToQQ(mTencent, this, this, shareTitle, shareSummary, shareUrl, filePath);
            }
            break;
        case R.id.tv_qr_invite_share_qzone:
            if (QQShareUtil.isQQAppInstalledAndSupported(mActivity, "com.tencent.mobileqq")) {
                QQShareUtil.shareToQzone(mTencent, this, this, shareTitle, shareSummary, shareUrl, filePath);
            }
            break;
        case R.id.tv_qr_invite_share_wechat_friends:
            // 微信好友
            if (iv_qr.getWidth() > 0 && WechatShareUtil.isWXAppInstalledAndSupported(mActivity, wxApi)) {
                // The first argument is 0 for this button and 1 for the other WeChat button. This
                // is the only difference between the two cases.
                WechatShareUtil.sharePicture(0, this, wxApi,
                        ScreenShotUtil.takeScreenShot(iv_qr));
            }
            break;
        case R.id.tv_qr_invite_share_wechat:
            // 微信
            if (iv_qr.getWidth() > 0 && WechatShareUtil.isWXAppInstalledAndSupported(mActivity, wxApi)) {
                WechatShareUtil.sharePicture(1, this, wxApi,
                        ScreenShotUtil.takeScreenShot(iv_qr));
            }
            break;
        case R.id.tv_qr_invite_share_sina:
            // 新浪微博
            if (WeiboShareUtil.isWeiboAppInstalledAndSupported(mActivity, "com.sina.weibo")) {
                // Before createQr has finished, bitmap is still null and is passed as null to
                // getImageObj.
                WeiboShareUtil.sendMessage(mWeiboShareAPI, this, WeiboShareUtil.getTextObj(shareSummary, shareUrl),
                        WeiboShareUtil.getImageObj(bitmap));
            }
            break;
        case R.id.tv_qr_invite_share_download:
            // 下载
            if (iv_qr.getWidth() > 0) {
                QRCodeUtil.saveImageToGallery(this, ScreenShotUtil.takeScreenShot(iv_qr));
                // The toast follows whenever saveImageToGallery returns, because no result of it
                // is checked.
                showToast("下载成功");
            }
            break;
        case R.id.tv_qr_invite_share_cancel:
            finish();
            break;
        case R.id.layout_qr_invite_share_qr:
            finish();
            break;
        default:
            break;
        }
    }

    /** 生成二维码 */
    private void createQr() {
        new Thread() {
            public void run() {
                // 获取二维码中间的LOGO图标
                Bitmap logo = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
                // 处理后生成二维bitmap
                String path = QRCodeUtil.getFileRoot(QrInviteActivity.this) + File.separator + "b2b_qr_"
                        + System.currentTimeMillis() + ".png";
                // shareUrl was assigned before the thread started, so the worker sees the value
                // read from the extras.
                bitmap = QRCodeUtil.createQRImage(shareUrl, 888, 888, logo, path);
                if (bitmap != null) {
                    // QQ is handed the path only once the PNG is written
                    filePath = path;
                    handler.sendEmptyMessage(0);
                }
            };
        }.start();
    }

    @Override
    public void finish() {
        super.finish();
        // The same animation pair is used for every way this page closes: cancel, the QR area, or
        // any other finish.
        overridePendingTransition(R.anim.bottom_in, R.anim.bottom_out);
    }
}
