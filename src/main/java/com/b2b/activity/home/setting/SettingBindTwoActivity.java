/*
 * Second step of changing the bound phone number: it reads a new number, posts it to the server to
 * check that it can be used, and on success opens SettingBindThreeActivity with it. The Volley
 * callbacks never touch views; they post messages to mHandler, which shows toasts and starts the
 * next screen on the main thread. mPhone is shared state: onClick sets it, getParams reads it when
 * the request body is built, and the handler forwards it as the NEW_PHONE extra. When the next
 * screen returns RESULT_OK, this screen returns RESULT_OK to its own caller and closes, so the
 * chain of screens unwinds together.
 */
package com.b2b.activity.home.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.b2b.R;
import com.b2b.activity.base.BaseActivity;
import com.b2b.bean.LoginStatus;
import com.b2b.net.base.BaseResponse;
import com.b2b.net.base.DataSign;
import com.b2b.util.DebugLog;
import com.b2b.util.TokenUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改手机号 （新）
 */
public class SettingBindTwoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Handler code for an empty entry; the error toast (10001) and the success path (10002) use
     * literal codes below.
     */
    private final int MSG_CONTENT_EMPTY = 10011;
    /**
     * Request code for SettingBindThreeActivity, matched in onActivityResult so only that screen's
     * result closes this one.
     */
    private final int REQUEST_CODE = 10012;

    private EditText mEtPhone;

    /**
     * Trimmed number last submitted; getParams and the success handler both read it later, so it
     * must still hold the checked number when the success message arrives.
     */
    private String mPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_two);

        initView();
    }

    private void initView() {
        setHeadView(R.id.tv_head_name, getString(R.string.system_phone));
        setBack(R.id.iv_back);

        findViewById(R.id.btn_setting_bind_two_next).setOnClickListener(this);
        findViewById(R.id.iv_settings_bind_two_clear).setOnClickListener(this);
        mEtPhone = (EditText) findViewById(R.id.et_settings_bind_two_phone);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_settings_bind_two_clear:
                mEtPhone.setText("");
                break;
            case R.id.btn_setting_bind_two_next:
                mPhone = mEtPhone.getText().toString();
                // The empty check runs before trimming, so input of only spaces is not caught here
                // and is sent as an empty string.
                if (TextUtils.isEmpty(mPhone)) {
                    mHandler.sendEmptyMessage(MSG_CONTENT_EMPTY);
                } else {
                    mPhone = mPhone.trim();
                    execCheckPhone();
                }
                break;
        }
    }

    /**
     * 校验新手机号码是否可用
     */
    private void execCheckPhone() {
        StringRequest request = new StringRequest(Request.Method.POST,
                "https://api.shop.example/api/v1/user/newPhone",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        DebugLog.e("DebugLog", "新手机号码验证 ====> " + response);
                        // An error of 0 means the number is accepted; anything else carries a
                        // message to show and a code used for the re-login check.
                        BaseResponse<String> resp = JSON.parseObject(response, BaseResponse.class);
                        int errorCode = resp.getError();
                        if (errorCode == 0) {
                            // 获取token
                            String token = resp.getToken();
                            // The refreshed token is stored before the success message is posted,
                            // so the next screen's requests carry it.
                            TokenUtil.changeToken(token);

                            Message.obtain(mHandler, 10002, "手机号码可用").sendToTarget();
                        } else {
                            Message.obtain(mHandler, 10001, resp.getMessage()).sendToTarget();
                            // 是否需要去重新登录
                            LoginStatus.getInstance().isNeedReLogin(resp.getCode(), SettingBindTwoActivity.this);
                        }
                    }

                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Network failures share the error-toast path with server rejections.
                        Message.obtain(mHandler, 10001, "网络异常!").sendToTarget();
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();

                map.put("phone", mPhone);
                map.put("token", LoginStatus.getToken());
                // The sign is computed from the map as it stands, holding only phone and token, so
                // any new parameter must be put before this line to be covered by it.
                map.put("sign", DataSign.makeSign(map));
                return map;
            }
        };

        mQueue.add(request);
    }

    /**
     * Created as a field while the activity is constructed on the main thread, so its messages run
     * there and may update the UI.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
                switch (msg.what) {
                    case MSG_CONTENT_EMPTY:
                        showToast("请输入手机号码!");
                        break;
                    case 10001:
                        showToast(msg.obj.toString());
                        break;
                    case 10002:
                        showToast(msg.obj.toString());

                        Intent intent = new Intent(mActivity, SettingBindThreeActivity.class);
                        intent.putExtra("NEW_PHONE", mPhone);
                        // Started for a result so that finishing the last step can close this
                        // screen too.
                        startActivityForResult(intent, REQUEST_CODE);
                        break;
                }
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK from the next screen closes this one; a cancelled step leaves this screen
        // open to enter another number.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE) {
                setResult(RESULT_OK);
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
