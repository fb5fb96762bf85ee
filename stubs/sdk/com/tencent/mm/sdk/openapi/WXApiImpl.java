// Stand-in for the WeChat open SDK's IWXAPI implementation (com.tencent.mm.sdk.openapi); not the real SDK.
// It acts as the WeChat client: it is installed when package com.tencent.mm is installed, keeps
// the last request it was sent and answers every callback intent with success.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXApiImpl implements IWXAPI {
    /** The package of the WeChat client. */
    public static final String WX_PACKAGE = "com.tencent.mm";
    /** The API level this client supports (the level that brought timeline shares). */
    public static final int SUPPORTED_API = 0x21020001;

    /** The last request given to sendReq (readable by tests). */
    public static BaseReq lastReq;

    private final Context mContext;

    WXApiImpl(Context context) {
        mContext = context;
    }

    @Override
    public boolean registerApp(String appId) {
        return true;
    }

    @Override
    public boolean isWXAppInstalled() {
        try {
            mContext.getPackageManager().getPackageInfo(WX_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public int getWXAppSupportAPI() {
        return isWXAppInstalled() ? SUPPORTED_API : 0;
    }

    @Override
    public boolean sendReq(BaseReq req) {
        lastReq = req;
        return true;
    }

    /**
     * The client calls the app back (WXEntryActivity) only to answer a request, and this client
     * carries out every request: the answer is ERR_OK.
     */
    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        BaseResp resp = new BaseResp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        handler.onResp(resp);
        return true;
    }
}
