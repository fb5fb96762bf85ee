/*
 * Shows a paged list of commission income records. onCreate builds the list and its footer, then
 * requests page 1. execIncomeList sends a signed request through the inherited queue. Its
 * callbacks either append rows or roll the page counter back, and then post the outcome to
 * mHandler, which refreshes the adapter, the footer and the empty-state text. The scroll listener
 * asks for the next page when scrolling stops at the list's end and page is below totalPage.
 */
package com.b2b.activity.home.commission;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.b2b.net.home.commission.CommissionIncomeListResp;
import com.b2b.util.DateUtil;
import com.b2b.util.DebugLog;
import com.b2b.util.TokenUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IncomeListActivity extends BaseActivity{
	
	private ListView lv_income;
	private LinearLayout visibileFooter;
	
	private List<CommissionIncomeListResp.DataCls.Income> mIncomeDatas;
	
	private IncomeListAdapter incomeAdapter;
	/**
	 * Number of the last page requested. It starts at 0 and is raised before each request, so the
	 * first call asks for page 1.
	 */
	private int page;
	private int pageSize = 20;
	private int month;
	/**
	 * Page count from the latest successful reply. It stays 0 until a reply arrives, so the scroll
	 * listener loads nothing further before then.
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
		setHeadView(R.id.tv_head_name, "收入明细");
        setBack(R.id.iv_back);
        
        tv_no_data = (TextView) findViewById(R.id.tv_commission_list_no_data);
        
        lv_income = (ListView) findViewById(R.id.lv_commission_list_income);
        lv_income.setOnScrollListener(onScrollListener);
        
        // The footer row stays in the list and ListView counts it in getCount. Only the inner
        // layout is shown or hidden as a loading indicator.
        LinearLayout footerParent = new LinearLayout(this);
        footerParent.setBackgroundColor(getResources().getColor(R.color.white));
        View footer = LayoutInflater.from(this).inflate(R.layout.listview_footer, null);
        visibileFooter = (LinearLayout) footer.findViewById(R.id.layout_listview_footer);
        footerParent.addView(footer);
        footerParent.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        visibileFooter.setVisibility(View.GONE);
        lv_income.addFooterView(footerParent);
	}
	private void initData() {
		mIncomeDatas = new ArrayList<>();
		
		incomeAdapter = new IncomeListAdapter();
		lv_income.setAdapter(incomeAdapter);
		
		execIncomeList();
	}
	
	/**
	 * Receives each request's outcome. 10001 carries a message to show, and 10002 means rows were
	 * appended.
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
				// If the list is still empty after a load, it is hidden and the no-data text is
				// shown in its place.
				if (mIncomeDatas.size() > 0) {
					tv_no_data.setVisibility(View.GONE);
					lv_income.setVisibility(View.VISIBLE);
				}else {
					tv_no_data.setVisibility(View.VISIBLE);
					lv_income.setVisibility(View.GONE);
				}

				break;

			default:
				break;
			}
		}
	};
	/**
	 * 执行获取收益分页详情
	 */
	private void execIncomeList() {
		// page is raised before the request is built, and getParams reads it when Volley sends the
		// request. For example, page 2 becomes 3, and page=3 is posted.
		page++;
		StringRequest request = new StringRequest(Request.Method.POST, "https://portal.shop.example/api/v1/brokerage/income", new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				DebugLog.e("DebugLog", "成功 ===> " + response);
				CommissionIncomeListResp resp = JSON.parseObject(response, CommissionIncomeListResp.class);
				int error = resp.getError();
				
				if(error == 0){
					totalPage = resp.getData().getTotalPage();
		        	mIncomeDatas.addAll(resp.getData().getList());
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
				// This is the same rollback as for a rejected reply: a failure on page 3 leaves
				// page at 2, so the next scroll asks for 3 again.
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
				// makeSign receives the map once the other four entries are in it, so sign is the
				// last key put.
				params.put("sign", DataSign.makeSign(params));
				return params;
			}
			
		};
		// Volley runs the request asynchronously, so this method returns at once and the results
		// arrive through the listeners above.
		mQueue.add(request);
	}
	
	
	/**
	 * Binds mIncomeDatas row by row to list_item_commission_list views, reusing the ViewHolder
	 * stored in each recycled view's tag.
	 */
	public class IncomeListAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return mIncomeDatas.size();
		}

		@Override
		public Object getItem(int position) {
			return mIncomeDatas.get(position);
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
				convertView = LayoutInflater.from(IncomeListActivity.this).inflate(R.layout.list_item_commission_list, null);
				holder.tv_time = (TextView) convertView.findViewById(R.id.tv_commission_list_item_time);
				holder.tv_income_withdraw = (TextView) convertView.findViewById(R.id.tv_commission_list_item_income_withdraw);
				holder.tv_profit_account = (TextView) convertView.findViewById(R.id.tv_commission_list_item_profit_account);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (mIncomeDatas != null && mIncomeDatas.size() > 0) {
				CommissionIncomeListResp.DataCls.Income income = mIncomeDatas.get(position);
				// created_at is read as seconds and multiplied by 1000 to get milliseconds, so
				// 1500000000 becomes 1500000000000. Long.parseLong throws if the text is not a
				// whole number.
				holder.tv_time.setText(DateUtil.dateToString(Long.parseLong(income.getCreated_at())*1000));
				holder.tv_income_withdraw.setText(income.getShouru() + "");
				holder.tv_profit_account.setText(income.getLirun());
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
            // This acts only once scrolling stops with the footer, the final item, in view. With
            // 20 rows plus the footer, getCount is 21, so position 20 must be visible.
            if (scrollState != SCROLL_STATE_IDLE || lv_income.getLastVisiblePosition() != lv_income.getCount() - 1) {
                return;
            }
            // With page 2 and totalPage 3, the footer is shown and page 3 is requested. Once page
            // reaches totalPage, a no-more toast appears instead.
            if (page < totalPage) {
                visibileFooter.setVisibility(View.VISIBLE);
                execIncomeList();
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
