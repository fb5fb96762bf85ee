/*
 * Shows one product's details, fetched by id from the shop server, and lets the seller either put
 * it on sale or add it to a store category, depending on how the screen was opened. onCreate binds
 * the views and then reads the intent, which fires a signed POST for the details. The Volley
 * callbacks post Message codes to mHandler, which either fills the screen through setView or shows
 * an error. The image pager, the three WebView tabs and the share screen all read the shared
 * goodsDetails and product_id fields, so actions that need data return early until the details
 * arrive. On finish the activity reports whether a sale was added.
 */
package com.b2b.activity.home.goodsmanager;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.b2b.R;
import com.b2b.activity.base.BaseActivity;
import com.b2b.activity.home.share.ShopShareActivity;
import com.b2b.bean.LoginStatus;
import com.b2b.net.base.DataSign;
import com.b2b.net.home.goodsmanager.AddGoodResp;
import com.b2b.net.home.goodsmanager.GoodDetailsResp;
import com.b2b.net.home.shopmanager.AddGoodsToCategoryResp;
import com.b2b.util.DebugLog;
import com.b2b.util.TokenUtil;
import com.b2b.util.Utils;
import com.b2b.view.common.LoadingDialog;
import com.b2b.view.common.slideDetailsLayout.SlideDetailsLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoodsDetailActivity extends BaseActivity implements
        View.OnClickListener {
    private SlideDetailsLayout mSlideDetailsLayout;
    private ViewPager vp_images;
    /**
     * Detail text fields. tv_indicator and tv_images_total together show the pager position, e.g.
     * "2" and "/5", and tv_buy is the action button whose label tracks the loaded flags.
     */
    private TextView tv_indicator, tv_images_total, tv_goods_name,
            tv_goods_price_now, tv_goods_price_pre, tv_goods_hot,
            tv_goods_express, tv_goods_sales, tv_goods_address,
            tv_goods_commission, tv_img_detail, tv_goods_params,
            tv_after_sales, tv_buy;

    private WebView webView;

    /**
     * Message code for a successful add, shared by both add requests; the handler picks which flag
     * to set from is_from_category. The other codes are literals: 10001 carries any error text and
     * 10002 means the details were stored.
     */
    private static final int MSG_ADD_GOODS_SUCCESS = 10003;

    /**
     * Image views for the pager, filled by initDisplayViews. The adapter reads this list directly,
     * so its count is 0 until the details arrive.
     */
    private List<View> mViews;
    private ViewPagerAdapter mViewPagerAdapter;
    /**
     * Parsed detail data, null until the detail request succeeds, which is why the buy and share
     * actions check it first.
     */
    private GoodDetailsResp.DataCls goodsDetails;
    private LoadingDialog loadingDialog;
    /**
     * Product id from the intent; it is sent with every request and appended to each WebView page
     * URL and to the share link. It stays empty when the intent has no extras.
     */
    private String product_id = "";
    /**
     * Read from the intent only when opened from a category, otherwise set empty, yet it is still
     * sent with the detail request.
     */
    private String category_id;
    /**
     * Set true only after a successful add to sale, not to a category, and handed back to the
     * caller in finish().
     */
    private boolean is_edit;
    private boolean is_from_category = false;
    /**
     * Intent extra key; when true, the button adds the product to category_id instead of putting
     * it on sale.
     */
    public static final String IS_FROM_CATEGORY = "is_from_category";

    /**
     * Created on the activity's thread while the activity is constructed, so every request
     * callback updates the views here rather than inside the Volley listeners.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg != null) {
                switch (msg.what) {
                    // error message
                    case 10001:
                        // Error path for both loading and adding; the dialog is only up during the
                        // initial load, hence the isShowing check before dismissing.
                        showToast(msg.obj.toString());
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        break;
                    case MSG_ADD_GOODS_SUCCESS:
                        showToast(msg.obj.toString());
                        // the loaded flags follow, so a second tap sends nothing
                        if (is_from_category) {
                            goodsDetails.setIn_category(true);
                            tv_buy.setText("已分类");
                        } else {
                            // Only the sale path marks is_edit, which finish() later returns to
                            // the caller.
                            is_edit = true;
                            goodsDetails.setIs_up(true);
                            tv_buy.setText("已售卖");
                        }
                        break;
                    // goods details loaded
                    case 10002:
                        // goodsDetails is assigned before this message is sent, so setView sees
                        // the new data.
                        setView();
                        break;
                }
            }
        }

        ;
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView looks up views, and initView must run before
        // initData, since initData writes to tv_buy and the pager.
        setContentView(R.layout.activity_goods_detail);
        initView();
        initData();
    }

    /**
     * Looks up every view and routes the clicks of the tabs, share buttons and buy button to this
     * activity's onClick. The WebView is configured here before any page loads.
     */
    private void initView() {
        setBack(R.id.tv_goods_details_back);
        loadingDialog = new LoadingDialog(this);
        mSlideDetailsLayout = (SlideDetailsLayout) findViewById(R.id.sdl_goods_details_content);
        vp_images = (ViewPager) findViewById(R.id.viewPager_goods_detail_images);
        tv_indicator = (TextView) findViewById(R.id.tv_goods_detail_images_indicator);
        tv_images_total = (TextView) findViewById(R.id.tv_goods_detail_images_indicator_total);
        tv_goods_name = (TextView) findViewById(R.id.tv_goods_detail_name);
        tv_goods_price_now = (TextView) findViewById(R.id.tv_goods_detail_price_now);
        tv_goods_price_pre = (TextView) findViewById(R.id.tv_goods_detail_price_pre);
        tv_goods_hot = (TextView) findViewById(R.id.tv_goods_detail_hot);
        tv_goods_express = (TextView) findViewById(R.id.tv_goods_detail_express);
        tv_goods_sales = (TextView) findViewById(R.id.tv_goods_detail_sales);
        tv_goods_address = (TextView) findViewById(R.id.tv_goods_detail_address);
        tv_goods_commission = (TextView) findViewById(R.id.tv_goods_detail_commission);
        tv_img_detail = (TextView) findViewById(R.id.tv_goods_detail_img_detail);
        tv_img_detail.setOnClickListener(this);
        tv_goods_params = (TextView) findViewById(R.id.tv_goods_detail_params);
        tv_goods_params.setOnClickListener(this);
        tv_after_sales = (TextView) findViewById(R.id.tv_goods_detail_after_sale);
        tv_after_sales.setOnClickListener(this);
        findViewById(R.id.tv_goods_details_share).setOnClickListener(this);
        findViewById(R.id.tv_goods_detail_share_make_money).setOnClickListener(this);
        tv_buy = (TextView) findViewById(R.id.tv_goods_detail_buy);
        tv_buy.setOnClickListener(this);
        webView = (WebView) findViewById(R.id.wv_goods_details_content);
        setWebView();
    }

    private void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            product_id = bundle.getString("product_id");
            is_from_category = bundle.getBoolean(IS_FROM_CATEGORY);
        }
        if(is_from_category) {
            category_id = bundle.getString("category_id");
            // This label is provisional; setView replaces it with one based on the flag returned
            // by the server.
            tv_buy.setText("添加分类");
        } else {
            category_id = "";
            tv_buy.setText("售卖");
        }
        mViewPagerAdapter = new ViewPagerAdapter();
        mViews = new ArrayList<View>();
        // The adapter is attached while empty and refreshed by notifyDataSetChanged once the image
        // views exist.
        vp_images.setAdapter(mViewPagerAdapter);
        vp_images.addOnPageChangeListener(mOnPageChangeListener);
        // The dialog stays up until setView or an error message dismisses it.
        loadingDialog.show();
        execGoodsDetails();
    }

    private void setView() {
        if (goodsDetails != null) {
            tv_goods_name.setText(goodsDetails.getTitle());
            double price = goodsDetails.getPrice();
            double purchase_price = goodsDetails.getPurchase_price();
            // The old price is hidden only when both values match: a price of 59.9 with a purchase
            // price of 59.9 hides it, while 49.9 against 59.9 shows both.
            if (price == purchase_price) {
                tv_goods_price_pre.setVisibility(View.GONE);
            }
            tv_goods_price_now.setText("¥" + Utils.formatDouble2(price));
            tv_goods_price_pre.setText("原价¥"
                    + Utils.formatDouble2(purchase_price));
            tv_goods_sales.setText("销量" + goodsDetails.getSale() + "件");
            tv_goods_address.setText(goodsDetails.getArea());
            tv_goods_commission.setText("¥"
                    + Utils.formatDouble2(goodsDetails.getBrokerage()));
            // The hot tag is shown or hidden explicitly in both cases, so the layout's default
            // visibility doesn't matter.
            if (goodsDetails.is_hot()) {
                tv_goods_hot.setVisibility(View.VISIBLE);
            } else {
                tv_goods_hot.setVisibility(View.GONE);
            }
            // The label reflects the server flag for the current mode, matching the labels the
            // handler sets after a successful add.
            if(is_from_category) {
                if(goodsDetails.isIn_category()) {
                    tv_buy.setText("已分类");
                } else {
                    tv_buy.setText("加入分类");
                }
            } else {
                if (goodsDetails.is_up()) {
                    tv_buy.setText("已售卖");
                } else {
                    tv_buy.setText("售卖");
                }
            }
            // Loads the image-detail page, the same one the first tab loads, into the lower
            // WebView.
            webView.loadUrl("http://portal.shop.example/api/v1/product/imgDetail?product_id="
                    + product_id);
            initDisplayViews(goodsDetails.getImgs());
            // The dialog closes only after the text, the WebView and the pager images are all set.
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

    /**
     * Builds one ImageView per URL, tags each with its index and refreshes the pager. With 4 URLs
     * the indicator reads "1" and the total "/4".
     */
    private void initDisplayViews(ArrayList<String> mImageUrls) {
        for (int i = 0; i < mImageUrls.size(); i++) {
            ImageView iv = new ImageView(GoodsDetailActivity.this);
            // The tag holds the position, so the click listener can open the full-screen viewer at
            // the same image.
            iv.setTag(i);
            imageLoader.displayImage(mImageUrls.get(i), iv);
            iv.setOnClickListener(mOnClickListener);
            mViews.add(iv);
        }
        tv_indicator.setText("1");
        tv_images_total.setText("/" + mImageUrls.size());
        mViewPagerAdapter.notifyDataSetChanged();
    }

    /**
     * Opens GoodsDetailImagesActivity with the tapped index and the full URL list, so that screen
     * can start on the tapped image.
     */
    private OnClickListener mOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // The cast relies on initDisplayViews having set an Integer tag on every image.
            int tag = (int) v.getTag();
            Intent i = new Intent(GoodsDetailActivity.this,
                    GoodsDetailImagesActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("tag", tag);
            bundle.putStringArrayList("images", goodsDetails.getImgs());
            i.putExtras(bundle);
            startActivity(i);
        }
    };

    /**
     * Keeps the indicator one-based: selecting page index 2 shows "3" next to the "/N" total.
     */
    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int arg0) {
            int position = arg0 + 1;
            tv_indicator.setText("" + position);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    };

    @SuppressWarnings("deprecation")
    private void setWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setLoadWithOverviewMode(true);
        // Loading the URL in the same view and returning true keeps link taps inside this WebView
        // instead of handing them to another app.
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
    }

    // 获取商品详情
    private void execGoodsDetails() {
        // Detail request. On success goodsDetails is stored before message 10002 is posted; a
        // parse result with a nonzero error goes to code 10001 with the server's message.
        StringRequest mStringRequest = new StringRequest(Request.Method.POST,
                "https://portal.shop.example/api/v1/product/detail",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        DebugLog.e("DebugLog", "成功 ===> " + response);
                        GoodDetailsResp resp = JSON.parseObject(response,
                                GoodDetailsResp.class);
                        int error = resp.getError();
                        if (error == 0) {
                            goodsDetails = resp.getData();
                            // Every successful reply carries a token, which is passed to
                            // TokenUtil.changeToken before the handler is notified.
                            TokenUtil.changeToken(resp.getToken());
                            Message.obtain(mHandler, 10002)
                                    .sendToTarget();
                        } else {
                            Message.obtain(mHandler, 10001,
                                    resp.getMessage()).sendToTarget();
                            // Only this request passes the failure code and this activity to
                            // LoginStatus.isNeedReLogin; the add requests just show the message.
                            LoginStatus.getInstance().isNeedReLogin(
                                    resp.getCode(), GoodsDetailActivity.this);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DebugLog.e("DebugLog", "失败 ===> " + error.getMessage());
                // Network failures reuse code 10001 with a fixed text, so the handler treats them
                // like server errors.
                Message.obtain(mHandler, 10001, "网络异常!")
                        .sendToTarget();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // The params are built when Volley asks for the body. The sign is computed over
                // category_id, product_id and token and put into the map only afterwards, so it is
                // not part of its own input.
                String token = LoginStatus.getInstance().getToken();
                Map<String, String> push_params = new HashMap<String, String>();
                push_params.put("category_id", category_id);
                push_params.put("product_id", product_id + "");
                push_params.put("token", token);
                String sign = DataSign.makeSign(push_params);
                push_params.put("sign", sign);
                return push_params;
            }
        };
        mQueue.add(mStringRequest);
    }

    // 添加商品
    private void execAddGoods() {
        // Add-to-sale request: it signs only product_id and token, and on success the server's
        // message text travels with MSG_ADD_GOODS_SUCCESS.
        StringRequest mStringRequest = new StringRequest(Request.Method.POST,
                "https://portal.shop.example/api/v1/product/add",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        DebugLog.e("DebugLog", "成功 ===> " + response);
                        AddGoodResp resp = JSON.parseObject(response,
                                AddGoodResp.class);
                        int error = resp.getError();
                        if (error == 0) {
                            TokenUtil.changeToken(resp.getToken());
                            Message.obtain(mHandler, MSG_ADD_GOODS_SUCCESS,
                                    resp.getData().getMessage()).sendToTarget();
                        } else {
                            Message.obtain(mHandler, 10001,
                                    resp.getMessage()).sendToTarget();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DebugLog.e("DebugLog", "失败 ===> " + error.getMessage());
                Message.obtain(mHandler, 10001, "网络异常!")
                        .sendToTarget();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                String token = LoginStatus.getInstance().getToken();
                Map<String, String> push_params = new HashMap<String, String>();
                push_params.put("product_id", product_id + "");
                push_params.put("token", token);
                String sign = DataSign.makeSign(push_params);
                push_params.put("sign", sign);
                return push_params;
            }
        };
        mQueue.add(mStringRequest);
    }

    // 添加商品到指定分类
    private void execAddGoodsToCategory() {
        // Add-to-category request. Like the detail request it signs category_id, product_id and
        // token, and it shares its success code with execAddGoods.
        StringRequest mStringRequest = new StringRequest(Request.Method.POST,
                "https://portal.shop.example/api/v1/CatProManage/addToCategory",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        DebugLog.e("DebugLog", "成功 ===> " + response);
                        AddGoodsToCategoryResp resp = JSON.parseObject(response,
                                AddGoodsToCategoryResp.class);
                        int error = resp.getError();
                        if (error == 0) {
                            TokenUtil.changeToken(resp.getToken());
                            Message.obtain(mHandler, MSG_ADD_GOODS_SUCCESS,
                                    resp.getData().getMessage()).sendToTarget();
                        } else {
                            Message.obtain(mHandler, 10001,
                                    resp.getMessage()).sendToTarget();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DebugLog.e("DebugLog", "失败 ===> " + error.getMessage());
                Message.obtain(mHandler, 10001, "网络异常!")
                        .sendToTarget();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                String token = LoginStatus.getInstance().getToken();
                Map<String, String> push_params = new HashMap<String, String>();
                push_params.put("category_id", category_id);
                push_params.put("product_id", product_id + "");
                push_params.put("token", token);
                String sign = DataSign.makeSign(push_params);
                push_params.put("sign", sign);
                return push_params;
            }
        };
        mQueue.add(mStringRequest);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_goods_detail_share_make_money:
            // Both share buttons open the same share screen.
            case R.id.tv_goods_details_share:
                popShareWindow();
                break;
            case R.id.tv_goods_detail_buy:
                // details not loaded yet
                if (goodsDetails == null) {
                    break;
                }
                // The mode chosen at launch decides which loaded flag is checked and which request
                // is sent; a set flag only produces a toast.
                if (is_from_category) {
                    if (goodsDetails.isIn_category()) {
                        showToast("商品已加入到该分类");
                    } else {
                        execAddGoodsToCategory();
                    }
                } else {
                    if (goodsDetails.is_up()) {
                        showToast("商品已售卖");
                    } else {
                        execAddGoods();
                    }
                }
                break;
            case R.id.tv_goods_detail_img_detail:
                // Each of the three tabs colors itself red and the other two black, then loads a
                // different server page for the same product_id into the WebView.
                tv_img_detail.setTextColor(getResources().getColor(R.color.red));
                tv_goods_params.setTextColor(getResources().getColor(
                        R.color.black));
                tv_after_sales.setTextColor(getResources().getColor(
                        R.color.black));
                webView.loadUrl("http://portal.shop.example/api/v1/product/imgDetail?product_id="
                        + product_id);
                break;
            case R.id.tv_goods_detail_params:
                tv_img_detail
                        .setTextColor(getResources().getColor(R.color.black));
                tv_goods_params.setTextColor(getResources().getColor(
                        R.color.red));
                tv_after_sales.setTextColor(getResources().getColor(
                        R.color.black));
                webView.loadUrl("http://portal.shop.example/api/v1/product/specification?product_id="
                        + product_id);
                break;
            case R.id.tv_goods_detail_after_sale:
                tv_img_detail
                        .setTextColor(getResources().getColor(R.color.black));
                tv_goods_params.setTextColor(getResources().getColor(
                        R.color.black));
                tv_after_sales.setTextColor(getResources().getColor(R.color.red));
                webView.loadUrl("http://portal.shop.example/api/v1/product/saleService?product_id="
                        + product_id);
                break;

            default:
                break;
        }
    }

    // 分享引导界面
    private void popShareWindow() {
        // details not loaded yet
        if (goodsDetails == null) {
            return;
        }
        Intent intent = new Intent(this, ShopShareActivity.class);
        Bundle bundle = new Bundle();
        // The share link joins, in order, the http scheme, the store domain and preview path from
        // LoginStatus, and an item query holding product_id.
        String shareUrl = "http://" + LoginStatus.getStoreDomain()
                + LoginStatus.getPreview() + "?item="
                + product_id;
        bundle.putString("SHARE_URL", shareUrl);
        bundle.putString("SHARE_TITLE",
                getString(R.string.goods_share_title));
        // The summary combines the raw price double and the title; unlike setView, it does not
        // format the price through Utils.formatDouble2.
        bundle.putString("SHARE_SUMMARY", "[卖点]"
                + goodsDetails.getPrice() + "元（" + goodsDetails.getTitle()
                + "）。");
        // The first image of the loaded list is sent as the share image.
        bundle.putString("SHARE_IAMGE_URL", goodsDetails.getImgs().get(0));
        intent.putExtras(bundle);
        startActivity(intent);
        // The share screen uses the bottom slide animations for entering and leaving.
        overridePendingTransition(R.anim.bottom_in, R.anim.bottom_out);
    }

    /**
     * Pager adapter over mViews: each position maps to a pre-built ImageView, which is added to
     * the container when shown and removed when destroyed. isViewFromObject compares by identity
     * because instantiateItem returns the view itself.
     */
    private class ViewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mViews.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(mViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View v = mViews.get(position);
            // ViewPager lays out pages by their position, not by child order, so adding at index 0
            // does not change where the page appears.
            container.addView(v, 0);
            return mViews.get(position);
        }
    }

    @Override
    public void finish() {
        // Always returns RESULT_OK with is_edit, so the caller can tell whether a product was put
        // on sale from this screen.
        Intent intent = new Intent();
        intent.putExtra("is_edit", is_edit);
        setResult(RESULT_OK, intent);
        super.finish();
    }
}
