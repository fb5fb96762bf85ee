/*
 * Shows the details of one order: it reads the order id from the launching intent, posts a signed
 * request carrying that id and the login token, and parses the JSON reply into address, express
 * and order parts. The response callback stores these parts in fields and appends the products to
 * the shared list, then sends a message to mHandler. The handler reads those fields to fill the
 * text views, choose what the express section shows and refresh the product adapter, so the fields
 * must be set before the message is sent. Tapping a product row opens the goods detail screen, and
 * the express section or the operate text opens the express screen. The screen owns its own
 * request queue and stops it when destroyed.
 */
package com.b2b.activity.home.order;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.b2b.R;
import com.b2b.activity.base.BaseActivity;
import com.b2b.activity.home.goodsmanager.GoodsDetailActivity;
import com.b2b.bean.LoginStatus;
import com.b2b.bean.Product;
import com.b2b.net.base.DataSign;
import com.b2b.net.home.order.AddressInfo;
import com.b2b.net.home.order.ExpressInfo;
import com.b2b.net.home.order.OrderDetailResp;
import com.b2b.net.home.order.OrderInfo;
import com.b2b.util.DebugLog;
import com.b2b.util.Utils;
import com.b2b.view.common.NoScrollListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 订单详情页
 */
public class OrderDetailActivity extends BaseActivity implements
		OnClickListener {
	private NoScrollListView mLv;
	private View mExpressLayout;
	private ProductAdapter mProductAdapter;
	private TextView mTvOpreate, mTvNameAndTel, mTvAddress, mTvExpress,
			mTvExpressTime, mTvInvoiceId, mTvStoreName, mTvOrderStatus,
			mTvFreight, mTvFullCut, mTvPayment, mTvBalance;// 操作，订单号和时间，商店名和快递状态
	private ImageView mIvMore;// 指向快递页的箭头
	private RequestQueue mQueue;
	private OrderInfo mOrderInfo;
	private AddressInfo mAddressInfo;
	private ExpressInfo mExpressInfo;
	/**
	 * Codes that handleMessage switches on; a MSG_DATA_ERROR message carries its toast text in
	 * obj.
	 */
	private final int MSG_NOTIFY_DATA = 10041;
	private final int MSG_DATA_ERROR = 10042;
	/**
	 * Replaced by the "ORDER_ID" extra in onCreate; getStringExtra gives null when that extra is
	 * absent, so this can end up null rather than empty.
	 */
	private String mInvoiceId = "";// 订单编号
	/**
	 * Shared by the response callback, which appends to it, and ProductAdapter, which reads it;
	 * the list only redraws after notifyDataSetChanged in the handler.
	 */
	private List<Product> mProducts = new ArrayList<Product>();// 商品列表

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);

		// A queue created for this screen alone, which onDestroy stops.
		mQueue = Volley.newRequestQueue(this);
		// 获取上层页面传递的订单ID
		Intent i = getIntent();
		if (i != null) {
			mInvoiceId = i.getStringExtra("ORDER_ID");
		}
		// initView must run before initData, because the handler writes to the views that initView
		// looks up.
		initView();
		initData();
	}

	private void initView() {
		setHeadView(R.id.tv_head_name, getString(R.string.order_detail_title));
		setBack(R.id.iv_back);
		mLv = (NoScrollListView) this.findViewById(R.id.lv_order_detail_list);
		mProductAdapter = new ProductAdapter();
		mLv.setAdapter(mProductAdapter);
		mLv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent i = new Intent(OrderDetailActivity.this, GoodsDetailActivity.class);
				// The clicked position is used as an index into mProducts, the same list the
				// adapter draws its rows from.
				i.putExtra("product_id", mProducts.get(position).getProductId());
				startActivity(i);
			}
		});

		mExpressLayout = findViewById(R.id.layout_order_detail_express);
		mExpressLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(OrderDetailActivity.this,
						ExpressActivity.class);
				// Passes the order id under the key "mInvoiceId", the same key the operate branch
				// of onClick uses.
				i.putExtra("mInvoiceId", mInvoiceId);
				startActivity(i);
			}
		});
		mTvOpreate = (TextView) this
				.findViewById(R.id.tv_order_detail_operate);
		mTvOpreate.setOnClickListener(this);
		mTvNameAndTel = (TextView) this
				.findViewById(R.id.tv_order_detail_name_and_tel);
		mTvAddress = (TextView) this.findViewById(R.id.tv_order_detail_address);
		mTvExpress = (TextView) this.findViewById(R.id.tv_order_detail_express);
		mTvExpressTime = (TextView) this
				.findViewById(R.id.tv_order_detail_express_time);
		mTvInvoiceId = (TextView) this
				.findViewById(R.id.tv_order_detail_order_id);
		mTvFreight = (TextView) this.findViewById(R.id.tv_order_detail_freight);
		mTvBalance = (TextView) this.findViewById(R.id.tv_order_detail_balance);
		mTvOrderStatus = (TextView) this
				.findViewById(R.id.tv_order_detail_order_status);
		mTvStoreName = (TextView) this
				.findViewById(R.id.tv_order_detail_store_name);
		mTvPayment = (TextView) this.findViewById(R.id.tv_order_detail_payment);
		mTvFullCut = (TextView) this.findViewById(R.id.tv_order_detail_fullcut);
		mIvMore = (ImageView) this
				.findViewById(R.id.ic_order_detail_arrow_right);
	}

	private void initData() {
		// Volley delivers both callbacks on the main thread; each callback only stores data and
		// posts a message, and the UI work happens in mHandler.
		StringRequest sq = new StringRequest(Request.Method.POST,
				"https://shop.example/api/v1/order/orderDesc", new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						DebugLog.e("DebugLog", "订单详情 ===> "+response);
						OrderDetailResp orderDetailResp = JSON.parseObject(response,
								OrderDetailResp.class);
						int error=orderDetailResp.getError();
						// An error code of 0 means success; any other code shows the server's
						// message as a toast.
						if(error==0){
							OrderDetailResp.OrderDetailData orderDetailData=orderDetailResp.getData();
							mAddressInfo=orderDetailData.getAddressInfo();
							mExpressInfo=orderDetailData.getExpressInfo();
							mOrderInfo=orderDetailData.getOrderInfo();
							// addAll appends rather than replaces; the list starts empty and
							// onCreate sends the request once, so it ends up holding just this
							// order's products.
							mProducts.addAll(mOrderInfo.getProducts());
							Message.obtain(mHandler,MSG_NOTIFY_DATA).sendToTarget();
						}else {
							Message.obtain(mHandler,MSG_DATA_ERROR, orderDetailResp.getMessage()).sendToTarget();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Any network or HTTP failure shows the same fixed text instead of a
						// server message.
						Message.obtain(mHandler, MSG_DATA_ERROR, "网络异常!").sendToTarget();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> paramData = new HashMap<String, String>();
				paramData.put("invoiceid", mInvoiceId);
				paramData.put("token", LoginStatus.getToken());
				// The sign is computed over a map that holds only invoiceid and token, so the sign
				// never covers itself.
				paramData.put("sign", DataSign.makeSign(paramData));
				return paramData;
			}
		};
		mQueue.add(sq);
	}

	@Override
	protected void onDestroy() {
		// this screen's own queue and its threads end with it
		mQueue.stop();
		super.onDestroy();
	}

	/**
	 * Created while the activity is being built, so it runs on the main thread's looper and may
	 * touch views.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg != null) {
				switch (msg.what) {
				case MSG_NOTIFY_DATA:
					// Name and phone share one line, joined by a single space.
					mTvNameAndTel.setText(mAddressInfo.getName()+" "+mAddressInfo.getTel());
					mTvAddress.setText(mAddressInfo.getAddress());
					mTvExpress.setText(mExpressInfo.getInfo());
					mTvExpressTime.setText(mExpressInfo.getDate());
					mTvInvoiceId.setText("订单编号："+mOrderInfo.getInvoiceId());
					mTvStoreName.setText(mOrderInfo.getShopName());
					mTvOrderStatus.setText(mOrderInfo.getChineseStatus());
					// Freight, full-cut discount and balance all go through Utils.formatDouble2
					// and get a ￥ prefix.
					mTvFreight.setText("￥"+Utils.formatDouble2(mOrderInfo.getFreight()));
					mTvFullCut.setText("￥"+Utils.formatDouble2(mOrderInfo.getFull_cut()));
					// The label depends on the status: "noPayment" means the amount is still due,
					// and any other status means it has been paid.
					if(mOrderInfo.getStatus().equals("noPayment")){
						mTvPayment.setText("应付款(含运费)");
					}else {
						mTvPayment.setText("实付款(含运费)");
					}
					mTvBalance.setText("￥"+Utils.formatDouble2(mOrderInfo.getBalance()));
					//当为待付款的时候，不需要显示快递和操作
					if("noPayment".equals(mOrderInfo.getStatus())){
						mExpressLayout.setVisibility(View.GONE);
						mTvOpreate.setVisibility(View.GONE);
					}else {
						//有快递，但不需要查更多的时候，隐藏更多信息
						mExpressLayout.setVisibility(View.VISIBLE);
						// isMore decides whether the express section links to the express screen;
						// without it the arrow turns INVISIBLE, which keeps its space, and the
						// layout stops being clickable, so its click listener never fires.
						if(mExpressInfo.isMore()){
							mTvOpreate.setVisibility(View.VISIBLE);
							mIvMore.setVisibility(View.VISIBLE);
							mExpressLayout.setClickable(true);
						}else{
							mTvOpreate.setVisibility(View.GONE);
							mIvMore.setVisibility(View.INVISIBLE);
							mExpressLayout.setClickable(false);
						}
					}

					mProductAdapter.notifyDataSetChanged();
					break;
				case MSG_DATA_ERROR:
					// obj is always a String here, because every MSG_DATA_ERROR sender in initData
					// passes text.
					showToast(msg.obj.toString());
					break;
				default:
					break;
				}
			}
		}
	};

	@Override
	public void onClick(View v) {
		// The operate text opens the same express screen, with the same extra, as a tap on the
		// express section.
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_order_detail_operate:
			Intent i = new Intent(this, ExpressActivity.class);
			i.putExtra("mInvoiceId", mInvoiceId);
			startActivity(i);
			break;
		default:
			break;
		}
	}

	/**
	 * Reads mProducts directly, so the count is 0 until the response has filled the list.
	 */
	class ProductAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mProducts.size();
		}

		@Override
		public Product getItem(int position) {
			return mProducts.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is just the position, matching how the click listener indexes mProducts.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A holder is built once for each newly inflated row and kept in its tag; recycled
			// rows reuse it instead of calling findViewById again.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(OrderDetailActivity.this)
						.inflate(R.layout.order_detail_good_item, null);
				viewHolder.logo = (ImageView) convertView
						.findViewById(R.id.iv_order_detail_item_pic);
				viewHolder.name = (TextView) convertView
						.findViewById(R.id.tv_order_detail_item_name);
				viewHolder.hot = (TextView) convertView
						.findViewById(R.id.tv_order_detail_item_hot);
				viewHolder.num = (TextView) convertView
						.findViewById(R.id.tv_order_detail_item_num);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			Product product = getItem(position);
			// Both branches set visibility, so a recycled row does not keep the hot label from an
			// earlier product.
			if(product.getIsHot()){
				viewHolder.hot.setVisibility(View.VISIBLE);
			} else {
				viewHolder.hot.setVisibility(View.GONE);
			}
			viewHolder.name.setText(product.getTitle());
			// The quantity is shown as "x" plus the number, for example 3 gives "x3".
			viewHolder.num.setText("x"+product.getNum());
			// The image is loaded into this row's logo view on every bind, including for recycled
			// rows.
			ImageLoader.getInstance().displayImage(product.getImg(), viewHolder.logo);
			return convertView;
		}

		class ViewHolder {
			ImageView logo;
			TextView name, hot, num;
		}
	}
}
