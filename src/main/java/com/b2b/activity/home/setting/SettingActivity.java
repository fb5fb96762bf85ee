/*
 * Shows the system settings menu. Two entries open the phone-binding and password screens. The
 * logout button sends a logout request carrying the current token, then immediately calls
 * LoginStatus.logOut without waiting for the reply. The reply is only logged, whatever its error
 * code, so a failed logout request does not keep the user logged in locally.
 */
package com.b2b.activity.home.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.b2b.R;
import com.b2b.activity.base.BaseActivity;
import com.b2b.bean.LoginStatus;
import com.b2b.net.base.BaseResponse;
import com.b2b.util.DebugLog;

import java.util.HashMap;
import java.util.Map;

/**
 * 功能描述: 系统设置
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initView();
    }

    /**
     * 初始化
     */
    private void initView(){
        //设置头布局
        setHeadView(R.id.tv_head_name, getString(R.string.settings_system));
        setBack(R.id.iv_back);
        //绑定手机
        findViewById(R.id.tv_system_phone).setOnClickListener(this);
        //密码设置
        findViewById(R.id.tv_system_pwd).setOnClickListener(this);
        //退出登录
        findViewById(R.id.btn_system_logout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_system_phone://绑定手机信息
                startToActivity(SettingBindOneActivity.class);
                break;
            case R.id.tv_system_pwd://设置密码信息
                startToActivity(SettingAccountActivity.class);
                break;
            case R.id.btn_system_logout://退出登录
                // doLogout must run before logOut: it captures the token and queues the request,
                // and logOut then proceeds at once; the network result arrives later and changes
                // nothing in the UI.
                doLogout();
                LoginStatus.getInstance().logOut(this);
                break;
        }
    }

    //发送退出登录的请求
    private void doLogout(){
        String url="https://shop.example/api/v1/user/logout";
        // read now: logOut clears the token before Volley builds the body
        final String token=LoginStatus.getInstance().getToken();
        StringRequest sr=new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                DebugLog.e("DebugLog","注销操作响应 ===> "+response);
                // Parsed into the raw BaseResponse type; only error and message are read, and both
                // branches just log.
                BaseResponse<String> resp = JSON.parseObject(response,BaseResponse.class);
                int error = resp.getError();
                if(error==0){//操作成功
                    DebugLog.e("DebugLog","操作成功！");
                }else{
                    DebugLog.e("DebugLog", "失败 ===> " + resp.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DebugLog.e("DebugLog", "注销操作失败 ===> " + error.getMessage());
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                //操作状态数据
                Map<String, String> params = new HashMap<>();
                // Uses the token captured when doLogout was called, not one read when the body is
                // built; unlike the other settings requests, no sign entry is added.
                params.put("token", token);
                return params;
            }
        };
        mQueue.add(sr);
    }

    /**
     * Starts cls with a plain Intent, with no extras or request code, leaving this menu on the
     * back stack.
     */
    private void startToActivity(Class<?> cls){
        Intent intent=new Intent(this,cls);
        startActivity(intent);
    }
}
