/*
 * Lets the user replace the store contact phone through a two-step SMS-code flow. On create it
 * wires the views and shows the current number masked: the first three digits, four stars, then
 * everything from index 7 on. That number comes from the PHONE extra, or from the logged-in
 * account when the extra is empty. The get-code button checks for an 11-character entry, starts
 * the countdown on that button and posts a signed request, and the confirm button then sends the
 * code with the typed number. Both network callbacks report through mHandler by message code, and
 * the shared mTimer is cancelled in onDestroy.
 */
package com.b2b.activity.home.shopmanager;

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
import com.b2b.bean.LoginStatus;
import com.b2b.net.base.DataSign;
import com.b2b.net.home.shopmanager.ModifyPhoneResp;
import com.b2b.net.home.shopmanager.ShopManaVerifyCodeResp;
import com.b2b.util.DebugLog;
import com.b2b.util.TokenUtil;
import com.b2b.view.common.CountTimer;

import java.util.HashMap;
import java.util.Map;

/**
 * 设置门店联系电话
 */
public class EditPhoneActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra key read by initData for the current phone; when it is missing or empty, the
     * logged-in account's phone is masked and shown instead.
     */
    public static final String PHONE = "PHONE";
    /**
     * Message code for a finished change; the handler answers it by setting RESULT_OK and closing
     * the screen, while 10001 and 10002 only show a toast.
     */
    private static final int MSG_MODIFY_SUCCESS = 10003;

    private TextView tv_phone_default;

    private EditText et_phone;
    private EditText et_verify_code;
    private Button btn_get_verify_code;

    /**
     * Countdown bound to the get-code button; both request methods start it, the modify callbacks
     * stop it on failure, and onDestroy cancels it.
     */
    private CountTimer mTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_shop_phone);

        initView();
        initData();
    }

    private void initView() {

        setHeadView(R.id.tv_head_name, "设置联系电话");
        setBack(R.id.iv_back);

        et_phone = (EditText) findViewById(R.id.et_edit_shop_phone);
        et_verify_code = (EditText) findViewById(R.id.et_edit_shop_phone_verify_code);
        btn_get_verify_code = (Button) findViewById(R.id.btn_edit_shop_phone_get_verify_code);
        // The timer is given the button it drives, a 60000 ms span (60 * 1000L) and a 990 ms step.
        mTimer = new CountTimer<Button>(this, btn_get_verify_code, 60 * 1000L, 990L);
        btn_get_verify_code.setOnClickListener(this);
        // The clear icon empties only the phone field; the verify-code field keeps its text.
        findViewById(R.id.iv_edit_shop_phone_clear).setOnClickListener(this);
        findViewById(R.id.btn_edit_shop_phone_confirm).setOnClickListener(this);

        tv_phone_default = (TextView) findViewById(R.id.tv_edit_phone_default);

    }

    private void initData() {

        String phone = getIntent().getStringExtra(PHONE);
        String showPhone;
        if (TextUtils.isEmpty(phone)) {
            // Example: "12345678901" gives "123" + "****" + "8901" = "123****8901"; the tail is
            // taken from index 7 to the end, so the length of the masked part is fixed at four.
            showPhone = LoginStatus.getInstance().getPhone().substring(0, 3) + "****" + LoginStatus.getPhone().substring(7, LoginStatus.getPhone().length());
        } else {
            showPhone = phone.substring(0, 3) + "****" + phone.substring(7, phone.length());
        }
        tv_phone_default.setText(showPhone);
        // The input shows the masked value as its hint only, so it is never sent as the phone.
        et_phone.setHint(showPhone);
    }

    @Override
    protected void onDestroy() {
        mTimer.cancel();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both clear ids empty the phone field, so either view id leads to the same result.
            case R.id.iv_edit_shop_clear:
                et_phone.setText("");
                break;
            case R.id.iv_edit_shop_phone_clear:
                et_phone.setText("");
                break;
            case R.id.btn_edit_shop_phone_get_verify_code:
                // Only emptiness and a length of exactly 11 characters are checked; the characters
                // themselves are not tested for digits.
                String phone = et_phone.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    showToast("请输入手机号");
                    break;
                }
                if (phone.length() != 11) {
                    showToast("请输入正确的手机号");
                    break;
                }
                //发送请求获取验证码
                execVerifyCode();
                break;
            case R.id.btn_edit_shop_phone_confirm:
                //确定修改
                String code = et_verify_code.getText().toString();
                // Confirm checks only that a code was typed; the phone sent is whatever et_phone
                // holds when the request body is built.
                if (TextUtils.isEmpty(code)) {
                    showToast("请输入验证码");
                    break;
                }
                execModifyPhone();
                break;
        }
    }

    /**
     * 获取验证码
     */
    private void execVerifyCode() {
        // The countdown starts before the request is queued, and neither callback below stops it,
        // so a failed send still runs the full countdown.
        mTimer.start();

        StringRequest request = new StringRequest(Request.Method.POST, "https://portal.shopmall.example/api/v1/bank/sendSmsCode", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                DebugLog.e("DebugLog", "成功 ==> " + s);
                // An error value of 0 means success; any other value shows the server's message
                // text.
                ShopManaVerifyCodeResp resp = JSON.parseObject(s, ShopManaVerifyCodeResp.class);
                int errCode = resp.getError();
                if (errCode == 0) {
                    //修改令牌
                    TokenUtil.changeToken(resp.getToken());
                    Message.obtain(mHandler, 10002, resp.getData().getMessage()).sendToTarget();
                } else {
                    Message.obtain(mHandler, 10001, resp.getMessage()).sendToTarget();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                DebugLog.e("DebugLog", "失败 ===> " + volleyError.getMessage());
                // Every transport failure shows the same fixed network-error text.
                Message.obtain(mHandler, 10001, "网络异常!").sendToTarget();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                String tel = et_phone.getText().toString();
                params.put("phone", tel);
                params.put("token", LoginStatus.getToken());
                // The sign is made from the map as filled so far, so it is added after phone and
                // token; a parameter put in after this line would not be part of what makeSign
                // saw.
                params.put("sign", DataSign.makeSign(params));
                return params;
            }
        };

        mQueue.add(request);
    }

    /**
     * 修改手机号
     */
    private void execModifyPhone() {
        // This restarts the same countdown that the get-code button uses; a refused change stops
        // it, so a new code can be asked for at once.
        mTimer.start();

        StringRequest request = new StringRequest(Request.Method.POST, "https://portal.shopmall.example/api/v1/storeManage/storeTelEdit", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                DebugLog.e("DebugLog", "成功 ==> " + s);
                ModifyPhoneResp resp = JSON.parseObject(s, ModifyPhoneResp.class);
                int errCode = resp.getError();
                if (errCode == 0) {
                    //修改令牌
                    TokenUtil.changeToken(resp.getToken());
                    Message.obtain(mHandler, MSG_MODIFY_SUCCESS, "修改成功").sendToTarget();
                } else {
                    // cancel stops the countdown, and the direct onFinish call runs its end step
                    // at once, so the button leaves its counting state after a refused change.
                    mTimer.cancel();
                    mTimer.onFinish();
                    Message.obtain(mHandler, 10001, resp.getMessage()).sendToTarget();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                DebugLog.e("DebugLog", "失败 ===> " + volleyError.getMessage());
                // A network failure releases the countdown the same way a refused change does.
                mTimer.cancel();
                mTimer.onFinish();
                Message.obtain(mHandler, 10001, "网络异常!").sendToTarget();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                String code = et_verify_code.getText().toString();
                String phone = et_phone.getText().toString();
                params.put("code", code);
                params.put("storeTel", phone);
                params.put("token", LoginStatus.getToken());
                params.put("sign", DataSign.makeSign(params));
                return params;
            }
        };

        mQueue.add(request);
    }


    /**
     * Created with the no-argument constructor while the activity is built, so messages are
     * handled on that thread's looper; every callback above reaches the UI only through here.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
                switch (msg.what) {
                    case 10001:
                        // In every sender shown, msg.obj is a String, either the server's message
                        // or the fixed network text.
                        showToast(msg.obj.toString());
                        break;
                    case 10002:
                        showToast(msg.obj.toString());
                        break;
                    case MSG_MODIFY_SUCCESS:
                        // The fixed text is shown and msg.obj is ignored.
                        showToast("修改成功");
                        // RESULT_OK tells the screen that started this one that the phone was
                        // changed.
                        setResult(RESULT_OK);
                        finish();
                        break;
                }
            }
        }
    };

}
