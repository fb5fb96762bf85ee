/*
 * Base for share screens: subclasses create wxApi, mWeiboShareAPI and mTencent, and this class
 * receives what the share SDKs send back. A Weibo share result arrives as a new intent, is handed
 * to WeiboShareUtil, and comes back to onResponse, which shows a toast. A QQ result arrives in
 * onActivityResult and is passed to Tencent with this activity as the listener, whose three
 * callbacks only log.
 */
package com.b2b.activity.home.share;

import android.content.Intent;
import android.widget.Toast;

import com.b2b.activity.base.BaseActivity;
import com.b2b.util.DebugLog;
import com.b2b.util.WeiboShareUtil;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

/**
 * 分享父
 */
public class BaseShareActivity extends BaseActivity implements IWeiboHandler.Response, IUiListener{
    protected IWXAPI wxApi; // 微信发送的api

    protected IWeiboShareAPI mWeiboShareAPI; // 微博发送的api

    protected Tencent mTencent; // qq发送的api

    public static final String SHARE_URL = "SHARE_URL";
    public static final String SHARE_TITLE = "SHARE_TITLE";
    public static final String SHARE_SUMMARY = "SHARE_SUMMARY";
    /**
     * Extras must be written and read through this constant; its string value is not spelled the
     * same as its name.
     */
    public static final String SHARE_IMAGE_URL = "SHARE_IAMGE_URL";

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // 获取新浪微博的执行结果
        WeiboShareUtil.handleWeiboResponse(mWeiboShareAPI, intent, this);
    }

    /**
     * 当执行分享时，监听为此activity
     */
    @Override
    public void onResponse(BaseResponse baseResponse) {
        if (baseResponse != null) {
            // Codes 0, 1 and 2 show success, cancel and error toasts; any other code shows
            // nothing.
            switch (baseResponse.errCode) {
                case 0:
                    Toast.makeText(this, "分享成功", Toast.LENGTH_LONG).show();
                    break;
                case 1:
                    Toast.makeText(this, "分享取消", Toast.LENGTH_LONG).show();
                    break;
                case 2:
                    Toast.makeText(this, "Error Message: " + baseResponse.errMsg, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    }

    @Override
    public void onComplete(Object o) {
        DebugLog.e("DebugLog", "onComplete");
    }

    @Override
    public void onError(UiError uiError) {
        DebugLog.e("DebugLog", "onError");
    }

    @Override
    public void onCancel() {
        DebugLog.e("DebugLog", "onCancel");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        DebugLog.e("DebugLog", "onCancel");
        // Lets the Tencent SDK parse a returned QQ share result and call onComplete, onError or
        // onCancel on this activity.
        Tencent.onActivityResultData(requestCode, resultCode, data, this);
    }
}
