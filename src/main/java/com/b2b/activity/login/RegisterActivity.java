/*
 * Drives phone-number sign-up. A verification code is requested for the entered phone, the form is
 * checked field by field, and the invitation code is looked up to get a supplier name. Once the
 * user confirms that supplier in a dialog, the account is registered and the app moves to the main
 * screen. The three network calls go through the inherited mQueue, and their callbacks post
 * messages to mHandler, which shows toasts or starts the next step. The values read in onClick and
 * trimmed in verify are the ones execRegister later sends, so registration depends on verify
 * having run first.
 */
package com.b2b.activity.login;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.b2b.R;
import com.b2b.activity.MainActivity;
import com.b2b.activity.base.BaseActivity;
import com.b2b.bean.LoginStatus;
import com.b2b.impl.EditTextWatcher;
import com.b2b.net.base.DataSign;
import com.b2b.net.base.NetHelper;
import com.b2b.net.login.InviteCodeResp;
import com.b2b.net.login.RegisterResp;
import com.b2b.net.login.SendVerifyCodeResp;
import com.b2b.util.AppManager;
import com.b2b.util.DebugLog;
import com.b2b.util.Utils;
import com.b2b.view.common.CountTimer;
import com.b2b.view.register.BindSupplierDialog;

import java.util.HashMap;
import java.util.Map;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    private Context mContext;
    private ImageView mIvHidePwd;
    private EditText mEtPhone;
    private EditText mEtPwd;
    private EditText mEtVerifyCode;
    private EditText mEtInvitationCode;

    private Button mBtnVerifyCode;

    /**
     * Whether the password is currently shown as plain text; it starts false, so the first tap on
     * the eye icon reveals the password.
     */
    private boolean mShowPwd;

    /**
     * Snapshots of the form taken on button taps; verify trims phone, password and code in place,
     * and execRegister sends these trimmed values.
     */
    private String mPhone;
    private String mPassword;
    private String mVerifyCode;
    private String mInvitationCode;

    /**
     * Message codes for mHandler; each of the four empty-field codes maps to a fixed string
     * resource, while MSG_ERROR carries its text in msg.obj.
     */
    private final int MSG_PHONE_EMPTY = 10021;
    private final int MSG_PWD_EMPTY = 10022;
    private final int MSG_VERIFY_CODE_EMPTY = 10023;
    private final int MSG_INVITATION_CODE_EMPTY = 10024;
    private final int MSG_ERROR = 10025;
    /**
     * Codes for the results of the network callbacks: a sent verification code, a valid invitation
     * code (which opens the supplier dialog) and a finished registration.
     */
    private static final int MSG_SEND_SUCCESS = 10016;
    private static final int MSG_INVITE_CODE_SUCCESS = 10017;
    private static final int REGISTER_SUCCESS = 10018;

    /**
     * Countdown bound to the verify-code button, started on each send request and cancelled in
     * onDestroy.
     */
    private CountTimer mTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        mContext = this;
        initView();
        initData();
    }

    private void initView() {
        TextView title = (TextView) findViewById(R.id.tv_head_name);
        title.setText("注册新账号");
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.btn_register_register).setOnClickListener(this);
        mIvHidePwd = (ImageView) findViewById(R.id.iv_register_hide_pwd);
        mIvHidePwd.setOnClickListener(this);
        mEtPhone = (EditText) findViewById(R.id.et_register_phone);
        mEtPwd = (EditText) findViewById(R.id.et_register_psw);
        mEtVerifyCode = (EditText) findViewById(R.id.et_register_verify_code);
        mEtInvitationCode = (EditText) findViewById(R.id.et_register_invitation_code);

        mEtPwd.addTextChangedListener(new EditTextWatcher(mIvHidePwd));
        mBtnVerifyCode = (Button) findViewById(R.id.btn_register_verify_code);
        // 60 * 1000 is 60000 and 99 * 10 is 990; this one timer instance is reused for every send
        // request.
        mTimer = new CountTimer<Button>(this,mBtnVerifyCode, 60 * 1000, 99 * 10);
        mBtnVerifyCode.setOnClickListener(this);
    }

    private void initData() {
        // Assigns the inherited request queue that all three requests in this class are added to;
        // onCreate calls this right after initView.
        mQueue = Volley.newRequestQueue(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_register_hide_pwd:
                // Switches between masked input and plain text, and swaps the icon on the same
                // flag so the icon and the field stay in step.
                if (mShowPwd) {
                    mEtPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    mIvHidePwd.setImageResource(R.mipmap.login_register_psw_visible);
                    mShowPwd = false;
                } else {
                    mEtPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    mIvHidePwd.setImageResource(R.mipmap.login_register_psw_gone);
                    mShowPwd = true;
                }
                break;
            case R.id.btn_register_verify_code:
                // Uses the untrimmed text, so whitespace-only input passes this check; getParams
                // trims it again when the request body is built. An empty phone does nothing and
                // shows no toast.
                mPhone = mEtPhone.getText().toString();
                if (!TextUtils.isEmpty(mPhone)) {
                    execVerifyCode();
                }
                break;
            case R.id.btn_register_register:
                // All four fields are captured before verify, which only checks and trims these
                // copies; an edit made after this tap only reaches the invitation code, which is
                // re-read later.
                mPhone = mEtPhone.getText().toString();
                mPassword = mEtPwd.getText().toString();
                mVerifyCode = mEtVerifyCode.getText().toString();
                mInvitationCode = mEtInvitationCode.getText().toString();
                verify();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so it no longer drives the button once the activity is being
        // destroyed.
        mTimer.cancel();
        super.onDestroy();
    }

    /***
     * 注册信息校验
     */
    private void verify() {
        // Checks run in form order and stop at the first empty field, so each tap shows at most
        // one toast, and each value is trimmed only after its check passes. For example, with
        // phone and password filled but the code left empty, MSG_VERIFY_CODE_EMPTY is sent and the
        // invitation code is not checked.
        if (Utils.isEmpty(mPhone)) {
            mHandler.sendEmptyMessage(MSG_PHONE_EMPTY);
            return;
        } else {
            mPhone = mPhone.trim();
        }
        if (Utils.isEmpty(mPassword)) {
            mHandler.sendEmptyMessage(MSG_PWD_EMPTY);
            return;
        } else {
            mPassword = mPassword.trim();
        }
        if (Utils.isEmpty(mVerifyCode)) {
            mHandler.sendEmptyMessage(MSG_VERIFY_CODE_EMPTY);
            return;
        } else {
            mVerifyCode = mVerifyCode.trim();
        }
        // The invitation code is not trimmed here; execInviteCode and execRegister both re-read it
        // from the field as typed.
        if (Utils.isEmpty(mInvitationCode)) {
            mHandler.sendEmptyMessage(MSG_INVITATION_CODE_EMPTY);
            return;
        }
        // Registration itself waits for the invitation lookup and the supplier dialog.
        execInviteCode();
    }

    /**
     * Posting messages from the request callbacks keeps toasts, the dialog and navigation in this
     * one switch. MSG_ERROR and MSG_SEND_SUCCESS need a non-null msg.obj because they call
     * toString on it.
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
                    case MSG_VERIFY_CODE_EMPTY:
                        showToast(getResources().getString(R.string.register_verify_code_empty));
                        break;
                    case MSG_INVITATION_CODE_EMPTY:
                        showToast(getResources().getString(R.string.register_invitation_code_empty));
                        break;
                    case MSG_ERROR:
                        showToast(msg.obj.toString());
                        break;
                    case MSG_SEND_SUCCESS:
                        showToast(msg.obj.toString());
                        break;
                    case MSG_INVITE_CODE_SUCCESS:
                        pupInviteInfo();
                        break;
                    case REGISTER_SUCCESS:
                        startToMainActivity();
                        break;
                }
            }
        }
    };

    private void execVerifyCode() {
        // The countdown starts before the request is queued, so the button reacts at once. It is
        // stopped early only when the server answers with a non-zero error, not on a network
        // failure.
        mTimer.start();
        StringRequest request = new StringRequest(StringRequest.Method.POST, "https://portal.store.example/api/v1/user/captcha", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                SendVerifyCodeResp resp = JSON.parseObject(response, SendVerifyCodeResp.class);
                int error = resp.getError();
                // An error of 0 means the code was sent; any other value carries the server's
                // message, which is shown as a toast.
                if (error == 0) {
                    Message.obtain(mHandler, MSG_SEND_SUCCESS, "发送成功!").sendToTarget();
                } else {
                    Message.obtain(mHandler, MSG_ERROR, resp.getMessage()).sendToTarget();
                    // cancel stops further ticks, and onFinish is then called directly to run the
                    // timer's end-of-countdown handling now.
                    mTimer.cancel();
                    mTimer.onFinish();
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
                // Volley calls getParams when it builds the POST body, so the phone is read fresh
                // and trimmed here, overwriting mPhone.
                mPhone = mEtPhone.getText().toString().trim();
                Map<String, String> params = new HashMap<>();
                params.put("phone", mPhone);
                // The sign is computed over the map before the sign entry itself is added, so it
                // covers only the phone.
                String sign = DataSign.makeSign(params);
                params.put("sign", sign);
                return params;
            }
        };

        mQueue.add(request);
    }

    private void execInviteCode() {
        // Read as typed, without trim, so any spaces around the code are sent.
        mInvitationCode = mEtInvitationCode.getText().toString();
        Map<String, String> params = new HashMap<>();
        params.put("invitation_code", mInvitationCode);
        String sign = DataSign.makeSign(params);
        params.put("sign", sign);
        // This is a GET request, so NetHelper.setGetUrl places the signed parameters into the URL
        // instead of a body.
        StringRequest request = new StringRequest(StringRequest.Method.GET, NetHelper.setGetUrl("https://portal.store.example/api/v1/user/invitationInfo", params), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                InviteCodeResp resp = JSON.parseObject(response, InviteCodeResp.class);
                int error = resp.getError();
                if (error == 0) {
                    // The supplier name is stored before the message is posted, so pupInviteInfo
                    // can read it when the handler runs.
                    supplier = resp.getData().getName();
                    Message.obtain(mHandler, MSG_INVITE_CODE_SUCCESS).sendToTarget();
                } else {
                    Message.obtain(mHandler, MSG_ERROR, resp.getMessage()).sendToTarget();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DebugLog.e("DebugLog", "失败 ===> " + error.getMessage());
                Message.obtain(mHandler, MSG_ERROR, "网络异常!").sendToTarget();
            }
        });
        mQueue.add(request);
    }

    /**
     * Supplier name from the last successful invitation lookup; pupInviteInfo reads it for the
     * confirmation dialog.
     */
    private String supplier;

    private void pupInviteInfo() {
        BindSupplierDialog dialog = new BindSupplierDialog(this, supplier);
        // Confirming the supplier is what triggers execRegister. Declining only dismisses the
        // dialog and leaves the form as it is, so the user can change the invitation code and tap
        // register again.
        dialog.setOnClickListener(new BindSupplierDialog.SupplierOnClickListener() {
            @Override
            public void onPositive(DialogInterface dialog) {
                execRegister();
            }

            @Override
            public void onNegative(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void execRegister() {
        StringRequest request = new StringRequest(StringRequest.Method.POST, "https://portal.store.example/api/v1/user/register", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                RegisterResp resp = JSON.parseObject(response, RegisterResp.class);
                int error = resp.getError();
                if (error == 0) {
                    RegisterResp.DataCls userInfo = resp.getData();

                    // The session is filled from the response data, but the token comes from the
                    // top level of the response rather than from data.
                    LoginStatus.setUser_id(userInfo.getId());
                    LoginStatus.setPhone(userInfo.getPhone());
                    LoginStatus.setStore_img(userInfo.getStore_img());
                    LoginStatus.setStore_name(userInfo.getStore_name());
                    LoginStatus.setToken(resp.getToken());

                    Message.obtain(mHandler, REGISTER_SUCCESS).sendToTarget();
                } else {
                    Message.obtain(mHandler, MSG_ERROR, resp.getMessage()).sendToTarget();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DebugLog.e("DebugLog", "失败 ===> " + error.getMessage());
                Message.obtain(mHandler, MSG_ERROR, "网络异常!").sendToTarget();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // The invitation code is re-read here, while captcha, password and phone use the
                // values trimmed in verify.
                mInvitationCode = mEtInvitationCode.getText().toString();
                Map<String, String> params = new HashMap<>();
                params.put("captcha", mVerifyCode);
                params.put("invitation_code", mInvitationCode);
                params.put("password", mPassword);
                params.put("phone", mPhone);
                // Signed over the four fields before sign is added, the same scheme as the captcha
                // and invitation requests.
                String sign = DataSign.makeSign(params);
                params.put("sign", sign);
                return params;
            }
        };

        mQueue.add(request);
    }

    private void startToMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // Asks AppManager to finish LoginActivity as well, then finishes this screen, leaving
        // MainActivity on top.
        AppManager.getAppManager().finishActivity(LoginActivity.class);
        finish();
    }



}
