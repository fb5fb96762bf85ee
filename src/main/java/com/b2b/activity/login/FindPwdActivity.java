/*
 * Password recovery: the user enters a phone number, asks for an SMS code, then submits the phone
 * and the code. When the check passes, the reply's reset token is handed to ResetPwdActivity. Both
 * network calls sign their parameter map with DataSign.makeSign and report back through mHandler,
 * which shows toasts and, on message 10002, starts the reset screen for a result. execNext stores
 * the token in mToken before posting 10002, so the handler reads a value that is already set. When
 * the reset screen returns RESULT_OK this screen finishes as well.
 */
package com.b2b.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.b2b.R;
import com.b2b.activity.base.BaseActivity;
import com.b2b.net.base.BaseResponse;
import com.b2b.net.base.DataSign;
import com.b2b.net.base.NetHelper;
import com.b2b.net.login.FindPwdVerifyCodeResp;
import com.b2b.util.ConnectionUtil;
import com.b2b.util.DebugLog;
import com.b2b.util.Utils;
import com.b2b.view.common.CountTimer;

import java.util.HashMap;
import java.util.Map;

/**
 * 找回密码中心
 */

public class FindPwdActivity extends BaseActivity implements View.OnClickListener {
    private final int MSG_CONTENT_EMPTY = 10011;
    private final int MSG_VERIFY_CODE_SUCCESS = 10012;
    /**
     * Matched in onActivityResult to recognise the reset screen's result.
     */
    private final int REQUEST_CODE = 10015;
    private Button mBtnNext, mBtnVerifyCode;
    private EditText mEtVerifyCode, mEtPhone;
    private String mPhone, mVerifyCode;
    private CountTimer mTimer;
    /**
     * Written by execNext's success callback and read by the handler when it starts
     * ResetPwdActivity; it stays null until a code passes the check.
     */
    private String mToken;
    /**
     * Message 10001 is an error toast and 10002 is a passed check. MSG_CONTENT_EMPTY and
     * MSG_VERIFY_CODE_SUCCESS only show the text carried in obj.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
                switch (msg.what) {
                    case 10001:
                        showToast(msg.obj.toString());
                        break;
                    case 10002:
                        showToast(msg.obj.toString());
                        Intent intent = new Intent(mActivity, ResetPwdActivity.class);
                        intent.putExtra("TOKEN", mToken);
                        startActivityForResult(intent, REQUEST_CODE);
                        break;
                    case MSG_CONTENT_EMPTY:
                        showToast(msg.obj.toString());
                        break;
                    case MSG_VERIFY_CODE_SUCCESS:
                        showToast(msg.obj.toString());
                        break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_pwd);
        initView();
    }

    private void initView() {
        ((TextView) findViewById(R.id.tv_head_name)).setText(getString(R.string.login_find_back_pwd));
        findViewById(R.id.iv_back).setOnClickListener(this);
        //下一步按钮
        mBtnNext = (Button) findViewById(R.id.btn_find_pwd_next);
        mBtnNext.setOnClickListener(this);
        mBtnVerifyCode = (Button) findViewById(R.id.btn_find_pwd_get_verify_code);
        mBtnVerifyCode.setOnClickListener(this);

        //获取验证码EditView
        mEtVerifyCode = (EditText) findViewById(R.id.et_find_pwd_verify_code);
        mEtPhone = (EditText) findViewById(R.id.et_find_pwd_phone);
        // Built with the code button, a 60000 ms total and a 990 ms interval. It is started in
        // execVerifyCode and cancelled on request failure and in onDestroy.
        mTimer = new CountTimer<Button>(this, mBtnVerifyCode, 60000, 990);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_find_pwd_get_verify_code:
                // Connectivity is checked before the phone number, so no countdown starts while
                // offline.
                if (!ConnectionUtil.isConn(this)) {
                    showToast("网络异常,请检查网络状态!!");
                    return;
                }
                mPhone = mEtPhone.getText().toString();
                // An empty or malformed number stops here with a toast, so execVerifyCode runs
                // only for a number that passed Utils.checkMobileNO.
                if (!TextUtils.isEmpty(mPhone)) {
                    if (Utils.checkMobileNO(mPhone)) {
                        execVerifyCode();
                    } else {
                        showToast("请输入正确的手机号!");
                    }
                } else {
                    showToast("请先输入手机号!");
                }

                break;
            case R.id.btn_find_pwd_next:
                // Both fields are read again on each tap; verify checks and trims them before
                // anything is sent.
                mPhone = mEtPhone.getText().toString();
                mVerifyCode = mEtVerifyCode.getText().toString();
                verify();
                break;
            default:
                break;
        }
    }

    private void execVerifyCode() {

        // The countdown starts before sending. Both failure paths cancel it and call onFinish
        // directly, so the button's finished state applies at once instead of after 60 seconds.
        mTimer.start();
        final String url = "https://portal.shop.example/api/v1/user/getResetCaptcha";
        Map<String, String> params = new HashMap<>();
        params.put("phone", mPhone);
        // The sign is computed over a map holding only phone and is then added to it. The map,
        // sign included, goes to NetHelper.setGetUrl with the base URL to build the GET address.
        params.put("sign", DataSign.makeSign(params));
        StringRequest request = new StringRequest(Request.Method.GET, NetHelper.setGetUrl(url, params), new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                DebugLog.e("DebugLog", "找回密码获取验证码 ====> " + s);
                // Only the error code and message are used; a zero error just confirms that the
                // SMS was sent.
                BaseResponse<String> resp = JSON.parseObject(s, BaseResponse.class);
                int error = resp.getError();
                if (error == 0) {
                    Message.obtain(mHandler, MSG_VERIFY_CODE_SUCCESS, "发送成功,请注意查收短信!").sendToTarget();
                } else {
                    mTimer.cancel();
                    mTimer.onFinish();
                    Message.obtain(mHandler, 10001, resp.getMessage()).sendToTarget();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                mTimer.cancel();
                mTimer.onFinish();
                Message.obtain(mHandler, 10001, "网络异常!").sendToTarget();
            }
        });
        mQueue.add(request);
    }

    /**
     * Each field is tested for emptiness on the raw text and trimmed only after it passes. The
     * first empty field posts MSG_CONTENT_EMPTY with its own text and stops, so execNext sees two
     * non-empty trimmed values.
     */
    private void verify() {
        if (Utils.isEmpty(mPhone)) {
            Message.obtain(mHandler, MSG_CONTENT_EMPTY, "手机号为空!").sendToTarget();
        } else {
            mPhone = mPhone.trim();
            if (Utils.isEmpty(mVerifyCode)) {
                Message.obtain(mHandler, MSG_CONTENT_EMPTY, "验证码为空!").sendToTarget();
            } else {
                mVerifyCode = mVerifyCode.trim();
                execNext();
            }
        }
    }

    private void execNext() {
        final String url = "https://portal.shop.example/api/v1/user/checkCaptcha";
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                FindPwdVerifyCodeResp resp = JSON.parseObject(s, FindPwdVerifyCodeResp.class);
                int error = resp.getError();
                // the response carries the reset token, so only the error code is logged
                DebugLog.e("DebugLog", "验证码验证 ====> " + error);
                if (error == 0) {
                    // Stored before 10002 is posted so the handler can put it on the reset
                    // screen's intent.
                    mToken = resp.getData().getToken();
                    Message.obtain(mHandler, 10002, "验证通过").sendToTarget();
                } else {
                    Message.obtain(mHandler, 10001, resp.getMessage()).sendToTarget();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Message.obtain(mHandler, 10001, "网络异常!").sendToTarget();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("phone", mPhone);
                params.put("captcha", mVerifyCode);
                params.put("sign", DataSign.makeSign(params));
                return params;
            }
        };

        mQueue.add(request);
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so it does not keep driving the button after the screen is gone.
        mTimer.cancel();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful reset closes this screen; a cancelled reset leaves the user here to
        // try again.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE) {
            this.finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
