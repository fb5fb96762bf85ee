/*
 * Shows a paged, sortable and searchable list of goods, and opens a detail or share screen when a
 * row is tapped. onCreate reads whether the screen was opened from a category and builds the
 * views. initData then resets paging and calls execGoodsList. Every reload (sort header, search
 * result, pull-to-refresh, return from an edit) clears mDatas, sets page to 0 and fetches again.
 * Volley callbacks append products and post messages to mHandler, which refreshes the adapter,
 * switches the empty view and stops the spinners. The scroll listener asks for the next page when
 * the footer row is reached at rest and page is below totalPage.
 */
package com.b2b.activity.home.goodsmanager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.b2b.R;
import com.b2b.activity.base.BaseActivity;
import com.b2b.activity.home.common.SearchHistoryActivity;
import com.b2b.activity.home.share.GoodsShareActivity;
import com.b2b.bean.LoginStatus;
import com.b2b.net.base.BaseResponse;
import com.b2b.net.base.DataSign;
import com.b2b.net.home.goodsmanager.GoodManagerListResp;
import com.b2b.net.home.goodsmanager.GoodManagerListResp.DataCls.Products;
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
 * 商品管理列表
 */
public class GoodsManagerActivity extends BaseActivity implements OnClickListener, OnItemClickListener, OnHeadItemClickListener, OnRefreshListener {

	/**
	 * Last page requested, with 0 meaning none yet. After a success it equals the number of pages
	 * appended to mDatas since the last reset.
	 */
	private int page;// 当前页数

	/**
	 * Sent as pageSize with each list request.
	 */
	private int pageSize = 10;// 每页显示个数

	/**
	 * Total page count from the last successful response. It stays 0 until one arrives, so a
	 * scroll to the end before then shows the no-more toast.
	 */
	private int totalPage;// 总页数

	/**
	 * Set from the launching intent. When true, the add button is hidden and a row tap opens the
	 * detail screen instead of the share screen.
	 */
	private boolean is_from_category = false;

	/**
	 * Forwarded to the detail screen only when is_from_category is true.
	 */
	private String category_id;

	/**
	 * An empty value means no filter, and the key is then left out of the request. Once set by a
	 * search result, it is kept across later sorts and refreshes.
	 */
	private String productTitle="";  //所要搜索的商品名

	/**
	 * Loading row inside the list footer. It is shown only for scroll-triggered page loads and
	 * hidden by both handler messages.
	 */
	private LinearLayout visibileFooter;

	private GoodsHeadView goodsHeadView;

	private List<Products> mDatas;

	private ListView lv_goods;

	private GoodsManagerAdapter adapter;

	private TextView tv_no_data;
	private LoadingDialog loadingDialog;

	/**
	 * Null until initData takes the header's default. After that only header clicks change it, so
	 * reloads keep the chosen sort.
	 */
	private String orderBy;

	private SwipeRefreshLayout mSwipeLayout;

	private TextView tv_add_goods;

	private TextView mTvSearch;//搜索

	/**
	 * Request codes that onActivityResult matches to decide which result it is handling.
	 */
	private static final int REQUEST_SEARCH = 10010;

	private static final int REQUEST_SHARE = 10011;

	private static final int REQUEST_ADD_GOODS = 10012;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_manager);
		// The extras are read before initView, because initView hides the add button based on
		// is_from_category.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			is_from_category = bundle.getBoolean("is_from_category");
			category_id = bundle.getString("category_id");
		}
		initView();
		// initData needs the adapter, mDatas and the header view created by initView.
		initData();
	}

	private void initView() {
		setBack(R.id.iv_back);
		loadingDialog = new LoadingDialog(this);
		mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_goods_manager);
		mSwipeLayout.setOnRefreshListener(this);
		mSwipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
				android.R.color.holo_orange_light, android.R.color.holo_red_light);
		tv_add_goods = (TextView) findViewById(R.id.tv_head_add_goods);
		tv_add_goods.setOnClickListener(this);
		tv_no_data = (TextView) findViewById(R.id.tv_goods_manager_no_data);
		lv_goods = (ListView) findViewById(R.id.lv_goods_manager);
		goodsHeadView = (GoodsHeadView) findViewById(R.id.ghv_goods_manager_list);
		goodsHeadView.setOnHeadItemClickListener(this);
		if (is_from_category) {
			tv_add_goods.setVisibility(View.GONE);
		}
		// The footer is wrapped in a white, centred layout. addFooterView adds one extra row, so
		// lv_goods.getCount() is mDatas.size() + 1; the scroll check and the onItemClick guard
		// rely on this.
		LinearLayout mLayout = new LinearLayout(this);
		mLayout.setBackgroundColor(getResources().getColor(R.color.white));
		View footer = LayoutInflater.from(this).inflate(R.layout.listview_footer,null);

		visibileFooter=(LinearLayout)footer.findViewById(R.id.layout_listview_footer);
		mLayout.addView(footer);
		mLayout.setGravity(Gravity.CENTER);
		visibileFooter.setVisibility(View.GONE);
		adapter = new GoodsManagerAdapter();
		mDatas = new ArrayList<Products>();
		lv_goods.setAdapter(adapter);
		lv_goods.addFooterView(mLayout);
		lv_goods.setOnItemClickListener(this);
		lv_goods.setOnScrollListener(onScrollListener);
		mTvSearch = (TextView) findViewById(R.id.tv_head_search_goods);
		mTvSearch.setOnClickListener(this);
	}

	private void initData() {
		page = 0;
		// The adapter is notified right after the clear, so old rows disappear while the new first
		// page loads.
		mDatas.clear();
		adapter.notifyDataSetChanged();
		// The default sort is taken only once; later calls keep whatever the header last set.
		if(orderBy==null){
			goodsHeadView.initOrderBy();
			orderBy = goodsHeadView.getOrderBy();
		}

		// mHandler dismisses this dialog on either the success or the failure message.
		loadingDialog.show();
		execGoodsList();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_head_search_goods:
				Intent intent = new Intent(mActivity, SearchHistoryActivity.class);
				// The search screen returns its text under REQUEST_SEARCH as the SEARCH_CONTENT
				// extra.
				intent.putExtra("type", 2);
				startActivityForResult(intent, REQUEST_SEARCH);
				break;
			case R.id.tv_head_add_goods:
				Intent mIntent = new Intent(this, AddGoodsActivity.class);
				startActivityForResult(mIntent, REQUEST_ADD_GOODS);
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled; a cancelled child screen leaves the list and its scroll
		// position unchanged.
		if(resultCode==Activity.RESULT_OK){
			if(requestCode==REQUEST_SEARCH){
				if(data!=null){
					productTitle=data.getStringExtra("SEARCH_CONTENT");
					mTvSearch.setText(productTitle);
					mDatas.clear();
					initData();
				}
			}else if(requestCode == REQUEST_SHARE){
				editRefresh(data);
			}else if(requestCode == REQUEST_ADD_GOODS){
				editRefresh(data);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Reloads from the first page only when the result carries is_edit set to true. A null intent
	 * or a missing flag keeps the current list.
	 */
	private void editRefresh(Intent data) {
		if (data != null) {
            boolean is_edit = data.getBooleanExtra("is_edit", false);
            if (is_edit) {
                mDatas.clear();
                initData();
            }
        }
	}

	/**
	 * Unlike initData, no loading dialog is shown because the swipe spinner is visible. The 3000
	 * ms timer stops the spinner if no handler message has done so by then.
	 */
	@Override
	public void onRefresh() {
		page = 0;
		mDatas.clear();
		adapter.notifyDataSetChanged();
		execGoodsList();
		new Handler().postDelayed(new Runnable() {
			public void run() {
				if (mSwipeLayout.isRefreshing()) {
					mSwipeLayout.setRefreshing(false);
				}
			}
		}, 3000);
	}

	/**
	 * Created on the main thread, so handleMessage updates views there even though Volley
	 * callbacks post to it. Message 10001 is a failure with toast text in obj; 10002 is a success.
	 * Both then stop the refresh spinner and the dialog.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg != null) {
				switch (msg.what) {
					case 10001:
						showToast(msg.obj.toString());
						visibileFooter.setVisibility(View.GONE);
						break;
					case 10002:
						adapter.notifyDataSetChanged();
						// page 1 means a fresh reload just finished, so the list jumps to the top;
						// later pages keep the scroll position.
						if (page == 1) {
							lv_goods.setSelection(0);
						}
						visibileFooter.setVisibility(View.GONE);
						// An empty result hides the whole swipe layout and shows tv_no_data in its
						// place.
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
	 * 商品表头的点击事件
	 */
	@Override
	public void onHeadItemClick(String orderBy) {
		// Keeps productTitle, so a sort change stays within the current search.
		this.orderBy = orderBy;
		page = 0;
		mDatas.clear();
		adapter.notifyDataSetChanged();
		loadingDialog.show();
		execGoodsList();
	}
	
	/**
	 * 商品点击：从分类进入时打开商品详情，否则打开商品分享
	 */

	@Override
	public void onItemClick(AdapterView<?> adapterView, View item, int position, long id) {
		// 点击底部加载视图时没有对应的商品
		if (position >= mDatas.size()) {
			return;
		}
		// Rows whose getSupper_del() is true (the ones showing the status label) open no screen in
		// either branch.
		if (is_from_category) {
			Intent intent = new Intent(this, GoodsDetailActivity.class);
			if (mDatas != null && mDatas.size() > 0) {
				if (!mDatas.get(position).getSupper_del()) {
					Bundle bundle = new Bundle();
					// The detail screen gets the product id and the flag, plus the category id,
					// because this branch runs only from a category.
					bundle.putString("product_id", mDatas.get(position).getProduct_Id());
					bundle.putBoolean("is_from_category", is_from_category);
					if (is_from_category) {
						bundle.putString("category_id", category_id);
					}
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		} else {
			// 分享商品次数统计
			execSharedGoodsCount(mDatas.get(position).getProduct_Id());
			Intent intent = new Intent(this, GoodsShareActivity.class);
			if (mDatas != null && mDatas.size() > 0) {
				if (!mDatas.get(position).getSupper_del()) {
					Bundle bundle = new Bundle();
					// The whole Products object is passed as a Serializable. The share screen's
					// result comes back under REQUEST_SHARE, and editRefresh reloads only if it
					// reports an edit.
					bundle.putSerializable("goodsDetails", mDatas.get(position));
					intent.putExtras(bundle);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivityForResult(intent, REQUEST_SHARE);
					overridePendingTransition(R.anim.bottom_in, R.anim.bottom_out);
				}
			}
		}
	}

	/**
	 * Fetches the next page and appends it to mDatas. page is incremented before the request, so
	 * callers reset it to 0 and the first request sends page=1. Results arrive as mHandler
	 * messages: 10002 on success, 10001 with a toast text on failure, which takes the page back.
	 */
	private void execGoodsList() {
		page++;
		StringRequest stringRequest = new StringRequest(Method.POST, "https://shop.example/api/v1/product/list", new Listener<String>() {
			@Override
			public void onResponse(String result) {
				DebugLog.e("DebugLog", "成功 ===> " + result);
				// The response is parsed with fastjson. error 0 means success; any other value
				// carries a message and a code used for the re-login check.
				GoodManagerListResp resp = JSON.parseObject(result, GoodManagerListResp.class);
				int error = resp.getError();
				if (error == 0) {
					// totalPage is refreshed on every success, so the scroll listener uses the
					// latest count.
					totalPage = resp.getData().getTotalPage();
					mDatas.addAll(resp.getData().getProducts());
					// Each successful response carries a new token, which replaces the stored one
					// before the next request.
					TokenUtil.changeToken(resp.getToken());
					Message.obtain(mHandler, 10002).sendToTarget();
				} else {
					page--;
					Message.obtain(mHandler, 10001, resp.getMessage()).sendToTarget();
					// Lets LoginStatus decide from the code whether to send the user back to log
					// in.
					LoginStatus.getInstance().isNeedReLogin(resp.getCode(), GoodsManagerActivity.this);
				}
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				DebugLog.e("DebugLog", "失败 ===> " + error.getMessage());
				page--;
				Message.obtain(mHandler, 10001, "网络异常!").sendToTarget();
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("orderBy", orderBy);
				map.put("page", page + "");
				map.put("pageSize", pageSize + "");
				if(!TextUtils.isEmpty(productTitle)){
					map.put("productTitle",productTitle);  //所要搜索的商品名
				}
				map.put("token", LoginStatus.getInstance().getToken());
				// The sign is computed over every other entry, including the token, so it must be
				// added last. Any parameter put after this line would not be covered by the sign.
				map.put("sign", DataSign.makeSign(map));
				return map;
			}
		};
		mQueue.add(stringRequest);
	}

	/**
	 * 商品分享次数统计
	 * 
	 * @param product_id
	 *            商品id
	 */
	private void execSharedGoodsCount(final String product_id) {
		StringRequest stringRequest = new StringRequest(Method.POST, "https://shop.example/api/v1/product/share",
				new Listener<String>() {
					@Override
					public void onResponse(String result) {
						DebugLog.e("DebugLog", "商品分享次数统计 onResponse ===> " + result);
						// Parsed with the raw BaseResponse class; only the error, token and code
						// fields are read.
						BaseResponse<String> resp = JSON.parseObject(result, BaseResponse.class);
						int error = resp.getError();
						if (error == 0) {
							TokenUtil.changeToken(resp.getToken());
						} else {
							LoginStatus.getInstance().isNeedReLogin(resp.getCode(), GoodsManagerActivity.this);
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						DebugLog.e("DebugLog", "商品分享次数统计 onErrorResponse ===> " + error.getMessage());
						Message.obtain(mHandler, 10001, "网络异常!").sendToTarget();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("product_id", product_id);
				map.put("token", LoginStatus.getInstance().getToken());
				map.put("sign", DataSign.makeSign(map));
				return map;
			}
		};
		mQueue.add(stringRequest);
	}

	/**
	 * 滑动监听
	 */

	private OnScrollListener onScrollListener = new OnScrollListener() {  //滑动监听

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// The last index equals getCount() - 1 only when the footer row is visible. For
			// example, with 10 products getCount() is 11 and the footer sits at index 10.
			int lastVisibleIndex = lv_goods.getLastVisiblePosition();
			if (scrollState == SCROLL_STATE_IDLE && lastVisibleIndex == lv_goods.getCount() - 1) {
				// With page 2 of totalPage 3, this requests page 3. Once page reaches 3, the
				// no-more toast is shown instead.
				if (page < totalPage) {
					visibileFooter.setVisibility(View.VISIBLE);
					execGoodsList();
				} else {
					showToast("没有更多了");
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		}

	};

	/**
	 * Reads mDatas directly, so callers must call notifyDataSetChanged after changing it. getCount
	 * excludes the footer, which ListView adds on its own.
	 */
	public class GoodsManagerAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mDatas.size();
		}

		@Override
		public Object getItem(int position) {
			return mDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the id, because products carry no numeric id here.
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// Row views are inflated once and reused through the ViewHolder stored in the view's
			// tag.
			ViewHolder holder = null;
			if (view == null) {
				holder = new ViewHolder();
				view = LayoutInflater.from(GoodsManagerActivity.this).inflate(R.layout.list_item_goods_manager, null);
				holder.iv_goods_image = (ImageView) view.findViewById(R.id.iv_goods_manager_list_item_image);
				holder.tv_goods_name = (TextView) view.findViewById(R.id.tv_goods_manager_list_goods_name);
				holder.tv_goods_price = (TextView) view.findViewById(R.id.tv_goods_manager_list_goods_price);
				holder.tv_goods_commission = (TextView) view.findViewById(R.id.tv_goods_manager_list_goods_commission);
				holder.tv_goods_sales = (TextView) view.findViewById(R.id.tv_goods_manager_list_goods_sales);
				holder.tv_goods_stock = (TextView) view.findViewById(R.id.tv_goods_manager_list_goods_stock);
				holder.tv_goods_share = (TextView) view.findViewById(R.id.tv_goods_manager_list_goods_share);
				holder.tv_goods_statue = (TextView) view.findViewById(R.id.tv_goods_manager_list_goods_statue);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			if (mDatas != null && mDatas.size() > 0) {
				Products data = mDatas.get(position);
					// 图片
					if (!Utils.isEmpty(data.getImg())) {
						imageLoader.displayImage(data.getImg(), holder.iv_goods_image);
					}else {
						holder.iv_goods_image.setImageResource(R.mipmap.ic_launcher);
					}
					// 状态
					if (data.getSupper_del()) {
						holder.tv_goods_statue.setVisibility(View.VISIBLE);
					} else {
						holder.tv_goods_statue.setVisibility(View.GONE);
					}
					// 名称
					holder.tv_goods_name.setText(data.getTitle());
					// 价格
					holder.tv_goods_price.setText("¥" + Utils.formatDouble2(data.getPrice()));
					// 佣金
					holder.tv_goods_commission.setText("佣金¥" + Utils.formatDouble2(data.getBrokerage()));
					// 销量
					holder.tv_goods_sales.setText("销量" + data.getSale() + "件");
					// 库存
					holder.tv_goods_stock.setText("存量" + data.getStock() + "件");
					// 分享
					holder.tv_goods_share.setText("分享" + data.getShare());
			}
			return view;
		}
	}

	/**
	 * Holds one row's views so that getView can skip the findViewById calls when a row is reused.
	 */
	final class ViewHolder {
		ImageView iv_goods_image;
		TextView tv_goods_share;
		TextView tv_goods_name;
		TextView tv_goods_price;
		TextView tv_goods_commission;
		TextView tv_goods_sales;
		TextView tv_goods_stock;
		TextView tv_goods_statue;
	}
}
