/*
 * Shows today's store statistics and the order counts by state. initData posts a signed request
 * carrying the login token. On success it stores the data, swaps in the token the server returns,
 * and sends MSG_SUCCESS so that setViewData fills the text views. Any other result sends MSG_ERROR
 * with a message to toast. A server error code is also passed to LoginStatus, which logs out on
 * the expired-login code.
 */
package com.b2b.activity.home.analysis;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.b2b.net.home.HomeResp;
import com.b2b.util.DebugLog;
import com.b2b.util.TokenUtil;
import com.b2b.util.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 统计管理
 */
public class AnalysisActivity extends BaseActivity {
    /**
     * Message codes for mHandler. For MSG_ERROR, msg.obj carries the text to toast.
     */
    private static final int MSG_ERROR = 10001;
    private static final int MSG_SUCCESS = 10002;

    private TextView tv_today_income, tv_today_visitor, tv_today_order, tv_today_turnover;
    private TextView tv_pay_num, tv_receive_num, tv_confirm_num, tv_refund_num;
    /**
     * Written by the response listener before MSG_SUCCESS is sent, and read only by setViewData.
     */
    private HomeResp.DataCls data;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
                switch (msg.what) {
                    case MSG_ERROR:
                        showToast(msg.obj.toString());
                        break;
                    case MSG_SUCCESS:
                        setViewData();
                        break;
                    default:
                        break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_analysis);
        initView();
        // initView must run first, because the response handling fills the text views it looks up.
        initData();
    }

    private void initView() {
        setHeadView(R.id.tv_head_name, "统计管理");
        setBack(R.id.iv_back);
        tv_today_income = (TextView) findViewById(R.id.tv_analysis_today_income);
        tv_today_visitor = (TextView) findViewById(R.id.tv_analysis_today_visitor);
        tv_today_order = (TextView) findViewById(R.id.tv_analysis_today_order);
        tv_today_turnover = (TextView) findViewById(R.id.tv_analysis_today_turnover);
        tv_pay_num = (TextView) findViewById(R.id.tv_analysis_to_pay_num);
        tv_receive_num = (TextView) findViewById(R.id.tv_analysis_to_receive_num);
        tv_confirm_num = (TextView) findViewById(R.id.tv_analysis_to_confirm_num);
        tv_refund_num = (TextView) findViewById(R.id.tv_analysis_to_refund_num);
    }

    private void initData() {
        StringRequest request = new StringRequest(Request.Method.POST, "https://portal.sample-mall.example/api/v1/store/index",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        DebugLog.e("DebugLog", "统计 ===> " + response);
                        HomeResp resp = JSON.parseObject(response, HomeResp.class);
                        // Error 0 means success. The server sends a new token each time, and
                        // TokenUtil.changeToken stores it so the next request uses it.
                        if (resp.getError() == 0) {
                            data = resp.getData();
                            TokenUtil.changeToken(resp.getToken());
                            Message.obtain(mHandler, MSG_SUCCESS).sendToTarget();
                        } else {
                            Message.obtain(mHandler, MSG_ERROR, resp.getMessage()).sendToTarget();
                            // Code 401 in LoginStatus clears the login data and opens the login
                            // screen. Other codes only produce the toast.
                            LoginStatus.getInstance().isNeedReLogin(resp.getCode(), AnalysisActivity.this);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DebugLog.e("DebugLog", "失败 ===> " + error.getMessage());
                // Network-level failure with no server response, so a fixed message is toasted and
                // no re-login check is made.
                Message.obtain(mHandler, MSG_ERROR, "网络异常!").sendToTarget();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("token", LoginStatus.getInstance().getToken());
                // The sign is computed after the token is added, so the token is covered by the
                // signature, and the sign itself is left out of it.
                params.put("sign", DataSign.makeSign(params));
                return params;
            }
        };
        mQueue.add(request);
    }

    private void setViewData() {
        HomeResp.DataCls.Brokerage brokerage = data.getBrokerage();
        // Money amounts go through Utils.formatDouble2, while counts are concatenated with "" so
        // setText gets a String and never treats the number as a string resource id.
        tv_today_income.setText(Utils.formatDouble2(brokerage.getTodayIncome()));
        tv_today_visitor.setText(brokerage.getUV() + "");
        tv_today_order.setText(brokerage.getTodayOrder() + "");
        tv_today_turnover.setText(Utils.formatDouble2(brokerage.getTodayAmount()));

        HomeResp.DataCls.SalesOrder salesOrder = data.getSalesOrder();
        tv_pay_num.setText(salesOrder.getNoPayment() + "");
        tv_receive_num.setText(salesOrder.getInbound() + "");
        tv_confirm_num.setText(salesOrder.getUnConfirmed() + "");
        tv_refund_num.setText(salesOrder.getRefund() + "");
    }
}
