/*
 * First step of changing the bound phone number. It shows the current phone, takes the account
 * password and posts it with the token and a signature for checking. A passing check stores the
 * returned token and opens SettingBindTwoActivity for a result. A RESULT_OK returned for that
 * request closes this screen too, so the flow does not come back here. Failures and an empty field
 * are shown as toasts through mHandler on the main thread.
 */
package com.b2b.activity.home.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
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
import com.b2b.net.home.settings.CheckPasswordResp;
import com.b2b.util.DebugLog;
import com.b2b.util.TokenUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 功能描述: 系统设置 --- 绑定手机信息第一步界面
 */
public class SettingBindOneActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Message code for the empty-password toast, kept apart from 10001 (error text in obj) and
     * 10002 (check passed).
     */
    private final int MSG_CONTENT_EMPTY=10011;

    /**
     * Request code used when starting SettingBindTwoActivity and matched in onActivityResult; it
     * is not a Handler message code, so sharing a number range with those does not clash.
     */
    private final int REQUEST_CODE=10012;

    //密码输入框
    private EditText mEtPwd;
    //输入密码
    private String mPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_one);
        initView();
    }

    /**
     * 初始化
     */
    private void initView(){
        //设置头布局
        setHeadView(R.id.tv_head_name,getString(R.string.system_phone));
        setBack(R.id.iv_back);
        findViewById(R.id.btn_setting_bind_next).setOnClickListener(this);
        findViewById(R.id.iv_settings_bind_one_clear).setOnClickListener(this);
        mEtPwd=(EditText)findViewById(R.id.et_settings_bind_one_pwd);
        //显示原手机号
        ((TextView)findViewById(R.id.tv_settings_bind_one_phone)).setText("原手机号 "+ LoginStatus.getPhone());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_settings_bind_one_clear://清除
                // Clears only the text box; mPassword keeps its last value until the next tap on
                // the next button.
                mEtPwd.setText("");
                break;
            case R.id.btn_setting_bind_next://下一步
                //密码
                mPassword=mEtPwd.getText().toString();
                // TextUtils.isEmpty is true only for null or zero length, so whitespace passes
                // this test and is then trimmed to the value getParams sends.
                if(TextUtils.isEmpty(mPassword)){
                    mHandler.sendEmptyMessage(MSG_CONTENT_EMPTY);
                }else{
                    mPassword=mPassword.trim();
                    //验证密码,成功则进入二绑定手机信息
                    execCheckPassword();
                }
                break;
        }
    }

    //验证密码
    private void execCheckPassword(){
        String url="https://shop.example/api/v1/user/checkPwd";
        StringRequest sr=new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                DebugLog.e("DebugLog","密码验证 ====> "+s);
                CheckPasswordResp resp = JSON.parseObject(s,CheckPasswordResp.class);
                int error = resp.getError();
                if(error==0){//验证通过
                    // The token from the reply is stored through TokenUtil before the success
                    // message is posted and the next screen opens.
                    TokenUtil.changeToken(resp.getToken());
                    Message.obtain(mHandler,10002,"验证通过").sendToTarget();
                }else{//验证不通过
                    Message.obtain(mHandler, 10001,resp.getMessage()).sendToTarget();
                    // The error toast is queued first; then the reply's code goes to
                    // LoginStatus.isNeedReLogin together with this activity.
                    LoginStatus.getInstance().isNeedReLogin(resp.getCode(), SettingBindOneActivity.this);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                //显示错误
                Message.obtain(mHandler, 10001, "网络异常!").sendToTarget();
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String,String> params=new HashMap<>();
                params.put("password",mPassword);
                params.put("token", LoginStatus.getToken());
                // Signed over password and token only; sign must be put last because it is
                // computed from the map's current contents.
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
                    case MSG_CONTENT_EMPTY://请输入密码进行验证
                        showToast("请输入密码进行验证!");
                        break;
                    case 10002://验证通过
                        showToast(msg.obj.toString());
                        //进入绑定手机信息第二步
                        Intent intent=new Intent(mActivity,SettingBindTwoActivity.class);
                        startActivityForResult(intent,REQUEST_CODE);
                        break;
                }
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK for REQUEST_CODE finishes this screen; a second step left with the
        // default cancelled result keeps the user here to try again.
        if(resultCode==RESULT_OK){
            switch (requestCode){
                case REQUEST_CODE:
                    finish();
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
