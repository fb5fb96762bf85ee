/*
 * Login screen: the user enters a phone number and password and may tick remember; on success the
 * session fields go into LoginStatus and the main screen opens. Each login tap shows a loading
 * dialog and arms a ten-second timeout before validation and the signed POST. Every result reaches
 * mHandler, whose handling closes the dialog. onResume fills the form from the "USER" preferences
 * when IS_KEEP is set, and savePwd writes or clears those same keys, which LaunchActivity reads to
 * skip this screen.
 */
package com.b2b.activity.login;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.b2b.R;
import com.b2b.activity.MainActivity;
import com.b2b.activity.base.BaseActivity;
import com.b2b.bean.LoginStatus;
import com.b2b.impl.EditTextWatcher;
import com.b2b.net.base.DataSign;
import com.b2b.net.login.LoginResp;
import com.b2b.util.DebugLog;
import com.b2b.util.Utils;
import com.b2b.view.common.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录界面
 */

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private EditText mEtPhone, mEtPassword;
    private ImageView mIvHidePwd;
    private CheckBox mCbRememberPwd;
    private SharedPreferences mSharedPreferences;
    /**
     * Read from the fields on each login tap and trimmed in verify; savePwd stores these trimmed
     * values.
     */
    private String mPhone, mPassword;
    /**
     * True while the password shows as plain text; the eye icon toggles it.
     */
    private boolean mShowPwd;
    /**
     * The phone-error and password-error codes show the same combined text. Every message ends in
     * the dialog check after the switch.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
                switch (msg.what) {
                    case MSG_PHONE_EMPTY:
                        showToast(getResources().getString(R.string.login_phone_empty));
                        break;
                    case MSG_PWD_EMPTY:
                        showToast(getResources().getString(R.string.login_pwd_empty));
                        break;
                    case MSG_PHONE_ERROR:
                        showToast(getResources().getString(R.string.login_phone_or_pwd_error));
                        break;
                    case MSG_PWD_ERROR:
                        showToast(getResources().getString(R.string.login_phone_or_pwd_error));
                        break;
                    // This toast appears only while the dialog is showing. A timeout that fires
                    // after a validation error, a success or a server error finds the dialog
                    // closed and passes silently.
                    case MSG_ERROR:
                        if (loadingDialog != null) {
                            if (loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                                showToast(msg.obj.toString());
                            }
                        }
                        break;
                    case MSG_SUCCESS:
                        showToast(msg.obj.toString());
                        startToActivity(MainActivity.class);
                        finish();
                        break;
                }
                // Runs for every message, so validation toasts and a success also close the
                // dialog.
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        }
    };
    private static final int MSG_PHONE_EMPTY = 10011;
    private static final int MSG_PWD_EMPTY = 10012;
    private static final int MSG_PHONE_ERROR = 10013;
    private static final int MSG_PWD_ERROR = 10014;
    private static final int MSG_ERROR = 10015;
    private static final int MSG_SUCCESS = 10016;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();
    }

    private void initView() {
        loadingDialog = new LoadingDialog(this);
        findViewById(R.id.tv_login_register).setOnClickListener(this);
        findViewById(R.id.btn_login_login).setOnClickListener(this);
        findViewById(R.id.tv_login_find_pwd).setOnClickListener(this);
        mIvHidePwd = (ImageView) findViewById(R.id.iv_login_hide_pwd);
        mIvHidePwd.setOnClickListener(this);
        mCbRememberPwd = (CheckBox) findViewById(R.id.cb_login_remember_pwd);
        mEtPhone = (EditText) findViewById(R.id.et_login_phone);
        mEtPassword = (EditText) findViewById(R.id.et_login_psw);
        //监听密码输入框
        mEtPassword.addTextChangedListener(new EditTextWatcher(mIvHidePwd));
        if (TextUtils.isEmpty(mEtPassword.getText().toString())) {
            mIvHidePwd.setVisibility(View.GONE);
        } else {
            mIvHidePwd.setVisibility(View.VISIBLE);
        }
    }

    private void getData() {
        mSharedPreferences = this.getSharedPreferences("USER", MODE_PRIVATE);
        // Only a remembered login fills the form; otherwise the fields keep whatever the user
        // typed.
        boolean isKeep = mSharedPreferences.getBoolean("IS_KEEP", false);
        if (isKeep) {
            mPhone = mSharedPreferences.getString("USER_NAME", "");
            mPassword = mSharedPreferences.getString("PASSWORD", "");
            mEtPhone.setText(mPhone);
            mEtPassword.setText(mPassword);
            mCbRememberPwd.setChecked(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_login_hide_pwd:
                // PasswordTransformationMethod masks the text and HideReturnsTransformationMethod
                // shows it plainly; the icon is swapped to match.
                if (mShowPwd) {
                    mEtPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    mIvHidePwd.setImageResource(R.mipmap.login_register_psw_visible);
                    mShowPwd = false;
                } else {
                    mEtPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    mIvHidePwd.setImageResource(R.mipmap.login_register_psw_gone);
                    mShowPwd = true;
                }
                break;
            case R.id.tv_login_find_pwd:
                //转跳"忘记密码"页面
                startToActivity(FindPwdActivity.class);
                break;
            case R.id.btn_login_login:
                mPhone = mEtPhone.getText().toString();
                mPassword = mEtPassword.getText().toString();
                // The dialog is shown before validation, so even an empty field opens it briefly
                // until the handler processes the toast message.
                showLoadingDialog();
                //登录方法
                verify();
                break;
            case R.id.tv_login_register:
                //转跳"注册"页面
                startToActivity(RegisterActivity.class);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each return to this screen, so the prefill follows the latest saved values. It
        // also assigns mSharedPreferences, which savePwd needs; onResume runs before any click can
        // reach execLogin.
        getData();
    }

    @Override
    public void onBackPressed() {
        LoginStatus.getInstance().toastPlayForExit(this);
    }

    private void showLoadingDialog() {
        // an earlier tap's timeout must not close this dialog
        mHandler.removeCallbacksAndMessages(null);
        loadingDialog.show();
        // 10 秒后仍未响应则按网络异常处理
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Posting MSG_ERROR instead of acting here lets the timeout share the handler's
                // dialog check.
                Message.obtain(mHandler, MSG_ERROR, "网络异常!").sendToTarget();
            }
        }, 10000);
    }

    private void startToActivity(Class<?> cls) {
        Intent intent = new Intent(this, cls);
        startActivity(intent);
    }

    private void verify() {
        if (Utils.isEmpty(mPhone)) {
            //手机号为空
            mHandler.sendEmptyMessage(MSG_PHONE_EMPTY);
        } else {
            // As in FindPwdActivity, emptiness is tested on the raw text and the value is trimmed
            // only after it passes.
            mPhone = mPhone.trim();
            if (Utils.isEmpty(mPassword)) {
                //密码为空
                mHandler.sendEmptyMessage(MSG_PWD_EMPTY);
            } else {
                mPassword = mPassword.trim();
                //进行登录操作
                execLogin();
            }
        }
    }

    private void execLogin() {
        final String url = "https://portal.shop.example/api/v1/user/login";
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LoginResp resp = JSON.parseObject(response, LoginResp.class);
                int error = resp.getError();
                // the response carries the session token, so only the error code is logged
                DebugLog.e("DebugLog", "登录响应 ===> " + error);
                if (error == 0) {
                    // The token comes from the response root and the other fields come from data.
                    // They are put into LoginStatus before savePwd, which reads them back from
                    // there.
                    LoginResp.DataCls userInfo = resp.getData();
                    LoginStatus.setUser_id(userInfo.getId());
                    LoginStatus.setPhone(userInfo.getPhone());
                    LoginStatus.setStore_img(userInfo.getStore_img());
                    LoginStatus.setStore_name(userInfo.getStore_name());
                    LoginStatus.setToken(resp.getToken());
                    savePwd();
                    Message.obtain(mHandler, MSG_SUCCESS, "登录成功!").sendToTarget();
                } else {
                    // The server's own message is shown as the error toast.
                    Message.obtain(mHandler, MSG_ERROR, resp.getMessage()).sendToTarget();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Message.obtain(mHandler, MSG_ERROR, "网络异常!").sendToTarget();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("phone", mPhone);
                params.put("password", mPassword);
                params.put("sign", DataSign.makeSign(params));
                return params;
            }
        };
        mQueue.add(request);
    }

    /**
     * 假如"记住密码"选项勾中
     */
    private void savePwd() {
        SharedPreferences.Editor ed = mSharedPreferences.edit();//获取编辑器
        // When ticked, the credentials and session fields are stored under the keys
        // LaunchActivity.setUserData reads. commit writes synchronously, so the data is stored
        // before MSG_SUCCESS is posted.
        if (mCbRememberPwd.isChecked()) {
            ed.putBoolean("IS_KEEP", true);
            ed.putString("USER_NAME", mPhone);
            ed.putString("PASSWORD", mPassword);
            ed.putInt("USERID", LoginStatus.getUser_id());
            ed.putString("STOREIMG", LoginStatus.getStore_img());
            ed.putString("STRORENAME", LoginStatus.getStore_name());
            ed.putString("TOKEN", LoginStatus.getToken());
            //提交修改
            ed.commit();
        } else {
            // not remembered: nothing of this login, nor of an earlier remembered one, stays stored
            ed.clear().commit();
        }
    }
}
