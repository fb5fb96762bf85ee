/*
 * Shows a paged list of withdrawal records, built the same way as the income list but filled from
 * a different endpoint and response type. onCreate sets up the list and footer, then requests page
 * 1. execProfitList posts a signed page request, and its listeners append rows or undo the page
 * increment before messaging mHandler. mHandler then refreshes the adapter and toggles the
 * empty-state text. Scrolling to the list's end loads the next page while page is below totalPage.
 */
package com.b2b.activity.home.commission;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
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
import com.b2b.net.home.commission.CommissionProfitListResp;
import com.b2b.util.DateUtil;
import com.b2b.util.DebugLog;
import com.b2b.util.TokenUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProfitListActivity extends BaseActivity{
	
	private ListView lv_profit;
	private LinearLayout visibileFooter;
	
	private List<CommissionProfitListResp.DataCls.Profit> mProfitDatas;
	
	private IncomeListAdapter incomeAdapter;
	/**
	 * page is the last page requested, starting at 0. It is incremented before each request and
	 * decremented when that request fails.
	 */
	private int page;
	private int pageSize = 20;
	private int month;
	/**
	 * totalPage stays 0 until the first successful reply, so the scroll listener cannot trigger a
	 * load before then.
	 */
	private int totalPage;
	
	private TextView tv_no_data;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commission_list);
		initView();
		initData();
	}
	
	private void initView() {
		setHeadView(R.id.tv_head_name, "提现明细");
        setBack(R.id.iv_back);
        
        tv_no_data = (TextView) findViewById(R.id.tv_commission_list_no_data);
        
        lv_profit = (ListView) findViewById(R.id.lv_commission_list_income);
        lv_profit.setOnScrollListener(onScrollListener);
        
        // The white wrapper keeps the footer row in the list permanently. Only the inner layout
        // toggles, serving as a loading indicator.
        LinearLayout footerParent = new LinearLayout(this);
        footerParent.setBackgroundColor(getResources().getColor(R.color.white));
        View footer = LayoutInflater.from(this).inflate(R.layout.listview_footer, null);
        visibileFooter = (LinearLayout) footer.findViewById(R.id.layout_listview_footer);
        footerParent.addView(footer);
        footerParent.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        visibileFooter.setVisibility(View.GONE);
        lv_profit.addFooterView(footerParent);
	}
	private void initData() {
		mProfitDatas = new ArrayList<>();
		
		incomeAdapter = new IncomeListAdapter();
		lv_profit.setAdapter(incomeAdapter);
		
		execProfitList();
	}
	
	/**
	 * Both request listeners post here. 10001 shows the carried text and hides the footer, and
	 * 10002 refreshes the rows.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (msg == null) {
				return;
			}
			switch (msg.what) {
			case 10001:
				showToast(msg.obj.toString());
				visibileFooter.setVisibility(View.GONE);
				break;
			case 10002:
				incomeAdapter.notifyDataSetChanged();
				visibileFooter.setVisibility(View.GONE);
				// If the list is still empty after a successful load, it is hidden and the no-data
				// text is shown instead.
				if (mProfitDatas.size() > 0) {
					tv_no_data.setVisibility(View.GONE);
					lv_profit.setVisibility(View.VISIBLE);
				}else {
					tv_no_data.setVisibility(View.VISIBLE);
					lv_profit.setVisibility(View.GONE);
				}

				break;

			default:
				break;
			}
		}
	};
	/**
	 * 执行获取提现分页详情
	 */
	private void execProfitList() {
		// The increment comes first because getParams reads page when Volley sends the request.
		// For example, page 0 becomes 1 on the first call.
		page++;
		StringRequest request = new StringRequest(Request.Method.POST, "https://portal.shop.example/api/v1/brokerage/withdraw", new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				DebugLog.e("DebugLog", "成功 ===> " + response);
				CommissionProfitListResp resp = JSON.parseObject(response, CommissionProfitListResp.class);
				int error = resp.getError();
				
				if(error == 0){
					totalPage = resp.getData().getTotalPage();
		        	mProfitDatas.addAll(resp.getData().getList());
		        	TokenUtil.changeToken(resp.getToken());
		        	Message.obtain(mHandler, 10002).sendToTarget();
				}else {
					page--; // the page was not loaded: the next scroll asks for it again
					Message.obtain(mHandler, 10001, resp.getMessage()).sendToTarget();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				DebugLog.e("DebugLog", "失败 ===> " + error.getMessage());
				// Undoes the increment so the same page is asked for again. For example, a failure
				// on page 4 leaves page at 3.
				page--;
				Message.obtain(mHandler, 10001, "网络异常!").sendToTarget();
			}
		}){

			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<>();
				params.put("page", page + "");
				params.put("pageSize", pageSize + "");
				params.put("month", "");
				params.put("token", LoginStatus.getToken());
				// sign is put only after page, pageSize, month and token are in the map handed to
				// makeSign.
				params.put("sign", DataSign.makeSign(params));
				return params;
			}
			
		};
		mQueue.add(request);
	}
	
	
	/**
	 * Binds mProfitDatas to the shared row layout, reusing the ViewHolder stored in each recycled
	 * view's tag.
	 */
	public class IncomeListAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return mProfitDatas.size();
		}

		@Override
		public Object getItem(int position) {
			return mProfitDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(ProfitListActivity.this).inflate(R.layout.list_item_commission_list, null);
				holder.tv_time = (TextView) convertView.findViewById(R.id.tv_commission_list_item_time);
				holder.tv_income_withdraw = (TextView) convertView.findViewById(R.id.tv_commission_list_item_income_withdraw);
				holder.tv_profit_account = (TextView) convertView.findViewById(R.id.tv_commission_list_item_profit_account);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (mProfitDatas != null && mProfitDatas.size() > 0) {
				CommissionProfitListResp.DataCls.Profit profit = mProfitDatas.get(position);
				// createtime is taken as seconds and scaled to milliseconds, so 1500000000 becomes
				// 1500000000000. Text that is not a whole number makes parseLong throw.
				holder.tv_time.setText(DateUtil.dateToString(Long.parseLong(profit.getCreatetime())*1000));
				holder.tv_income_withdraw.setText(profit.getMoney() + "");
				String card = profit.getCard();
				String account = "";
				if (!TextUtils.isEmpty(card)) {
					// The card is masked to its last four characters. "12345678" gives "...5678",
					// and a two-character "12" gives "...12" because Math.max clamps the start
					// index to 0. A null or empty card leaves the text blank.
					account = "..." + card.substring(Math.max(0, card.length() - 4));
				}
				holder.tv_profit_account.setText(account);
			}
			
			return convertView;
		}
		
		final class ViewHolder{
			TextView tv_time;
			TextView tv_income_withdraw;
			TextView tv_profit_account;
		}
		
	}
	
	
	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // This proceeds only when scrolling has stopped and the footer, which sits at position
            // getCount() - 1, is visible.
            if (scrollState != SCROLL_STATE_IDLE || lv_profit.getLastVisiblePosition() != lv_profit.getCount() - 1) {
                return;
            }
            // With page 1 and totalPage 2, page 2 is requested and the footer is shown. When page
            // equals totalPage, only a toast appears.
            if (page < totalPage) {
                visibileFooter.setVisibility(View.VISIBLE);
                execProfitList();
            }else {
            	showToast("没有更多了");
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
        }
    };
}
