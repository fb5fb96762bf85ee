/*
 * Receives result callbacks from the WeChat SDK for login and sharing requests started elsewhere
 * in the app. onCreate builds the IWXAPI and hands it the launching intent, and onNewIntent does
 * the same for intents delivered to a reused instance. The SDK then calls onResp, which logs the
 * error code and closes the activity. A successful login and a successful share are told apart by
 * the response type.
 */
package com.b2b.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.Toast;

import com.b2b.util.DebugLog;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信回调
 */

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{
    private Button gotoBtn, regBtn, launchBtn, checkBtn;

    /**
     * Created in onCreate; onNewIntent relies on it being set already.
     */
    private IWXAPI api;
    
    private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
        
        // The SDK parses the intent and calls back onReq or onResp on this activity.
        api.handleIntent(getIntent(), this);
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// Replacing the stored intent keeps getIntent in line with the intent just handled.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
	    DebugLog.e("DebugLog", "WXEntryActivity:onResp resp.errCode " + resp.errCode);
		// Every code finishes the activity; only a successful share shows a toast.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			finish();
			DebugLog.e("DebugLog", "分享拒绝");
			break;
		case BaseResp.ErrCode.ERR_OK:
			// A SendAuth.Resp answers a login request; any other successful response is taken as a
			// share.
			if ( resp instanceof SendAuth.Resp ) {
				DebugLog.e("DebugLog", "登录成功");
				finish();
			} else {
				finish();
				Toast.makeText(WXEntryActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
			}
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			finish();
			DebugLog.e("DebugLog", "分享取消");
			break;
		default:
			finish();
			break;
		}
	}
}
