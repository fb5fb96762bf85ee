/*
 * Splash screen that asks the server whether it is up, then after a two-second delay opens either
 * the login screen or, when a remembered login is stored, the main screen. The status request's
 * callbacks report back through mHandler. A true status and a failed request both lead to
 * startToLogin. A false status or a nonzero error code shows a maintenance toast and leaves the
 * splash open. startToLogin reads the "USER" preferences that LoginActivity.savePwd writes, and
 * setUserData copies them into LoginStatus before the main screen opens.
 */
package com.b2b.activity.launch;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.b2b.R;
import com.b2b.activity.MainActivity;
import com.b2b.activity.base.BaseActivity;
import com.b2b.activity.login.LoginActivity;
import com.b2b.bean.LoginStatus;
import com.b2b.net.launch.LaunchResp;
import com.b2b.util.DebugLog;
import com.b2b.util.Utils;

/**
 * 欢迎界面
 */

public class LaunchActivity extends BaseActivity {

    /**
     * Assigned only inside the delayed runnable in startToLogin, and setUserData relies on that
     * assignment having happened first.
     */
    private SharedPreferences mSharedPreferences;
    private final int MSG_SUCCESS_TO_LOGIN = 10013;
    /**
     * Created on the main thread, so Volley callbacks hand their results over as messages. Message
     * 10001 carries its toast text in obj.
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
                    // The network-failure code is handled exactly like 10002, so a server that
                    // cannot be reached does not block the app.
                    case MSG_SUCCESS_TO_LOGIN:
                        startToLogin();
                        break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);
        initialize();
    }

    private void initialize() {
        checkServerStatus();
    }

    //延迟转跳到下一个欢迎界面
    public void startToLogin() {
        //Handler:在一个特定的线程上处理消息的对象
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mSharedPreferences = getSharedPreferences("USER", Context.MODE_PRIVATE);
                boolean isKeep = mSharedPreferences.getBoolean("IS_KEEP", false);
                // A missing IS_KEEP reads as false and goes to login, so only a remembered login
                // reaches setUserData.
                if (!isKeep) {
                    Intent intent = new Intent(LaunchActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    setUserData();
                }

            }
        }, 2000);
    }

    @Override
    protected void onDestroy() {
        // a splash left within the delay opens no screen
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * The stored login counts only when user name, user id and token are all present. An empty
     * name, an id of 0 (the read default) or an empty token sends the user to login, while an
     * empty store image or name does not block.
     */
    private void setUserData() {
        String username = mSharedPreferences.getString("USER_NAME", "");
        int userId = mSharedPreferences.getInt("USERID", 0);
        String storeImage = mSharedPreferences.getString("STOREIMG", "");
        // This key must match the one LoginActivity.savePwd writes, spelling included.
        String storeName = mSharedPreferences.getString("STRORENAME", "");
        String token = mSharedPreferences.getString("TOKEN", "");
        if (Utils.isEmpty(username) || userId == 0 || Utils.isEmpty(token)) {
            Intent intent = new Intent(LaunchActivity.this, LoginActivity.class);
            startActivity(intent);
            finish();
        } else {
            LoginStatus.setPhone(username);
            LoginStatus.setUser_id(userId);
            LoginStatus.setStore_img(storeImage);
            LoginStatus.setStore_name(storeName);
            LoginStatus.setToken(token);
            Intent intent = new Intent(LaunchActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
        }
    }

    private void checkServerStatus() {
        final String url = "http://portal.shop.example/api/service/status";
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                DebugLog.e("DebugLog", "检测服务器状态 ====> " + s);
                // With error 0 the status comes from the data object; any other error code gets
                // the same maintenance toast as a false status.
                LaunchResp resp = JSON.parseObject(s, LaunchResp.class);
                int error = resp.getError();
                if (error == 0) {
                    boolean serverStatus = resp.getData().getStatus();
                    if (serverStatus) {
                        mHandler.sendEmptyMessage(10002);
                    } else {
                        Message.obtain(mHandler, 10001, "服务器维护中,请稍后重试!").sendToTarget();
                    }
                } else {
                    Message.obtain(mHandler, 10001, "服务器维护中,请稍后重试!").sendToTarget();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Volley calls this for no reply, a timeout or an HTTP error status; all of them
                // continue to routing instead of showing maintenance.
                Message.obtain(mHandler, MSG_SUCCESS_TO_LOGIN).sendToTarget();
            }
        });
        // mQueue comes from BaseActivity; the request runs asynchronously, so onCreate returns
        // before any reply.
        mQueue.add(request);
    }
}
