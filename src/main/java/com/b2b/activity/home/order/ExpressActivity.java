/*
 * Shows the shipping information for one order. The order number comes from the "mInvoiceId" extra
 * and is shown in the header. It is also sent with the login token and a signature to the order
 * detail API. On error 0 the express info is stored, the returned token is saved, and MSG_SUCCESS
 * writes the info text and date into the views. A server error toasts the message and checks
 * whether re-login is needed. A network error toasts a fixed text.
 */
package com.b2b.activity.home.order;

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
import com.b2b.net.home.order.ExpressInfo;
import com.b2b.net.home.order.OrderDetailResp;
import com.b2b.util.DebugLog;
import com.b2b.util.TokenUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 物流信息
 */
public class ExpressActivity extends BaseActivity {
    private static final int MSG_ERROR = 10001;
    private static final int MSG_SUCCESS = 10002;

    private TextView tv_invoice_id, tv_express_info, tv_express_date;
    /**
     * The "" default is overwritten in onCreate by getStringExtra, which returns null if the extra
     * is absent.
     */
    private String mInvoiceId = "";// 订单编号
    /**
     * Set by the response listener just before MSG_SUCCESS is sent, and read only by the handler.
     */
    private ExpressInfo mExpressInfo;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
                switch (msg.what) {
                    case MSG_ERROR:
                        showToast(msg.obj.toString());
                        break;
                    case MSG_SUCCESS:
                        tv_express_info.setText(mExpressInfo.getInfo());
                        tv_express_date.setText(mExpressInfo.getDate());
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
        setContentView(R.layout.activity_express);
        // Read before initView, because the header text and the request parameters both use it.
        mInvoiceId = getIntent().getStringExtra("mInvoiceId");
        initView();
        initData();
    }

    private void initView() {
        setHeadView(R.id.tv_head_name, "物流信息");
        setBack(R.id.iv_back);
        tv_invoice_id = (TextView) findViewById(R.id.tv_express_invoice_id);
        tv_express_info = (TextView) findViewById(R.id.tv_express_info);
        tv_express_date = (TextView) findViewById(R.id.tv_express_date);
        // Shows the order number as soon as the screen opens, before the request returns.
        tv_invoice_id.setText("订单编号：" + mInvoiceId);
    }

    private void initData() {
        StringRequest request = new StringRequest(Request.Method.POST, "https://shop.example/api/v1/order/orderDesc",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        DebugLog.e("DebugLog", "物流信息 ===> " + response);
                        OrderDetailResp resp = JSON.parseObject(response, OrderDetailResp.class);
                        if (resp.getError() == 0) {
                            // Only the express part of the order detail is kept; the rest of the
                            // response is discarded.
                            mExpressInfo = resp.getData().getExpressInfo();
                            TokenUtil.changeToken(resp.getToken());
                            Message.obtain(mHandler, MSG_SUCCESS).sendToTarget();
                        } else {
                            Message.obtain(mHandler, MSG_ERROR, resp.getMessage()).sendToTarget();
                            // Code 401 clears the login state and returns to the login screen.
                            LoginStatus.getInstance().isNeedReLogin(resp.getCode(), ExpressActivity.this);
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
                Map<String, String> params = new HashMap<String, String>();
                params.put("invoiceid", mInvoiceId);
                params.put("token", LoginStatus.getToken());
                // The sign is made from invoiceid and token, so both values must be in the map
                // before makeSign runs.
                params.put("sign", DataSign.makeSign(params));
                return params;
            }
        };
        mQueue.add(request);
    }
}
