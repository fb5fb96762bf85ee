/*
 * Collects feedback text and posts it with the login token and a sign. The outcome is routed
 * through mHandler: empty input gives a prompt, while a server error or network failure shows a
 * message and leaves the screen open. On success the token returned by the server is stored
 * through TokenUtil, a toast is shown and the screen closes.
 */
package com.b2b.activity.home.setting;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.b2b.R;
import com.b2b.activity.base.BaseActivity;
import com.b2b.bean.LoginStatus;
import com.b2b.impl.FeedbackTextWatcher;
import com.b2b.net.base.BaseResponse;
import com.b2b.net.base.DataSign;
import com.b2b.util.DebugLog;
import com.b2b.util.TokenUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 意见反馈页面
 */
public class FeedbackActivity extends BaseActivity implements OnClickListener {
	private EditText mEtContent;
	/**
	 * The code for empty input; failure and success use the literal codes 10001 and 10002.
	 */
	private final int MSG_CONTENT_EMPTY = 10011;
	/**
	 * Set to the trimmed text in onClick just before commitFeedback, and read by getParams when
	 * the request body is built.
	 */
	private String mContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		initView();
	}

	private void initView() {
		setHeadView(R.id.tv_head_name, getString(R.string.settings_feedback));
		setBack(R.id.iv_back);
		findViewById(R.id.btn_feedback_commit).setOnClickListener(this);
		mEtContent = (EditText) findViewById(R.id.et_feedback_content);
		mEtContent.addTextChangedListener(new FeedbackTextWatcher(this,mEtContent));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_feedback_commit:
			mContent = mEtContent.getText().toString();
			// Whitespace-only input counts as empty: "   " trims to "", so only the prompt is
			// shown and no request is sent.
			if (TextUtils.isEmpty(mContent.trim())) {
				mHandler.sendEmptyMessage(MSG_CONTENT_EMPTY);
				return;
			}
			mContent = mContent.trim();
			commitFeedback();
			break;
		}
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg != null) {
				switch (msg.what) {
				case MSG_CONTENT_EMPTY:
					showToast("请输入您要反馈的内容!");
					break;
				// Failure: the toast shows the server or network message, and the screen stays
				// open so the user can send again.
				case 10001:
					showToast(msg.obj.toString());
					break;
				// Success: the toast is shown, then the screen closes.
				case 10002:
					showToast(msg.obj.toString());
					finish();
					break;
				default:
					break;
				}
			}
		};
	};

	/**
	 * 提交 ====> 意见反馈
	 */
	private void commitFeedback() {
		StringRequest request = new StringRequest(Request.Method.POST,
				"https://shop.example/api/v1/user/feedback", new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						DebugLog.e("DebugLog","意见反馈 ====> "+response);
						BaseResponse<String> baseResp=JSON.parseObject
								(response, BaseResponse.class);
						int error=baseResp.getError();
						if(error==0){
							// The token from a successful reply is handed to TokenUtil.changeToken
							// before the success message is posted.
							String token=baseResp.getToken();
							TokenUtil.changeToken(token);
							Message.obtain(mHandler, 10002,"提交成功").sendToTarget();
						}else {
							Message.obtain(mHandler,10001, baseResp.getMessage())
									.sendToTarget();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Message.obtain(mHandler, 10001, "网络异常!")
								.sendToTarget();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> paramData = new HashMap<String, String>();
				paramData.put("content", mContent);
				paramData.put("token", LoginStatus.getToken());
				// The sign covers only content and token, since it is computed before it is added
				// to the map.
				paramData.put("sign", DataSign.makeSign(paramData));
				return paramData;
			}
		};
		// Uses the request queue inherited from the base activity; this class creates none of its
		// own.
		mQueue.add(request);
	}
}
