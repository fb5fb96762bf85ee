/*
 * Shows a paged list of orders that match a search text and an optional status, fetched from the
 * order list endpoint with Volley. initData posts the current page; on success it appends the
 * returned orders to mOrders and sends message 10002 to mHandler, which redraws the list and
 * switches between it and the empty-state text, while failures roll the page back and send 10001
 * to show a toast. Pull-to-refresh starts again from page 1 with an empty list, and reaching the
 * last row while idle asks for the next page while pages remain and none is in flight. Each order
 * row nests a ProductAdapter for its goods and opens order or goods details on tap.
 */
package com.b2b.activity.home.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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
import com.b2b.activity.home.goodsmanager.GoodsDetailActivity;
import com.b2b.activity.home.order.OrderDetailActivity;
import com.b2b.bean.LoginStatus;
import com.b2b.bean.Order;
import com.b2b.bean.Product;
import com.b2b.net.base.DataSign;
import com.b2b.net.home.order.OrderListResp;
import com.b2b.util.DebugLog;
import com.b2b.util.TokenUtil;
import com.b2b.util.Utils;
import com.b2b.view.common.NoScrollListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import cz.msebera.android.httpclient.util.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通用搜索结果页面（订单）
 */
public class SearchResultActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener {
    /**
     * Milliseconds after a refresh starts at which the spinner is stopped if it is still showing,
     * whether or not the request has answered.
     */
    private final int CANCEL_DELAY = 3000;
    /**
     * Number of orders asked for per request, sent as pageSize.
     */
    private final int PAGE_SIZE = 10;
    /**
     * Extra key under which an order's invoice id is passed to OrderDetailActivity.
     */
    public static final String ORDER_ID = "ORDER_ID";
    /**
     * One-based page to request next; scrolling raises it, a failed load lowers it again, and a
     * refresh resets it to 1.
     */
    private int mCurrPage = 1;
    /**
     * Page count from the last successful response; paging stops once mCurrPage reaches it.
     */
    private int mTotalPage = 1;
    /** True while a page of orders is being loaded. */
    private boolean isLoading;

    /**
     * Status filter from the extras; when empty or null it is left out of the request.
     */
    protected String mStatus = "";

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ListView mLvOrder;
    private TextView mTvSearch;
    private List<Order> mOrders = new ArrayList<Order>();

    private Context mContext;
    private LinearLayout layout_list;
    private TextView tv_no_data;
    private OrderAdapter mOrderAdapter;

    protected String mSearchContent = "";//搜索内容

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list);
        mContext = this;
        initView();
        initData();
    }

    protected void initView() {
        // Extras are read here, before initData, so the search text and status are set before the
        // first request is built.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mStatus = bundle.getString("status");
            mSearchContent = bundle.getString("SEARCH_CONTENT");
        }
        setHeadView(R.id.tv_head_name, "搜索结果");
        setBack(R.id.iv_back);

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout_order_list);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);

        mLvOrder = (ListView) findViewById(R.id.lv_order_list);
        mOrders = new ArrayList<Order>();
        mOrderAdapter = new OrderAdapter();
        mLvOrder.setAdapter(mOrderAdapter);
        mLvOrder.setOnScrollListener(this);
        mTvSearch = (TextView) findViewById(R.id.tv_order_list_search);
        // The search bar is hidden on this screen; the search text comes only from the extras.
        findViewById(R.id.layout_order_list_search).setVisibility(View.GONE);

        layout_list = (LinearLayout) findViewById(R.id.layout_order_list_order);
        tv_no_data = (TextView) findViewById(R.id.tv_order_list_no_data);
    }

    private void initData() {
        // Set before queueing so that a scroll end during the request does not start a second page
        // load.
        isLoading = true;
        StringRequest request = new StringRequest(Request.Method.POST, "https://portal.shop.example/api/v1/order/list", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                DebugLog.e("DebugLog", "订单列表 " + mStatus + " ====> " + s);
                isLoading = false;
                OrderListResp resp = JSON.parseObject(s, OrderListResp.class);

                int error = resp.getError();
                if (error == 0) {
                    // Only this branch updates mTotalPage and adds orders; they are appended, so
                    // page 2 follows page 1 in the list.
                    mTotalPage = resp.getData().getTotalPage();
                    mOrders.addAll(resp.getData().getOrder());
                    // Keeps the token returned with the response for later requests.
                    TokenUtil.changeToken(resp.getToken());
                    mHandler.sendEmptyMessage(10002);
                } else {
                    if (mCurrPage > 1) mCurrPage--; // the page was not loaded: the next scroll asks for it again
                    Message.obtain(mHandler, 10001, resp.getMessage()).sendToTarget();
                    LoginStatus.getInstance().isNeedReLogin(resp.getCode(), SearchResultActivity.this);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                isLoading = false;
                // Network failure gets the same rollback as an error reply: a failed page 3 leaves
                // mCurrPage at 2, and the next scroll end asks for page 3 again.
                if (mCurrPage > 1) mCurrPage--;
                Message.obtain(mHandler, 10001, "网络异常!").sendToTarget();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("page",mCurrPage+"");
                params.put("searchContent",mSearchContent);
                params.put("pageSize",PAGE_SIZE + "");
                if(!TextUtils.isEmpty(mStatus)){
                    params.put("status", mStatus);
                }

                params.put("token", LoginStatus.getToken());
                // The sign is computed from the map once every other field, token included, is in
                // it, and it is added last.
                params.put("sign", DataSign.makeSign(params));
                return params;
            }
        };
        mQueue.add(request);
    }

    @Override
    public void onRefresh() {
        // Paging is reset and the list emptied before the reload, so page 1 replaces the old
        // results instead of being appended to them.
        mCurrPage = 1;
        mOrders.clear();
        mOrderAdapter.notifyDataSetChanged();
        initData();
        // The spinner is stopped on a timer, not by the response.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        }, CANCEL_DELAY);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 如果滚动结束
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            //当所有的数据都加载完成的时候，不必在执行下面的下拉更新; a page on its way is awaited first
            if (!isLoading && view.getLastVisiblePosition() == view.getCount() - 1 && mCurrPage < mTotalPage) {
                // Example: 10 orders shown, mTotalPage 3, mCurrPage 1; the last visible position 9
                // equals count minus 1, so page 2 is requested.
                mCurrPage++;
                initData();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }


    /**
     * Binds one order per row; getCount and getItem read mOrders directly, so the adapter must be
     * notified after every change to that list.
     */
    class OrderAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mOrders.size();
        }

        @Override
        public Object getItem(int position) {
            return mOrders.get(position);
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
                convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_order_list, null);
                holder.lv = (NoScrollListView) convertView.findViewById(R.id.lv_order_item_goods);
                holder.logo = (ImageView) convertView.findViewById(R.id.iv_order_item_logo);
                holder.name = (TextView) convertView.findViewById(R.id.tv_order_item_name);
                holder.status = (TextView) convertView.findViewById(R.id.tv_order_item_status);
                holder.total = (TextView) convertView.findViewById(R.id.tv_order_item_item_price);
                holder.commission = (TextView) convertView.findViewById(R.id.tv_order_item_commission);
                holder.num = (TextView) convertView.findViewById(R.id.tv_order_item_good_num);
                holder.layout = convertView.findViewById(R.id.layout_order_list_item);
                // The holder is kept in the row's tag and reused when the row is recycled.
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final Order order = (Order) getItem(position);
            final List<Product> products = order.getProducts();
            // A new ProductAdapter is made on every bind, so a recycled row shows the goods of the
            // order it now holds.
            ProductAdapter adapter = new ProductAdapter(mContext, products);
            holder.lv.setAdapter(adapter);
            // Listeners are set again on each bind so they capture this row's order and not the
            // one the recycled view showed before.
            holder.lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    //to detail
                    Intent intent = new Intent(mContext, OrderDetailActivity.class);
                    intent.putExtra(ORDER_ID, order.getInvoiceid());
                    startActivity(intent);
                }
            });
            // A tap on the order area and a tap on any of its goods rows open the same order
            // detail.
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, OrderDetailActivity.class);
                    intent.putExtra(ORDER_ID, order.getInvoiceid());
                    startActivity(intent);
                }
            });
            // Totals are summed over the goods: 2 items at brokerage 1.5 and 1 item at 3.0 give
            // num 3 and commission 6.0.
            int num = 0;
            double goodCommission = 0;
            for (Product p : products) {
                num += p.getNum();
                goodCommission += p.getBrokerage() * p.getNum();
            }
            holder.name.setText(order.getName());
            holder.status.setText(order.getChineseStatus());
            holder.num.setText("共" + num + "件商品");

            holder.total.setText("合计￥" + Utils.formatDouble2(order.getBalance()) + "\b\b\b佣金合计");
            holder.commission.setText("￥" + Utils.formatDouble2(goodCommission));

            return convertView;
        }

        class ViewHolder {
            ImageView logo;
            TextView name;
            TextView status;
            NoScrollListView lv;
            TextView num;
            TextView total;
            TextView commission;
            View layout;
        }

        //商品列表adapter
        class ProductAdapter extends BaseAdapter {
            /**
             * Keeps a reference to the order's own product list; nothing is copied here.
             */
            private Context mContext;
            private List<Product> mProduct;

            public ProductAdapter(Context context, List<Product> products) {
                mContext = context;
                mProduct = products;
            }

            @Override
            public int getCount() {
                return mProduct.size();
            }

            @Override
            public Product getItem(int position) {
                return mProduct.get(position);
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
                    // Inflated against the parent but not attached to it, so the row takes its
                    // layout params from the list.
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_order_item_good, parent, false);
                    holder.pic = (ImageView) convertView.findViewById(R.id.iv_order_item_good_item_pic);
                    holder.name = (TextView) convertView.findViewById(R.id.tv_order_item_good_item_name);
                    holder.price = (TextView) convertView.findViewById(R.id.tv_order_item_good_item_price);
                    holder.num = (TextView) convertView.findViewById(R.id.tv_order_item_good_item_num);
                    holder.commission = (TextView) convertView.findViewById(R.id.tv_order_item_good_item_commission);
                    // The holder is stored under the R.id.holder_tag key and read back with the
                    // same key.
                    convertView.setTag(R.id.holder_tag, holder);
                } else {
                    holder = (ViewHolder) convertView.getTag(R.id.holder_tag);
                }
                final Product product = getItem(position);
                int num = product.getNum();
                double price = product.getPrice();
                double commission = product.getBrokerage();

                holder.name.setText(product.getTitle());
                holder.num.setText("x" + num);
                holder.price.setText("￥" + Utils.formatDouble2(price));
                holder.commission.setText("佣金￥" + Utils.formatDouble2(commission));
                // Only the picture opens the goods detail; taps elsewhere on the row reach the
                // item listener the order row set on this list.
                holder.pic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(SearchResultActivity.this, GoodsDetailActivity.class);
                        intent.putExtra("product_id", product.getProductId());
                        startActivity(intent);
                    }
                });
                // The image is requested on every bind so a recycled view gets this product's
                // picture.
                ImageLoader.getInstance().displayImage(product.getImg(), holder.pic);
                return convertView;
            }

            class ViewHolder {
                ImageView pic;
                TextView name;
                TextView price;
                TextView num;
                TextView commission;
            }
        }
    }

    /**
     * Created in a field initializer of the activity, so it handles messages on the main thread;
     * 10001 carries the toast text in obj, and 10002 has no payload.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
                switch (msg.what) {
                    case 10001://error msg
                        showToast(msg.obj.toString());
                        break;
                    case 10002:
                        // Empties the text of the hidden search field.
                        mTvSearch.setText("");
                        mOrderAdapter.notifyDataSetChanged();
                        // Empty-state check after each successful load: with no orders the list is
                        // hidden and the no-data text is shown.
                        if (mOrders.size() > 0) {
                            tv_no_data.setVisibility(View.GONE);
                            layout_list.setVisibility(View.VISIBLE);
                        } else {
                            tv_no_data.setVisibility(View.VISIBLE);
                            layout_list.setVisibility(View.GONE);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    };
}
