/*
 * Shows a paged grid of products to add, which the user can re-sort, search by title, refresh or
 * open in a detail screen. Every load goes through execGoodsList, which advances the shared page
 * counter before sending a signed POST and steps it back on failure. Replies are parsed and
 * appended to mDatas, then handed to mHandler, which redraws the adapter and switches between the
 * grid and the no-data text. Sort order, search text and the home-entry flag are read from fields
 * when the request body is built, so they must be set before a load starts. On leaving, the edit
 * flag from the detail screen is returned to the caller.
 */
package com.b2b.activity.home.goodsmanager;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.b2b.R;
import com.b2b.activity.base.BaseActivity;
import com.b2b.activity.home.common.SearchHistoryActivity;
import com.b2b.bean.LoginStatus;
import com.b2b.net.base.DataSign;
import com.b2b.net.home.goodsmanager.AddGoodListResp;
import com.b2b.net.home.goodsmanager.AddGoodListResp.DataCls.Products;
import com.b2b.util.DebugLog;
import com.b2b.util.TokenUtil;
import com.b2b.util.Utils;
import com.b2b.view.common.LoadingDialog;
import com.b2b.view.goods_manager.GoodsHeadView;
import com.b2b.view.goods_manager.GoodsHeadView.OnHeadItemClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 添加商品
 */
public class AddGoodsActivity extends BaseActivity implements
		OnClickListener, OnItemClickListener, OnHeadItemClickListener, OnRefreshListener {
	
	/**
	 * These request codes let onActivityResult tell a search result apart from a return from the
	 * detail screen.
	 */
	private static final int REQUEST_SEARCH = 10010;
	private static final int REQUEST_GOODS_DETAIL = 10011;
	
	/** 刷新控件 */
	private SwipeRefreshLayout mSwipeLayout;
	
	/** 搜索的条目 */
	private TextView mTvSearch;
 
	/** 每页条数 */
	private int pageSize = 10;
	
	/** 适配器 */
	private GoodsManagerAdapter adapter;
	
	/** 商品 List */
	private List<Products> mDatas;
	
	/** 总页码 */
	private int totalPage;
	
	/** 当前页码 */
	private int page;
	
	/** 商品列表 */
	private GridView gv_goods;
	
	/** 无数据提醒 */
	private TextView tv_no_data;
	
	/** 进度 */
	private LoadingDialog loadingDialog;
	
	/** 是否是从首页跳转过来的 */
	private boolean is_from_home;
	
	/** 排序方式 */
	private String orderBy;
	
	/** 标题搜索的关键字 */
	private String productTitle = "";
	
	/** 头部 */
	private GoodsHeadView goodsHeadView;
	
	/** 商品详情页是否有编辑，返回时回传 */
	private boolean is_edit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_goods);
		
		// 获取是哪里跳转过来的
		Bundle data = getIntent().getExtras();
		// Extras may be absent; is_from_home then stays false and no "all" parameter is sent.
		if (data != null) {
			is_from_home = data.getBoolean("is_from_home");
		}
		
		// Views, adapter and mDatas must exist before initData, since the first load uses
		// goodsHeadView and the reply is written into mDatas.
		initView();

		initData();
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		setBack(R.id.iv_back);
		
		loadingDialog = new LoadingDialog(this);

		mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_add_goods);
		mSwipeLayout.setOnRefreshListener(this);
		mSwipeLayout.setColorSchemeResources(
				android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		
		tv_no_data = (TextView) findViewById(R.id.tv_add_goods_no_data);
		
		// 头部
		goodsHeadView = (GoodsHeadView) findViewById(R.id.ghv_add_goods_list);
		goodsHeadView.setOnHeadItemClickListener(this);
		
		gv_goods = (GridView) findViewById(R.id.gv_add_goods);
		adapter = new GoodsManagerAdapter();
		mDatas = new ArrayList<Products>();
		gv_goods.setAdapter(adapter);
		gv_goods.setOnItemClickListener(this);
		gv_goods.setOnScrollListener(onScrollListener);

		mTvSearch = (TextView) findViewById(R.id.tv_head_search_goods);
		mTvSearch.setOnClickListener(this);
	}

	/**
	 * 加载数据
	 */
	private void initData() {
    	// Reset to 0 so that execGoodsList requests page 1.
    	page = 0;
		// orderBy is taken from the head view only on the first load; later loads, such as after a
		// search, keep the sort last chosen through onHeadItemClick.
		if (orderBy == null) {
			goodsHeadView.initOrderBy();
			orderBy = goodsHeadView.getOrderBy();
		}

		loadingDialog.show();

		execGoodsList();
	}
	

	/**
	 * 滑动到列表底端加载数据
	 */
	private OnScrollListener onScrollListener = new OnScrollListener() {
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Loads the next page only when scrolling stops with the last grid item visible.
			// Example: after page 1 with totalPage 3, page is 1, which is below 3, so page 2 is
			// requested; once page equals totalPage the toast is shown instead.
			if (scrollState == SCROLL_STATE_IDLE 
					&& gv_goods.getLastVisiblePosition() == (gv_goods.getCount() - 1)) {
				if (page < totalPage) {
					execGoodsList();
				} else {
					showToast("没有更多了");
				}
			}
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
	};

	@Override
	public void onRefresh() {
		// Restarts from page 1 with an empty list, so the new results take the place of the old
		// ones when they arrive.
		page = 0;
		mDatas.clear();
		execGoodsList();
		// Stops the spinner after three seconds if it is still running; mHandler otherwise clears
		// it when a reply arrives.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mSwipeLayout.isRefreshing()) {
					mSwipeLayout.setRefreshing(false);
				}
			}
		}, 3000);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_head_search_goods:
				Intent intent = new Intent(this, SearchHistoryActivity.class);
				// Type 1 is passed to the search screen as is; its result comes back in
				// onActivityResult under REQUEST_SEARCH.
				intent.putExtra("type", 1);
				startActivityForResult(intent, REQUEST_SEARCH);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK replies are used; a cancelled search leaves the current list and keyword
		// unchanged.
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_SEARCH) {
				if (data != null) {
					// The keyword is stored before initData so that getParams sends it as
					// productTitle; an empty keyword drops the filter.
					productTitle = data.getStringExtra("SEARCH_CONTENT");
        			mTvSearch.setText(productTitle);
        			mDatas.clear();
					initData();
				}
			} else if (requestCode == REQUEST_GOODS_DETAIL) {
				if (data != null) {
					// Kept until finish, which passes it back to this activity's caller.
					is_edit = data.getBooleanExtra("is_edit", false);
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 头部 点击按钮事件
	 */
	@Override
	public void onHeadItemClick(String orderBy) {
		// A new sort order restarts the list from page 1 and clears the old items, so pages in
		// different orders are not mixed.
		this.orderBy = orderBy;
		page  = 0;
		mDatas.clear();
		loadingDialog.show();
		execGoodsList();
	}

	/**
	 * 商品列表点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, GoodsDetailActivity.class);
		// position indexes mDatas directly because the adapter serves its items straight from that
		// list.
		if (mDatas != null && mDatas.size() > 0) {
			Bundle bundle = new Bundle();
			bundle.putString("product_id", mDatas.get(position).getProduct_Id());
			bundle.putBoolean("is_from_category", false);
			intent.putExtras(bundle);
			startActivityForResult(intent, REQUEST_GOODS_DETAIL);
		}
	}
	
	/**
	 * 请求商品列表
	 */
	private void execGoodsList() {
		// page is advanced before sending, so getParams sends the page being fetched; both failure
		// branches decrement it back.
		page += 1;
		String url = "https://portal.example/api/v1/product/selectaddgoods";
		StringRequest request = new StringRequest(
				Request.Method.POST, 
				url, 
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						DebugLog.e("DebugLog", "成功 ===> " + response);
						AddGoodListResp resp = JSON.parseObject(response, AddGoodListResp.class);
						// Error 0 means success. totalPage then updates the bound used by the
						// scroll listener, and TokenUtil.changeToken receives the token from the
						// reply.
						int error = resp.getError();

						if (error == 0) {
							totalPage = resp.getData().getTotalPage();
							mDatas.addAll(resp.getData().getProducts());
    						TokenUtil.changeToken(resp.getToken());
							// Message 10002 tells mHandler to redraw; message 10001 carries the
							// text to show as a toast.
							Message.obtain(mHandler, 10002).sendToTarget();
						} else {
							// Any other error shows the server message, and the code is passed to
							// LoginStatus, which may send the user to log in again. The page was
							// not loaded, so the next scroll asks for it again.
							page--;
							Message.obtain(mHandler, 10001, resp.getMessage()).sendToTarget();
							LoginStatus loginStatus = LoginStatus.getInstance();
							loginStatus.isNeedReLogin(resp.getCode(), AddGoodsActivity.this);
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						DebugLog.e("DebugLog", "失败 ===> " + error.getMessage());
						// A network failure undoes the page advance, so the same page is requested
						// again on the next scroll.
						page--;
						Message.obtain(mHandler, 10001, "网络异常!").sendToTarget();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				
				// All values are strings; page and pageSize are turned into text by concatenation.
				params.put("orderBy", orderBy);
				params.put("page", "" + page);
				params.put("pageSize", "" + pageSize);
				
				if (!TextUtils.isEmpty(productTitle)) {
					params.put("productTitle", productTitle);
				}
				
				if (is_from_home) {
					params.put("all", "1");
				}
				
				// The token goes in before the sign, so DataSign.makeSign receives it along with
				// every other parameter; the sign itself is added last.
				params.put("token", LoginStatus.getToken());
				
				params.put("sign", DataSign.makeSign(params));
				
				return params;
			}
		};
		
		mQueue.add(request);
	}
	
	/**
	 * Handles both result messages, then stops the refresh spinner and closes the loading dialog
	 * whatever the outcome.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			if (msg != null) {
				switch (msg.what) {
				case 10001: // 加载失败
					showToast(msg.obj.toString());
					break;
				case 10002: // 加载数据成功
					// On the first page the grid scrolls back to the top, so a new sort or search
					// starts at its beginning.
					if (page == 1) {
						gv_goods.smoothScrollToPosition(0);
					}
					adapter.notifyDataSetChanged();
					// Empty results hide the grid's refresh layout and show the no-data text
					// instead.
					if (mDatas.size() > 0) {
						tv_no_data.setVisibility(View.GONE);
						mSwipeLayout.setVisibility(View.VISIBLE);
					} else {
						tv_no_data.setVisibility(View.VISIBLE);
						mSwipeLayout.setVisibility(View.GONE);
					}
					break;
				}
				
				if (mSwipeLayout.isRefreshing()) {
					mSwipeLayout.setRefreshing(false);
				}
				
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			}
		};
	};
	
	/**
	 * 适配器
	 */
	public class GoodsManagerAdapter extends BaseAdapter  {
		
		@Override
		public int getCount() {
			// The adapter reads mDatas live, so notifyDataSetChanged is enough after items are
			// added or cleared.
			return mDatas.size();
		}

		@Override
		public Object getItem(int position) {
			return mDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Row views are reused; the holder caches the child views so that findViewById runs
			// only when a row is first inflated.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(AddGoodsActivity.this).inflate(R.layout.grid_item_add_goods, null);
				holder.iv_goods_image = (ImageView) convertView.findViewById(R.id.iv_add_goods_grid_item_image);
				holder.tv_goods_name = (TextView) convertView.findViewById(R.id.tv_add_goods_grid_item_goods_name);
				holder.tv_goods_price = (TextView) convertView.findViewById(R.id.tv_add_goods_grid_item_goods_price);
				holder.tv_goods_commission = (TextView) convertView.findViewById(R.id.tv_add_goods_grid_item_goods_commission);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			if (mDatas != null && mDatas.size() > 0) {
				Products products = mDatas.get(position);
				
				// Products without an image get a gray background instead of a loaded picture.
				if (!Utils.isEmpty(products.getImg())) {
					imageLoader.displayImage(products.getImg(), holder.iv_goods_image);
				} else {
					holder.iv_goods_image.setBackgroundColor(getResources().getColor(R.color.bg_gray));
				}
				
				holder.tv_goods_name.setText(products.getTitle());
				// Price and brokerage are formatted by Utils.formatDouble2 and shown after a
				// currency sign.
				holder.tv_goods_price.setText("¥" + Utils.formatDouble2(products.getPrice()));
				holder.tv_goods_commission.setText("佣金¥" + Utils.formatDouble2(products.getBrokerage()));
			}
			
			return convertView;
		}
		
		final class ViewHolder {
			// 商品图片
        	ImageView iv_goods_image;
        	// 商品名称
        	TextView tv_goods_name;
        	// 商品单价
        	TextView tv_goods_price;
        	// 商品佣金
        	TextView tv_goods_commission;
		}
	}

	@Override
	public void finish() {
		// Reports RESULT_OK on every exit, with is_edit true only if the detail screen returned
		// true.
		Intent intent = new Intent();
		intent.putExtra("is_edit", is_edit);
		setResult(RESULT_OK, intent);
		super.finish();
	}
}
