/*
 * Shows the signed-in user's commission figures and links to an income detail screen. onCreate
 * binds five TextViews, then sends a signed POST that carries only the token. On success, the
 * response data is stored in commissionInfo, and message 10002 fills the views; each amount is
 * formatted by Utils.formatDouble2, and the total is prefixed with ¥. A failed request or a
 * non-zero error value posts 10001 with toast text. Tapping the income row starts
 * CommissionIncomeActivity.
 */
package com.b2b.activity.home.commission;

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
import com.b2b.bean.LoginStatus;
import com.b2b.net.base.DataSign;
import com.b2b.net.home.commission.CommissionIndexResp;
import com.b2b.util.DebugLog;
import com.b2b.util.TokenUtil;
import com.b2b.util.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * desc 佣金
 */
public class CommissionActivity extends BaseActivity implements View.OnClickListener{

	private TextView tv_balance,tv_sum_money,tv_remain_formed,tv_withdraw_ing,tv_withdraw_ed;
	/**
	 * Written by the response callback and read by the handler. It stays null until the first
	 * successful response, which is why 10002 checks it.
	 */
	private CommissionIndexResp.DataCls commissionInfo;
	/**
	 * 10001 shows msg.obj as a toast and 10002 copies commissionInfo into the views; any other
	 * code is ignored.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (msg != null) {
				switch (msg.what) {
				case 10001:
					showToast(msg.obj.toString());
					break;
				case 10002:
					if (commissionInfo != null) {
						tv_balance.setText(Utils.formatDouble2(commissionInfo.getBalance()));
						tv_sum_money.setText("¥" + Utils.formatDouble2(commissionInfo.getSum_money()));
						tv_remain_formed.setText(Utils.formatDouble2(commissionInfo.getRemain_formed()));
						tv_withdraw_ing.setText(Utils.formatDouble2(commissionInfo.getWithdraw_ing()));
						tv_withdraw_ed.setText(Utils.formatDouble2(commissionInfo.getWithdraw_ed()));
					}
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
		setContentView(R.layout.activity_commission);
		// Must run first, so the TextViews exist before any 10002 message fills them.
		initView();
		
		initData();
	}
	
	private void initView() {
		setHeadView(R.id.tv_head_name, "佣金");
		setBack(R.id.iv_back);
		findViewById(R.id.layout_commission_income).setOnClickListener(this);
		tv_balance = (TextView) findViewById(R.id.tv_commission_balance);
		tv_sum_money = (TextView) findViewById(R.id.tv_commission_sum_money);
		tv_remain_formed = (TextView) findViewById(R.id.tv_commission_remain_formed);
		tv_withdraw_ing = (TextView) findViewById(R.id.tv_commission_withdraw_ing);
		tv_withdraw_ed = (TextView) findViewById(R.id.tv_commission_withdraw_ed);
	}
	
	private void initData() {
		execCommissionIndex();
	}

	private void execCommissionIndex() {
		// A POST, so the token and sign go in the form body.
		StringRequest request = new StringRequest(Request.Method.POST, "https://portal.shop.example/api/v1/brokerage/index",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						CommissionIndexResp resp = JSON.parseObject(response,
								CommissionIndexResp.class);
						int code = resp.getError();
						// 0 means success: the data is kept, the returned token is passed to
						// TokenUtil.changeToken, and the views are refreshed.
						if (code == 0) {
							commissionInfo = resp.getData();
							TokenUtil.changeToken(resp.getToken());
							Message.obtain(mHandler, 10002).sendToTarget();
						} else {
							Message.obtain(mHandler, 10001,
									resp.getMessage()).sendToTarget();
							// Hands the server's code to LoginStatus along with this activity,
							// after the toast is queued.
							LoginStatus.getInstance().isNeedReLogin(resp.getCode(),
									CommissionActivity.this);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Logs Volley's message, but the user only sees the generic network text.
						DebugLog.e("DebugLog", "失败 ===> " + error.getMessage());
						Message.obtain(mHandler, 10001, "网络异常!").sendToTarget();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				// The token is the only signed field; the sign is computed over it and then added
				// to the same map.
				Map<String, String> params = new HashMap<String, String>();
				String token = LoginStatus.getToken();
				params.put("token", token);
				String sign = DataSign.makeSign(params);
				params.put("sign", sign);
				return params;
			}
		};
		mQueue.add(request);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_commission_income:
			// Starts the income screen with no extras, so that screen gets no data from here.
			startActivity(new Intent(this,CommissionIncomeActivity.class));
			break;
		default:
			break;
		}
	}
	
	
}
