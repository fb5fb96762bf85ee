/*
 * Last step of changing the bound phone number. It receives the new number in the NEW_PHONE extra,
 * requests an SMS code for it, and then posts code, phone and token with a signature to bind the
 * number. mPhone is read once in initialize and feeds both requests. mVerifyCode is filled on the
 * bind tap just before that request is queued. Replies become Messages for mHandler; on a
 * successful bind the USER preferences are wiped, RESULT_OK is set and LoginActivity opens in
 * place of this screen.
 */
package com.b2b.activity.home.setting;

import android.content.Intent;
import android.content.SharedPreferences;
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
import com.b2b.activity.login.LoginActivity;
import com.b2b.bean.LoginStatus;
import com.b2b.net.base.BaseResponse;
import com.b2b.net.base.DataSign;
import com.b2b.util.DebugLog;
import com.b2b.util.TokenUtil;
import com.b2b.view.common.CountTimer;

import java.util.HashMap;
import java.util.Map;

/**
 * 功能描述: 系统设置 --- 绑定手机信息第三步界面
 */
public class SettingBindThreeActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Local message codes; they sit beside 10001 (error text in obj) and 10002 (bind succeeded),
     * which the network callbacks send.
     */
    private final int MSG_CONTENT_EMPTY=10011;
    private final int MSG_VERIFY_CODE_SUCCESS=10012;

    //验证码输入框
    private EditText mEtVerifyCode;
    //验证码
    private String mVerifyCode;
    //倒计时按钮
    private Button mBtnVerifyCode;
    //倒计时
    private CountTimer mTimer;
    //手机号
    private String mPhone;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_three);
        initialize();
    }

    /**
     * 初始化
     */
    private void initialize(){
        //设置头布局
        setHeadView(R.id.tv_head_name,getString(R.string.system_phone));
        setBack(R.id.iv_back);
        findViewById(R.id.btn_setting_bind_new_phone).setOnClickListener(this);
        mBtnVerifyCode=(Button)findViewById(R.id.btn_settings_bind_three_verify_code);
        mBtnVerifyCode.setOnClickListener(this);
        mEtVerifyCode=(EditText)findViewById(R.id.et_settings_bind_three_verify_code);
        Intent intent=getIntent();
        // Without an intent or the NEW_PHONE extra, mPhone stays null and the code button does
        // nothing.
        if(intent!=null){
            mPhone=intent.getStringExtra("NEW_PHONE");
            ((TextView)findViewById(R.id.tv_settings_bind_three_phone)).setText("新绑定手机号 "+ mPhone);
        }
        // Built once here and only started by execVerifyCode; the two numbers are passed to
        // CountTimer as they stand.
        mTimer=new CountTimer(SettingBindThreeActivity.this,mBtnVerifyCode,60*1000,990);
    }

    @Override
    protected void onDestroy() {
        // Cancelled before super.onDestroy; mTimer is non-null here because onCreate always
        // creates it.
        mTimer.cancel();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_settings_bind_three_verify_code://获取验证码
                // The code request needs a number; with none, the tap is ignored and no toast
                // appears.
                if(!TextUtils.isEmpty(mPhone)){
                    //获取验证码
                    execVerifyCode();
                }
                break;
            case R.id.btn_setting_bind_new_phone://绑定新手机号
                mVerifyCode=mEtVerifyCode.getText().toString();
                if(TextUtils.isEmpty(mVerifyCode)){
                    mHandler.sendEmptyMessage(MSG_CONTENT_EMPTY);
                }else{
                    mVerifyCode=mVerifyCode.trim();
                    //绑定新手机号
                    bindNewPhone();
                }
                break;
        }
    }

    //获取验证码
    private void execVerifyCode(){
        //启动计时
        mTimer.start();
        // The timer is started before the request is queued and neither callback stops it, so it
        // keeps counting even when the request fails.
        String url="https://shop.example/api/v1/user/getNewPhoneCode";
        StringRequest sr=new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                DebugLog.e("DebugLog","新手机号码验证码获取 ====> "+s);
                // Parsed as the raw BaseResponse type; only error, token, message and code are
                // read from it.
                BaseResponse<String> resp = JSON.parseObject(s,BaseResponse.class);
                int error = resp.getError();
                if(error==0){
                    TokenUtil.changeToken(resp.getToken());
                    // Success uses MSG_VERIFY_CODE_SUCCESS rather than 10002, so getting a code
                    // only shows a toast and never runs the bind-success path.
                    Message.obtain(mHandler,MSG_VERIFY_CODE_SUCCESS,"发送成功,请注意查收短信!").sendToTarget();
                }else{
                    Message.obtain(mHandler,10001,resp.getMessage()).sendToTarget();
                    LoginStatus.getInstance().isNeedReLogin(resp.getCode(),SettingBindThreeActivity.this);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Message.obtain(mHandler, 10001, "网络异常!").sendToTarget();
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String,String> params=new HashMap<>();
                params.put("phone",mPhone);
                params.put("token",LoginStatus.getToken());
                // sign is computed over phone and token and added last, so it is not part of its
                // own input.
                params.put("sign", DataSign.makeSign(params));
                return params;
            }
        };
        mQueue.add(sr);
    }

    //绑定新手机号
    private void bindNewPhone(){
        String url="https://shop.example/api/v1/user/updatePhone";
        StringRequest sr=new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                DebugLog.e("DebugLog", "新手机号绑定 ====> " + s);
                BaseResponse<String> resp = JSON.parseObject(s,BaseResponse.class);
                int error = resp.getError();
                if(error==0){
                    TokenUtil.changeToken(resp.getToken());
                    Message.obtain(mHandler,10002,"修改成功").sendToTarget();
                }else{
                    Message.obtain(mHandler,10001,resp.getMessage()).sendToTarget();
                    // The error toast is queued before the reply's code is handed to
                    // LoginStatus.isNeedReLogin with this activity.
                    LoginStatus.getInstance().isNeedReLogin(resp.getCode(),SettingBindThreeActivity.this);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                //显示错误
                Message.obtain(mHandler,10001,"网络异常!").sendToTarget();
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The bind request sends the trimmed code captured at the tap, together with the
                // same mPhone used for the code request.
                params.put("captcha",mVerifyCode);
                params.put("phone",mPhone);
                params.put("token",LoginStatus.getToken());
                params.put("sign", DataSign.makeSign(params));
                return params;
            }
        };
        mQueue.add(sr);
    }

    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg!=null){
                switch (msg.what){
                    case 10001://有异常
                        showToast(msg.obj.toString());
                        break;
                    case 10002://绑定成功
                        showToast(msg.obj.toString());
                        // RESULT_OK is set before finish so the activity that started this one for
                        // a result receives it.
                        setResult(RESULT_OK);
                        //清除用户信息并重新登录
                        SharedPreferences sp=getSharedPreferences("USER",MODE_PRIVATE);
                        SharedPreferences.Editor editor=sp.edit();
                        editor.clear();
                        editor.commit();
                        Intent intent=new Intent(mActivity, LoginActivity.class);
                        startActivity(intent);
                        finish();
                        break;
                    case MSG_VERIFY_CODE_SUCCESS://显示成功
                        showToast(msg.obj.toString());
                        break;
                    case MSG_CONTENT_EMPTY://请输入手机验证码!
                        showToast("请输入手机验证码!");
                        break;
                }
            }
        }
    };
}
