/*
 * Shows a store's home dashboard. Once the host activity exists, it binds views from the
 * activity's layout and builds a Volley queue. On every resume and every swipe-to-refresh, it
 * posts a signed token request for the store summary. A successful response is cached in data,
 * pushes the domain, preview path and new token into shared login state, and goes through mHandler
 * to fill the views. A failure shows a toast instead, and both outcomes stop the spinner. Clicks
 * open other screens; the preview, share and shop-manager entries need the cached data, so they do
 * nothing before the first successful load.
 */
package com.b2b.activity.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.b2b.R;
import com.b2b.activity.MainActivity;
import com.b2b.activity.base.BaseFragment;
import com.b2b.activity.home.analysis.AnalysisActivity;
import com.b2b.activity.home.bankcard.BankCardActivity;
import com.b2b.activity.home.commission.CommissionActivity;
import com.b2b.activity.home.common.WebActivity;
import com.b2b.activity.home.goodsmanager.AddGoodsActivity;
import com.b2b.activity.home.goodsmanager.GoodsManagerActivity;
import com.b2b.activity.home.order.OrderListActivity;
import com.b2b.activity.home.setting.SettingMainActivity;
import com.b2b.activity.home.share.ShopShareActivity;
import com.b2b.activity.home.share.SoftwareShareActivity;
import com.b2b.activity.home.shopmanager.ShopManagerActivity;
import com.b2b.bean.LoginStatus;
import com.b2b.net.base.DataSign;
import com.b2b.net.home.HomeResp;
import com.b2b.util.DebugLog;
import com.b2b.util.TokenUtil;
import com.b2b.util.Utils;
import com.b2b.view.home.CircleImgView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.HashMap;
import java.util.Map;

/**
 * 首页
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Message codes read in mHandler; an error message carries its toast text in obj, while a
     * success message carries nothing and reads the data field instead.
     */
    private final int MSG_ERROR = 10001;
    private static final int MSG_SUCCESS = 10002;
    /**
     * Request code for both the avatar and the shop-manager button, so onActivityResult handles a
     * returned head image from either entry.
     */
    public static final int SHOP_HEAD = 101;

    /**
     * Captured in onCreateView. Every view lookup below goes through the activity, not the
     * fragment's own view, so the lookups only succeed once the inflated layout is attached.
     */
    private Activity mActivity;
    private SwipeRefreshLayout mSwipeLayout;

    private TextView tv_shop_name;
    private TextView tv_today_income;
    private TextView tv_today_visitor;
    private TextView tv_today_order;
    private TextView tv_today_turnover;
    private TextView tv_pay_num;
    private TextView tv_receive_num;
    private TextView tv_confirm_num;
    private TextView tv_refund_num;
    private CircleImgView circleImgView;

    /**
     * Set only by a successful response (data) and by setViewData (storeInfo). Both stay null
     * until the first successful load, and the click handlers check them.
     */
    private HomeResp.DataCls data;
    private HomeResp.DataCls.StoreInfo storeInfo;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = getActivity();
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View homeView = inflater.inflate(R.layout.fragment_home, container, false);
        return homeView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs here rather than in onCreateView because the activity-level findViewById calls need
        // the fragment layout already in the activity's hierarchy.
        initView();
        initData();
    }

    private void initView() {
        // The shared ImageLoader is initialised with a default configuration on every view setup.
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(mActivity));

        mSwipeLayout = (SwipeRefreshLayout) mActivity.findViewById(R.id.swipe_layout_home_fragment);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        mActivity.findViewById(R.id.tv_home_commission).setOnClickListener(this);
        mActivity.findViewById(R.id.tv_home_priview).setOnClickListener(this);
        mActivity.findViewById(R.id.tv_home_share).setOnClickListener(this);
        mActivity.findViewById(R.id.tv_home_search).setOnClickListener(this);
        mActivity.findViewById(R.id.tv_home_plus).setOnClickListener(this);
        mActivity.findViewById(R.id.tv_home_check_order).setOnClickListener(this);
        mActivity.findViewById(R.id.layout_home_to_pay).setOnClickListener(this);
        mActivity.findViewById(R.id.layout_home_to_receive).setOnClickListener(this);
        mActivity.findViewById(R.id.layout_home_to_confirm).setOnClickListener(this);
        mActivity.findViewById(R.id.layout_home_to_refund).setOnClickListener(this);
        mActivity.findViewById(R.id.tv_home_shop_manager).setOnClickListener(this);
        mActivity.findViewById(R.id.tv_home_goods_manager).setOnClickListener(this);
        mActivity.findViewById(R.id.tv_home_statistics_manager).setOnClickListener(this);
        mActivity.findViewById(R.id.tv_home_card).setOnClickListener(this);
        mActivity.findViewById(R.id.layout_home_setting).setOnClickListener(this);

        tv_today_income = (TextView) mActivity.findViewById(R.id.tv_home_today_income);
        tv_today_visitor = (TextView) mActivity.findViewById(R.id.tv_home_today_visitor);
        tv_today_order = (TextView) mActivity.findViewById(R.id.tv_home_today_order);
        tv_today_turnover = (TextView) mActivity.findViewById(R.id.tv_home_today_turnover);

        tv_pay_num = (TextView) mActivity.findViewById(R.id.tv_home_to_pay_num);
        tv_receive_num = (TextView) mActivity.findViewById(R.id.tv_home_to_receive_num);
        tv_confirm_num = (TextView) mActivity.findViewById(R.id.tv_home_to_confirm_num);
        tv_refund_num = (TextView) mActivity.findViewById(R.id.tv_home_to_refund_num);

        circleImgView = (CircleImgView) mActivity.findViewById(R.id.civ_home_head);
        circleImgView.setOnClickListener(this);

        tv_shop_name = (TextView) mActivity.findViewById(R.id.tv_home_shop_name);
    }

    private void initData() {
        // The queue must exist before execStoreIndex. onActivityCreated comes before onResume in
        // the fragment lifecycle, so the first resume finds it ready.
        mQueue = Volley.newRequestQueue(mActivity);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the dashboard each time the fragment becomes visible again, including after
        // returning from any screen opened below.
        execStoreIndex();
    }

    private void execStoreIndex() {
        // POST to the store index endpoint; the listener and error listener run on the main
        // thread, where Volley delivers responses.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://portal.sample-mall.example/api/v1/store/index", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                DebugLog.e("DebugLog", "首页 ==> " + response);
                // fastjson maps the body onto HomeResp; an error field of 0 is the success case,
                // and any other value takes the else branch.
                HomeResp resp = JSON.parseObject(response, HomeResp.class);
                int error_code = resp.getError();
                if (error_code == 0) {
                    data = resp.getData();
					// Publishes the store domain and preview path to the LoginStatus singleton so
					// code outside this fragment can read them.
					LoginStatus.getInstance().setStoreDomain(data.getStoreInfo().getStoreDomain());
					LoginStatus.getInstance().setPreview(data.getPreview());
                    // Each successful response carries a token that replaces the stored one, so
                    // the next getParams sends the new value.
                    TokenUtil.changeToken(resp.getToken());
                    // Display work is deferred to mHandler; the payload travels through the data
                    // field, not the message.
                    Message.obtain(mHandler, MSG_SUCCESS).sendToTarget();
                } else {
                    Message.obtain(mHandler, MSG_ERROR, resp.getMessage()).sendToTarget();
                    // The server message becomes the toast, and the response code is passed to
                    // isNeedReLogin together with the activity.
                    LoginStatus.getInstance().isNeedReLogin(resp.getCode(), mActivity);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DebugLog.e("DebugLog", "失败 ===> " + error.getMessage());
                // Transport failures have no server message, so a fixed network-error text is
                // shown.
                Message.obtain(mHandler, MSG_ERROR, "网络异常!").sendToTarget();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("token", LoginStatus.getInstance().getToken());
                params.put("sign", DataSign.makeSign(params));

                return params;
            }
        };

        mQueue.add(stringRequest);
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment, and
     * handleMessage runs there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
                switch (msg.what) {
                    case MSG_ERROR:
                        // obj holds the error text from either failure path.
                        showToast(msg.obj.toString());
                        break;
                    case MSG_SUCCESS:
                        setViewData();
                        break;
                }
                // Stops the spinner after both outcomes, so a pull-to-refresh ends as soon as a
                // reply or error arrives.
                if (mSwipeLayout.isRefreshing()) {
                    mSwipeLayout.setRefreshing(false);
                }
            }
        }
    };

    /**
     * Copies the cached response into the views; storeInfo is cached here for the preview and
     * share clicks.
     */
    private void setViewData() {
        // Shop info
        storeInfo = data.getStoreInfo();
        tv_shop_name.setText(storeInfo.getStoreName());

        HomeResp.DataCls.Brokerage brokerage = data.getBrokerage();
        // Money values go through formatDouble2 while counts are shown as plain numbers.
        tv_today_income.setText(Utils.formatDouble2(brokerage.getTodayIncome()));
        // Concatenation turns the count into a String, so setText takes the text overload rather
        // than a numeric one.
        tv_today_visitor.setText(brokerage.getUV() + "");
        tv_today_order.setText(brokerage.getTodayOrder() + "");
        tv_today_turnover.setText(Utils.formatDouble2(brokerage.getTodayAmount()));

        HomeResp.DataCls.SalesOrder salesOrder = data.getSalesOrder();
        // Each badge appears only for a positive count. For example, noPayment 3 shows "3", and 0
        // hides it. The pay badge uses INVISIBLE and keeps its space, while the other three use
        // GONE and give the space up.
        if (salesOrder.getNoPayment() > 0) {
            tv_pay_num.setVisibility(View.VISIBLE);
            tv_pay_num.setText(salesOrder.getNoPayment() + "");
        } else {
            tv_pay_num.setVisibility(View.INVISIBLE);
        }
        if (salesOrder.getInbound() > 0) {
            tv_receive_num.setVisibility(View.VISIBLE);
            tv_receive_num.setText(salesOrder.getInbound() + "");
        } else {
            tv_receive_num.setVisibility(View.GONE);
        }
        if (salesOrder.getUnConfirmed() > 0) {
            tv_confirm_num.setVisibility(View.VISIBLE);
            tv_confirm_num.setText(salesOrder.getUnConfirmed() + "");
        } else {
            tv_confirm_num.setVisibility(View.GONE);
        }
        if (salesOrder.getRefund() > 0) {
            tv_refund_num.setVisibility(View.VISIBLE);
            tv_refund_num.setText(salesOrder.getRefund() + "");
        } else {
            tv_refund_num.setVisibility(View.GONE);
        }

        // When the image URL is empty, the avatar keeps whatever it currently shows.
        if (!Utils.isEmpty(data.getStoreInfo().getStoreImg())) {
            imageLoader.displayImage(data.getStoreInfo().getStoreImg(), circleImgView);
        }
    }

    @Override
    public void onRefresh() {
        // The cast requires the host to be MainActivity. A version check runs alongside the data
        // reload.
        MainActivity main = (MainActivity) mActivity;
        main.checkVersion();
        execStoreIndex();
        // A fallback that clears the spinner after 3000 ms if neither reply nor error has arrived.
        // The handler may already have cleared it.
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
        // Dispatch by clicked view id; each case only starts another screen.
        switch (v.getId()) {
            case R.id.tv_home_commission:
                startToActivity(CommissionActivity.class, null);
                break;
            case R.id.tv_home_priview:
                if (storeInfo != null && data != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("WEB_URL", "http://" + storeInfo.getStoreDomain() + data.getPreview());
                    bundle.putSerializable("SHOP_INFO", storeInfo);
                    bundle.putString("SHOP_PREVIEW", data.getPreview());
                    startToActivity(WebActivity.class, bundle);
                }
                break;
            case R.id.tv_home_plus:
                startToActivity(SoftwareShareActivity.class, null);
                break;
            // Opens the add-goods screen with is_from_home set, so it can tell it was launched
            // from here.
            case R.id.tv_home_search: {
                Bundle bundle = new Bundle();
                bundle.putBoolean("is_from_home", true);
                startToActivity(AddGoodsActivity.class, bundle);
            }
            break;
            case R.id.tv_home_share:
                if (storeInfo != null && data != null) {
                    Intent intent = new Intent(mActivity, ShopShareActivity.class);
                    Bundle bundle = new Bundle();
                    // Uses the same URL form as the preview, plus localised title and summary
                    // strings and the store image URL.
                    bundle.putString("SHARE_URL", "http://" + storeInfo.getStoreDomain() + data.getPreview());
                    bundle.putString("SHARE_TITLE", getString(R.string.shop_share_title));
                    bundle.putString("SHARE_SUMMARY", getString(R.string.shop_share_summary));
                    bundle.putString("SHARE_IAMGE_URL", storeInfo.getStoreImg());
                    intent.putExtras(bundle);
                    // REORDER_TO_FRONT brings an existing ShopShareActivity instance forward
                    // instead of stacking a new one. The bottom slide animations replace the
                    // default transition.
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                    mActivity.overridePendingTransition(R.anim.bottom_in, R.anim.bottom_out);
                }
                break;
            case R.id.civ_home_head:
                // Opens the shop manager for a result with the preview path and image URL. The
                // shop-manager button below builds the identical intent.
                if (data != null) {
                    Intent intent = new Intent(mActivity, ShopManagerActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("preview", data.getPreview());
                    bundle.putString("storeImg", data.getStoreInfo().getStoreImg());
                    intent.putExtras(bundle);
                    startActivityForResult(intent, SHOP_HEAD);
                }
                break;
            case R.id.tv_home_check_order:
                startToActivity(OrderListActivity.class, null);
                break;
            // The four order badges open the same list, each with a status key that selects which
            // orders it shows.
            case R.id.layout_home_to_pay: {
                Bundle bundle = new Bundle();
                bundle.putString("status", "noPayment");
                startToActivity(OrderListActivity.class, bundle);
            }
            break;
            case R.id.layout_home_to_receive: {
                Bundle bundle = new Bundle();
                bundle.putString("status", "inbound");
                startToActivity(OrderListActivity.class, bundle);
            }
            break;
            case R.id.layout_home_to_confirm: {
                Bundle bundle = new Bundle();
                bundle.putString("status", "unConfirmed");
                startToActivity(OrderListActivity.class, bundle);
            }
            break;
            case R.id.layout_home_to_refund: {
                Bundle bundle = new Bundle();
                bundle.putString("status", "refund");
                startToActivity(OrderListActivity.class, bundle);
            }
            break;
            case R.id.tv_home_shop_manager:
                if (data != null) {
                    Intent intent = new Intent(mActivity, ShopManagerActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("preview", data.getPreview());
                    bundle.putString("storeImg", data.getStoreInfo().getStoreImg());
                    intent.putExtras(bundle);
                    startActivityForResult(intent, SHOP_HEAD);
                }
                break;
            case R.id.tv_home_goods_manager:
                startToActivity(GoodsManagerActivity.class, null);
                break;
            case R.id.tv_home_statistics_manager:
                startToActivity(AnalysisActivity.class, null);
                break;
            case R.id.tv_home_card:
                startToActivity(BankCardActivity.class, null);
                break;
            case R.id.layout_home_setting:
                startToActivity(SettingMainActivity.class, null);
                break;
        }
    }

    /**
     * Shared launcher for screens that need no result; a null bundle means the intent carries no
     * extras.
     */
    private void startToActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(mActivity, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Accepts only an OK result for SHOP_HEAD and shows the "head_bmp" bitmap at once. If no
        // bitmap comes back, the current avatar stays, and the request on the next resume may load
        // the stored image again.
        if (resultCode == Activity.RESULT_OK && requestCode == SHOP_HEAD) {
            Bitmap bitmap = data.getParcelableExtra("head_bmp");
            if (bitmap != null) {
                circleImgView.setImageBitmap(bitmap);
            }
        }
        // The superclass call comes after the local handling.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
