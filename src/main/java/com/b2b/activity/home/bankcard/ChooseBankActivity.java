/*
 * Lets the user pick a bank from a list fetched from the server, optionally filtered by a search
 * term, and returns the choice to the caller through setResult. onCreate sets up the views and
 * then sends a signed POST. On success, the callback appends the banks to mDatas, which the
 * adapter reads directly, and posts message 10002 so the handler refreshes the list. A search
 * click stores the typed text, empties the list and repeats the same request. Tapping a row puts
 * its name and id into the result Intent and finishes.
 */
package com.b2b.activity.home.bankcard;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.b2b.net.home.bankcard.BankcardSupportListResp;
import com.b2b.util.DebugLog;
import com.b2b.util.TokenUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择开户银行
 * 
 */
public class ChooseBankActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{

	/**
	 * Shared by the response callback, which appends; the search click, which clears; and the
	 * adapter, which reads. List positions index straight into it.
	 */
	private List<BankcardSupportListResp.BankcardList.Bankcard> mDatas = new ArrayList<BankcardSupportListResp.BankcardList.Bankcard>();
	private ListView lv_bank;
	private BankcardSupportAdapter mAdapter;

	private EditText et_search;
	/**
	 * Signals an empty search box. It is distinct from the 10001 toast code and the 10002 refresh
	 * code.
	 */
	private final int MSG_CONTENT_EMTPY = 10011;
	
	/**
	 * Starts empty, so the first load sends an empty search value. getParams reads this field each
	 * time a request is built.
	 */
	private String mSearchContent = "";
	
	/**
	 * 10001 shows msg.obj as a toast, 10002 redraws the list after mDatas changes, and
	 * MSG_CONTENT_EMTPY prompts for input; any other code is ignored.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(msg != null){
				switch (msg.what) {
				case 10001:
					showToast(msg.obj.toString());
					break;
				case 10002:
					mAdapter.notifyDataSetChanged();
					break;
				case MSG_CONTENT_EMTPY:
					showToast("请输入搜索内容");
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
		setContentView(R.layout.activity_choose_bank);
		
		// Must run before initData, because it creates mAdapter, which the 10002 message from the
		// response dereferences.
		initView();
		
		initData();
	}
	
	private void initData() {
		
		// A POST, so getParams() below becomes the form body.
		StringRequest request = new StringRequest(Request.Method.POST,
				"https://portal.shop.example/api/v1/bank/getBankList",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						DebugLog.e("DebugLog", "所支持的银行卡列表 ====> " + response);
						BankcardSupportListResp resp = JSON.parseObject(response, BankcardSupportListResp.class);
						int code = resp.getError();
						// An error value of 0 means success; any other value carries a message and
						// a code instead of data.
						if (code == 0) {
							BankcardSupportListResp.BankcardList data = resp.getData();
							// Appends rather than replaces; onClick clears mDatas before searching
							// again, so earlier results do not pile up.
							mDatas.addAll(data.getList());
							TokenUtil.changeToken(resp.getToken());
							Message.obtain(mHandler, 10002).sendToTarget();
						} else {
							Message.obtain(mHandler, 10001, resp.getMessage()).sendToTarget();
							// Hands the server's code to LoginStatus along with this activity,
							// after the message toast has been queued.
							LoginStatus.getInstance().isNeedReLogin(resp.getCode(), ChooseBankActivity.this);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Message.obtain(mHandler, 10001,
								"网络异常!").sendToTarget();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("search", mSearchContent);
				String token = LoginStatus.getToken();
				params.put("token", token);
				String sign = DataSign.makeSign(params);
				params.put("sign", sign);
				return params;
			}
		};
		mQueue.add(request);
	}
	
	private void initView() {
		setHeadView(R.id.tv_head_name, "选择开户银行");
		setBack(R.id.iv_back);
		
		findViewById(R.id.tv_choose_bankcard_search).setOnClickListener(this);
		
		et_search = (EditText) findViewById(R.id.et_choose_bank);
		
		lv_bank = (ListView) findViewById(R.id.lv_choose_bank);
		mAdapter = new BankcardSupportAdapter();
		lv_bank.setAdapter(mAdapter);
		
		lv_bank.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_choose_bankcard_search:
			mSearchContent = et_search.getText().toString();
			// mSearchContent has already been overwritten here, but the shown list stays as it was
			// and no request is sent.
			if(TextUtils.isEmpty(mSearchContent)){
				mHandler.sendEmptyMessage(MSG_CONTENT_EMTPY);
				return;
			}
			
			//再走一遍network
			mDatas.clear();
			// Blanks the list while the new request is in flight, so rows from the old query are
			// not left on screen.
			mAdapter.notifyDataSetChanged();
			initData();
			
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position maps directly into mDatas, since getItemId returns position and no header is
		// added to the list.
		BankcardSupportListResp.BankcardList.Bankcard bankcard = mDatas.get(position);
		//finish的时候带上参数
		Intent data = new Intent();
		data.putExtra("bank_name", bankcard.getBank_name());
		// The bank id travels under the key "cardtype", so a caller must read "bank_name" and
		// "cardtype" from the result.
		data.putExtra("cardtype", bankcard.getId());
		setResult(RESULT_OK, data);
		
		finish();
	}
	
	public class BankcardSupportAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return mDatas.size();
		}

		@Override
		public BankcardSupportListResp.BankcardList.Bankcard getItem(int position) {
			return mDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if(convertView == null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(ChooseBankActivity.this).inflate(R.layout.list_item_choose_bank, null);
				holder.iv_choose_bank_image = (ImageView) convertView.findViewById(R.id.iv_choose_bank_list_item_image);
				holder.tv_choose_bank_name = (TextView) convertView.findViewById(R.id.tv_choose_bank_list_item_bank_num);
				// Stored under the R.id.holder_tag key, the same key read back when a recycled
				// view comes in.
				convertView.setTag(R.id.holder_tag,holder);
			}else{
				holder = (ViewHolder) convertView.getTag(R.id.holder_tag);
			}
			
			BankcardSupportListResp.BankcardList.Bankcard bankcard = getItem(position);
			holder.tv_choose_bank_name.setText(bankcard.getBank_name());
			/** 加载银行图标 **/
			ImageLoader.getInstance().displayImage("http://"+bankcard.getLogo(), holder.iv_choose_bank_image);
			return convertView;
		}
		
		final class ViewHolder{
			ImageView iv_choose_bank_image;
			TextView tv_choose_bank_name;
		}
		
	}
	
}
