/*
 * Sets a new password using a token passed in by the caller. The entered password is trimmed and
 * posted together with the token and a sign. On success the activity reports RESULT_OK to its
 * caller and closes. The request callbacks post messages to mHandler, which shows the server's
 * message or a fixed text as a toast.
 */
package com.b2b.activity.login;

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
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.b2b.R;
import com.b2b.activity.base.BaseActivity;
import com.b2b.net.base.BaseResponse;
import com.b2b.net.base.DataSign;
import com.b2b.util.DebugLog;

import java.util.HashMap;
import java.util.Map;

/**
 * class ResetPwdActivity
 * 重置密码
 *
 */

public class ResetPwdActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Message codes for mHandler; every case shows msg.obj as a toast, so each message sent needs
     * a non-null obj.
     */
    private static final int MSG_ERROR = 10001;
    private static final int MSG_RESET_PWD_SUCCESS = 10002;

    private EditText mEtPwd;
    private Button mBtnComplete;

    private String mToken = "";
    private String mPassword;

    private final int MSG_CONTENT_EMPTY = 10010;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_pwd);
        Intent intent = getIntent();
        if (intent != null) {
            // getStringExtra returns null when the TOKEN extra is missing, so the empty default is
            // replaced by null, and that null is what goes into the parameters.
            mToken = intent.getStringExtra("TOKEN");
        }
        initView();
    }

    private void initView() {
        TextView title = (TextView) findViewById(R.id.tv_head_name);
        title.setText(getString(R.string.reset_pwd_title));
        findViewById(R.id.iv_back).setOnClickListener(this);
        mBtnComplete = (Button) findViewById(R.id.btn_reset_pwd_complete);
        mBtnComplete.setOnClickListener(this);
        mEtPwd = (EditText) findViewById(R.id.et_reset_pwd_pwd);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_reset_pwd_complete:
                mPassword = mEtPwd.getText().toString();
                // An empty or whitespace-only entry is ignored without a toast.
                if (!TextUtils.isEmpty(mPassword.trim())) {
                    mPassword = mPassword.trim();
                    execRestPwd();
                }
                break;
        }
    }

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
                switch (msg.what) {
                    case MSG_CONTENT_EMPTY:
                        showToast(msg.obj.toString());
                        break;
                    case MSG_ERROR:
                        showToast(msg.obj.toString());
                        break;
                    case MSG_RESET_PWD_SUCCESS:
                        showToast(msg.obj.toString());
                        // setResult comes before finish so the caller receives RESULT_OK once this
                        // screen closes.
                        setResult(RESULT_OK);
                        finish();
                        break;
                }
            }
        }
    };

    private void execRestPwd() {
        // The password and token sent are the values held when Volley calls getParams, which is
        // after the trim in onClick.
        StringRequest request = new StringRequest(StringRequest.Method.POST, "https://portal.store.example/api/v1/user/resetPwd", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                DebugLog.e("DebugLog", "重置密码 ====> " + s);

                BaseResponse <String> resp = JSON.parseObject(s, BaseResponse.class);
                int error = resp.getError();
                // An error of 0 means the password was changed; any other value passes the
                // server's message to the toast.
                if (error == 0) {
                    Message.obtain(mHandler, MSG_RESET_PWD_SUCCESS, "密码已修改,请妥善保管!").sendToTarget();
                } else {
                    Message.obtain(mHandler, MSG_ERROR, resp.getMessage()).sendToTarget();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A network failure shows a fixed text and keeps the screen open, so the user can
                // tap complete again.
                Message.obtain(mHandler, MSG_ERROR, "网络异常!").sendToTarget();
            }
        }) {
            @Override
            protected Map <String, String> getParams() {
                Map <String, String> params = new HashMap<>();
                params.put("password", mPassword);
                params.put("token", mToken);
                // The sign covers password and token and is added last, as in the requests of
                // RegisterActivity.
                String sign = DataSign.makeSign(params);
                params.put("sign", sign);
                return params;
            }

        };
        mQueue.add(request);
    }
}
