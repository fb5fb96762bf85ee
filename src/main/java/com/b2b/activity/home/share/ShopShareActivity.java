/*
 * Bottom-sheet page that shares a shop link to QQ, Qzone, WeChat and Weibo, or hands it on to the
 * QR page. onCreate lays out the sheet and then, in initData, registers the share APIs and reads
 * the SHARE_* extras. When extras are present it also starts a thread that loads the remote image
 * into sharePic. onClick sends QQ and Qzone the image URL string, while WeChat and Weibo get a
 * bitmap. The QR button starts QrActivity with the link and closes this sheet.
 */
package com.b2b.activity.home.share;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.b2b.R;
import com.b2b.util.QQShareUtil;
import com.b2b.util.WechatShareUtil;
import com.b2b.util.WeiboShareUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 店铺分享页面
 * 
 */
public class ShopShareActivity extends BaseShareActivity implements View.OnClickListener {

    /**
     * All four stay null when the intent has no extras, and no image load is started in that case.
     */
    private String shareUrl, shareTitle, shareSummary, imgUrl;

    /**
     * Written once by the loader thread and read on the main thread in onClick, hence volatile.
     */
    private volatile Bitmap sharePic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_share);
        initView();
        initData(savedInstanceState);
    }

    private void initView() {
        setDialogTheme();
        findViewById(R.id.tv_shop_share_cancel).setOnClickListener(this);
        findViewById(R.id.tv_shop_share_qq).setOnClickListener(this);
        findViewById(R.id.tv_shop_share_qzone).setOnClickListener(this);
        findViewById(R.id.tv_shop_share_wechat_friends).setOnClickListener(this);
        findViewById(R.id.tv_shop_share_wechat).setOnClickListener(this);
        findViewById(R.id.tv_shop_share_sina).setOnClickListener(this);
        findViewById(R.id.tv_shop_share_qr).setOnClickListener(this);
    }

    private void initData(Bundle savedInstanceState) {
        // The share APIs are registered whether or not extras are present.
        initApi(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            shareUrl = bundle.getString("SHARE_URL");
            imgUrl = bundle.getString("SHARE_IAMGE_URL");
            shareTitle = bundle.getString("SHARE_TITLE");
            shareSummary = bundle.getString("SHARE_SUMMARY");
            // 启动线程加载图片
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // loadImageSync blocks until the image is fetched, so it runs on this worker
                    // thread rather than in onCreate.
                    sharePic = ImageLoader.getInstance().loadImageSync(imgUrl);
                }
            }).start();
        }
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
        getWindow().getAttributes().gravity = Gravity.BOTTOM; // dialog显示在屏幕底部
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        // 修改宽度为当前屏幕宽度
        getWindow().getAttributes().width = outMetrics.widthPixels;
    }

    @Override
    public void onClick(View v) {
        // Falls back to the launcher icon when the remote image has not loaded yet or could not be
        // loaded, so WeChat and Weibo are handed a bitmap. Only the loading thread writes sharePic.
        Bitmap pic = sharePic != null ? sharePic : BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        switch (v.getId()) {
        case R.id.tv_shop_share_qq:
            if (QQShareUtil.isQQAppInstalledAndSupported(mActivity, "com.tencent.mobileqq")) {
                // QQ takes the image URL, not a bitmap, so this target never waits on the
                // background load.
                QQShareUtil.shareToQQ(mTencent, this, this, shareTitle, shareSummary, shareUrl, imgUrl);
            }
            break;
        case R.id.tv_shop_share_qzone:
            if (QQShareUtil.isQQAppInstalledAndSupported(mActivity, "com.tencent.mobileqq")) {
                QQShareUtil.shareToQzone(mTencent, this, this, shareTitle, shareSummary, shareUrl, imgUrl);
            }
            break;
        case R.id.tv_shop_share_wechat_friends:
            // 微信好友
            if (WechatShareUtil.isWXAppInstalledAndSupported(mActivity, wxApi)) {
                // The first argument is 0 here and 1 for the other WeChat button. Both buttons
                // pass the same link, texts and picture.
                WechatShareUtil.shareLink(0, this, wxApi, shareUrl, shareTitle,
                        shareSummary, pic);
            }
            break;
        case R.id.tv_shop_share_wechat:
            // 微信
            if (WechatShareUtil.isWXAppInstalledAndSupported(mActivity, wxApi)) {
                WechatShareUtil.shareLink(1, this, wxApi, shareUrl, shareTitle,
                        shareSummary, pic);
            }
            break;
        case R.id.tv_shop_share_sina:
            // 新浪微博
            if (WeiboShareUtil.isWeiboAppInstalledAndSupported(mActivity, "com.sina.weibo")) {
                WeiboShareUtil.sendMessage(mWeiboShareAPI, this, WeiboShareUtil.getTextObj(shareSummary, shareUrl),
                        WeiboShareUtil.getImageObj(pic));
            }
            break;
        case R.id.tv_shop_share_qr:
            // 打开二维码页面
            Intent intent = new Intent(this, QrActivity.class);
            // QrActivity reads the key "shareUrl", not SHARE_URL, so the link is put under that
            // name.
            intent.putExtra("shareUrl", shareUrl);
            startActivity(intent);
            // Closing the sheet after starting the QR page leaves QrActivity in its place, and the
            // overridden finish plays the bottom animation.
            finish();
            break;
        case R.id.tv_shop_share_cancel:
            finish();
            break;
        default:
            break;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Applied on every finish, so closing by cancel and moving on to the QR page both slide
        // out the same way.
        overridePendingTransition(R.anim.bottom_in, R.anim.bottom_out);
    }
}
