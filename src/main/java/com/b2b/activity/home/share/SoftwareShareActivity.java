/*
 * Invitation page that fetches the user's invitation data from the server and opens link or QR
 * share sheets built from it. onCreate binds the views and creates the loading dialog, then
 * execSoftwareShare posts a signed request. A response with error 0 stores the data in shareInfo,
 * updates the token and posts a success message. Any other outcome posts GENERAL_ERROR with a text
 * to show. mHandler shows error texts as toasts and dismisses the dialog on every message. onClick
 * builds the share summary from shareInfo and starts ShopShareActivity, QrInviteActivity, or the
 * rules page in WebActivity.
 */
package com.b2b.activity.home.share;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.b2b.R;
import com.b2b.activity.base.BaseActivity;
import com.b2b.activity.home.common.WebActivity;
import com.b2b.bean.LoginStatus;
import com.b2b.net.base.DataSign;
import com.b2b.net.home.share.SoftwareShareResp;
import com.b2b.util.DebugLog;
import com.b2b.util.TokenUtil;
import com.b2b.view.common.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 软件邀请分享界面 com.b2b.activity.home.share.SoftwareShareActivity
 * 
 */
public class SoftwareShareActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Message codes for mHandler. Only GENERAL_ERROR has its own branch, and any other code just
     * dismisses the loading dialog.
     */
    private static final int GENERAL_ERROR = 10001;
    private static final int SOFTWARE_SHARE_SUCCESS = 10002;

    private String shareUrl, shareSummary;
    private TextView tv_rule;// 规则

    /**
     * Fixed title passed to both share sheets. Only the summary and URL come from the server.
     */
    private static final String shareTitle = "仅仅购物返佣不过瘾？卖点邀请你0元创业！";
    /**
     * Null until a successful response arrives. onClick checks it before building any share
     * bundle.
     */
    private SoftwareShareResp.DataCls shareInfo; // 分享消息实体

    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_software_share);
        initView();
        // initView must run first because execSoftwareShare shows loadingDialog, which is created
        // there.
        initData();
    }

    private void initView() {
        setBack(R.id.iv_software_share_back);
        tv_rule = (TextView) findViewById(R.id.tv_software_share_head_right);
        tv_rule.setOnClickListener(this);
        findViewById(R.id.layout_software_share_link).setOnClickListener(this);
        findViewById(R.id.layout_software_share_qr).setOnClickListener(this);
        loadingDialog = new LoadingDialog(this);
    }

    private void initData() {
        execSoftwareShare();// 请求软件邀请分享数据
    }

    @Override
    public void onClick(View v) {
        // Rebuilt on every click from the server data. For example, invitation code ABC12 and
        // download URL U give "邀请码ABC12，下载地址U". shareInfo is assigned only by a response whose
        // error is 0; until then only the rules link opens.
        if (shareInfo != null) {
            shareSummary = "邀请码" + shareInfo.getInvitation_code() + "，下载地址" + shareInfo.getDownload_url();
            shareUrl = shareInfo.getDownload_url();
        } else if (v.getId() != R.id.tv_software_share_head_right) {
            return;
        }
        switch (v.getId()) {
        case R.id.tv_software_share_head_right:
            // 规则
            Intent intent = new Intent(this, WebActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("WEB_URL", "http://portal.shop.example/api/v1/about/policy");
            // SHOP_INFO is put explicitly as null for the rules page.
            bundle.putSerializable("SHOP_INFO", null);
            intent.putExtras(bundle);
            startActivity(intent);
            break;
        case R.id.layout_software_share_link:
            Bundle linkBundle = new Bundle();
            linkBundle.putString("SHARE_URL", shareUrl);
            linkBundle.putString("SHARE_TITLE", shareTitle);
            linkBundle.putString("SHARE_SUMMARY", shareSummary);
            // The bundle holds the values just rebuilt from shareInfo, so the sheet gets the
            // current invitation code and download URL.
            startToActivity(ShopShareActivity.class, linkBundle);
            // Called straight after startActivity so the sheet slides in from the bottom.
            overridePendingTransition(R.anim.bottom_in, R.anim.bottom_out);
            break;
        case R.id.layout_software_share_qr:
            Bundle qrBundle = new Bundle();
            qrBundle.putString("SHARE_URL", shareUrl);
            qrBundle.putString("SHARE_TITLE", shareTitle);
            qrBundle.putString("SHARE_SUMMARY", shareSummary);
            qrBundle.putString("SHARE_IAMGE_URL", getString(R.string.app_icon_link));
            startToActivity(QrInviteActivity.class, qrBundle);
            overridePendingTransition(R.anim.bottom_in, R.anim.bottom_out);
            break;
        default:
            break;
        }
    }

    private void startToActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(this, cls);
        // FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing instance of the target in this task to
        // the front instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    /** 软件邀请分享 */
    private void execSoftwareShare() {
        // Shown before the request is queued. mHandler dismisses it after either the success or
        // the error message.
        loadingDialog.show();
        StringRequest strRequest = new StringRequest(Request.Method.POST, "https://portal.shop.example/api/v1/store/share",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        DebugLog.e("DebugLog", "成功 ===> " + response);
                        SoftwareShareResp softwareShareResp = JSON.parseObject(response, SoftwareShareResp.class);
                        int error = softwareShareResp.getError();
                        if (error == 0) {
                            shareInfo = softwareShareResp.getData();
                            // The response carries a new token, which replaces the stored one for
                            // later requests.
                            TokenUtil.changeToken(softwareShareResp.getToken());
                            // The success message carries nothing. Handling it only dismisses the
                            // loading dialog, since shareInfo is already set.
                            Message.obtain(mHandler, SOFTWARE_SHARE_SUCCESS).sendToTarget();
                        } else {
                            Message.obtain(mHandler, GENERAL_ERROR, softwareShareResp.getMessage())
                                    .sendToTarget();
                            // The server's code is handed to LoginStatus, which decides whether
                            // the user has to log in again.
                            LoginStatus.getInstance().isNeedReLogin(softwareShareResp.getCode(),
                                    SoftwareShareActivity.this);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        DebugLog.e("DebugLog", "失败 ===> " + error.getMessage());
                        // Transport failures show a fixed network-error text instead of a server
                        // message.
                        Message.obtain(mHandler, GENERAL_ERROR, "网络异常!").sendToTarget();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> paramMap = new HashMap<String, String>();
                paramMap.put("token", LoginStatus.getToken());
                // The sign is computed while the map holds only the token, so the sign is not part
                // of its own input.
                paramMap.put("sign", DataSign.makeSign(paramMap));
                return paramMap;
            }
        };
        // mQueue is an inherited request queue, and adding the request here sends it
        // asynchronously.
        mQueue.add(strRequest);
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
                switch (msg.what) {
                case GENERAL_ERROR:
                    // obj is always a String here: the server message, or the fixed network-error
                    // text.
                    showToast(msg.obj.toString());
                    break;
                default:
                    break;
                }
                // Runs for both codes, so the dialog is closed whether the request succeeded or
                // failed.
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        };
    };
}
