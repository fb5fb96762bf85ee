/*
 * Lets a logged-in user change the password. onClick copies the three text fields into fields, and
 * verify checks them in a fixed order. Only when all checks pass does execUpdatePwd post the old
 * and new password, with the token and a signature, through the shared Volley queue. Every
 * outcome, local validation failures included, becomes a Message that mHandler shows on the main
 * thread, so the response callbacks never touch the UI directly. On success the returned token is
 * stored, RESULT_OK is set and LoginStatus.logOut takes over.
 */
package com.b2b.activity.home.setting;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.b2b.net.base.DataSign;
import com.b2b.net.home.settings.UpdatePasswordResp;
import com.b2b.util.DebugLog;
import com.b2b.util.TokenUtil;
import com.b2b.util.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 功能描述: 系统设置 --- 设置密码
 */
public class SettingAccountActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Message codes for local validation failures; they must stay distinct from 10001 (error text
     * in obj) and 10002 (success text in obj), which the network callbacks send.
     */
    private final int MSG_OLD_PWD_EMPTY=10011;
    private final int MSG_NEW_PWD_EMPTY=10012;
    private final int MSG_NEW_PWD2_EMPTY=10013;
    private final int MSG_NEW_PWD_NOT_EQUAL=10014;

    //旧密码输入控件
    private EditText mEtOldPwd;
    //新密码输入控件
    private EditText mEtNewPwd;
    //新密码再次输入控件
    private EditText mEtNewPwd2;
    //旧密码
    private String mOldPwd;
    //新密码
    private String mNewPwd;
    //新密码再次输入
    private String mNewPwd2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_account);
        initView();
    }

    /**
     * 初始化
     */
    private void initView(){
        //设置头布局
        setHeadView(R.id.tv_head_name, getString(R.string.system_pwd));
        setBack(R.id.iv_back);
        //更换完成按钮
        findViewById(R.id.btn_setting_account_finish).setOnClickListener(this);
        mEtNewPwd=(EditText) findViewById(R.id.et_settings_account_new_pwd);
        mEtNewPwd2=(EditText) findViewById(R.id.et_settings_account_new_pwd2);
        mEtOldPwd=(EditText) findViewById(R.id.et_settings_account_old_pwd);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_setting_account_finish://更换完成
                // Values are read once per tap into fields because getParams reads mOldPwd and
                // mNewPwd later, when Volley builds the request body.
                mOldPwd=mEtOldPwd.getText().toString();
                mNewPwd=mEtNewPwd.getText().toString();
                mNewPwd2=mEtNewPwd2.getText().toString();
                //验证数据合法性
                verify();
                break;
            default:
                break;
        }

    }

    //验证数据合法性
    private void verify(){
        // Checks run old, new, repeat, then match, in that order, and stop at the first failure,
        // so each tap shows at most one toast. Emptiness is tested on the raw text and trimming
        // happens afterwards; the trimmed values are what getParams sends. Example: new "abc " and
        // repeat "abc" both trim to "abc" and are accepted as equal.
        if(Utils.isEmpty(mOldPwd)){
            mHandler.sendEmptyMessage(MSG_OLD_PWD_EMPTY);
        }else{
            mOldPwd = mOldPwd.trim();
            if(Utils.isEmpty(mNewPwd)){
                mHandler.sendEmptyMessage(MSG_NEW_PWD_EMPTY);
            }else{
                mNewPwd = mNewPwd.trim();
                if(Utils.isEmpty(mNewPwd2)){
                    mHandler.sendEmptyMessage(MSG_NEW_PWD2_EMPTY);
                }else{
                    mNewPwd2 = mNewPwd2.trim();
                    if(!mNewPwd.equals(mNewPwd2)){
                        mHandler.sendEmptyMessage(MSG_NEW_PWD_NOT_EQUAL);
                    }else{
                        //修改密码
                        execUpdatePwd();
                    }
                }
            }
        }
    }

    //修改密码
    private void execUpdatePwd(){
        String url="https://shop.example/api/v1/user/updatePassword";
        StringRequest sr=new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                DebugLog.e("DebugLog","设置新密码 ====> "+s);
                // The reply is parsed into UpdatePasswordResp; error 0 means success, and any
                // other value has its message shown as a toast.
                UpdatePasswordResp resp = JSON.parseObject(s,UpdatePasswordResp.class);
                int error = resp.getError();
                if(error==0){
                    // The token returned with the reply is stored through TokenUtil before the
                    // success message is posted.
                    TokenUtil.changeToken(resp.getToken());
                    //需要跳到登录界面登录
                    Message.obtain(mHandler, 10002, "密码修改成功!").sendToTarget();
                }else{
                    Message.obtain(mHandler,10001,resp.getMessage()).sendToTarget();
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
                Map<String, String> params = new HashMap<>();
                // The sign is computed over the map as it stands, so it must be added after the
                // other three entries and is not part of its own input.
                params.put("newPassword", mNewPwd);
                params.put("oldPassword", mOldPwd);
                params.put("token",LoginStatus.getToken());
                params.put("sign", DataSign.makeSign(params));
                return params;
            }
        };
        mQueue.add(sr);
    }

    /**
     * Created without an explicit Looper, so it binds to the thread that constructs the activity,
     * which is the main thread; every toast and the logout run there.
     */
    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg!=null){
                switch (msg.what){
                    case 10002://修改成功
                        showToast(msg.obj.toString());
                        // RESULT_OK is set before logging out so that a caller that started this
                        // screen for a result sees that the change succeeded.
                        setResult(RESULT_OK);
                        LoginStatus.getInstance().logOut(SettingAccountActivity.this);
                        break;
                    case 10001://有异常
                        showToast(msg.obj.toString());
                        break;
                    case MSG_OLD_PWD_EMPTY://请输入旧密码
                        showToast("请输入旧密码!");
                        break;
                    case MSG_NEW_PWD_EMPTY://请输入新密码
                        showToast("请输入新密码!");
                        break;
                    case MSG_NEW_PWD2_EMPTY://请再次输入新密码
                        showToast("请再次输入新密码!");
                        break;
                    case MSG_NEW_PWD_NOT_EQUAL://两次输入的新密码不一致
                        showToast("两次输入的密码不一致!");
                        break;
                }
            }
        }
    };
}
