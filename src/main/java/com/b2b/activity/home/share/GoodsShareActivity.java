/*
 * Bottom sheet for one product from the goods manager list: it shares the product to QQ, Qzone,
 * WeChat and Weibo, opens a QR code or a web preview, and sends delete, pin-to-top and mark-hot
 * requests. The product arrives as the serializable goodsDetails extra and is read in initData
 * before initView uses it. Server replies are posted to mHandler, which updates the product flags
 * and the switch images and sets is_edit. finish is overridden so that every way out returns
 * RESULT_OK with is_edit, telling the caller whether anything changed.
 */
package com.b2b.activity.home.share;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.b2b.R;
import com.b2b.activity.home.common.WebActivity;
import com.b2b.bean.LoginStatus;
import com.b2b.net.base.DataSign;
import com.b2b.net.home.goodsmanager.GoodManagerListResp;
import com.b2b.net.home.goodsmanager.GoodsMsgResp;
import com.b2b.util.DebugLog;
import com.b2b.util.QQShareUtil;
import com.b2b.util.TokenUtil;
import com.b2b.util.Utils;
import com.b2b.util.WechatShareUtil;
import com.b2b.util.WeiboShareUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

/**
 * 商品分享
 */
public class GoodsShareActivity extends BaseShareActivity implements View.OnClickListener{
    private TextView tv_commission; // 佣金提示信息
    private ImageView iv_hot; // 热卖
    private ImageView iv_top; // 置顶
    private String shareUrl; // 分享地址
    private String shareTitle; // 分享标题
    private String shareSummary; // 分享摘要
    private String imgUrl; // 图片地址
    /**
     * Stays null until the loader thread finishes, or if loading fails; onClick then uses the
     * launcher icon instead.
     */
    private volatile Bitmap sharePic; // 分享图片, set by the loading thread
    /**
     * Product from the goodsDetails extra; the handler changes its top and hot flags in place
     * after a successful request.
     */
    private GoodManagerListResp.DataCls.Products products; // 商品信息
    /**
     * Success codes for pin-to-top and mark-hot; 10001 (error toast) and 10002 (delete done) are
     * used as literals.
     */
    protected static final int MSG_TO_TOP_SUCCESS = 10003;
    protected static final int MSG_TO_HOT_SUCCESS = 10004;
    /**
     * Becomes true after any successful server action and is returned to the caller in finish.
     */
    private boolean is_edit; // 是否编辑执行
    /**
     * Extra key under which the preview URL is passed to WebActivity.
     */
    public static final String WEB_URL = "WEB_URL"; // 预览

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_share);
        // initData must run first because initView reads products to set the switches and the
        // commission text.
        initData(savedInstanceState);
        initView();
    }

    /**
     * 初始化视图
     */
    private void initView() {
        setDialogTheme();
        tv_commission = (TextView) findViewById(R.id.tv_goods_share_commission);
        iv_hot = (ImageView) findViewById(R.id.iv_goods_share_hot);
        iv_hot.setOnClickListener(this);
        iv_top = (ImageView) findViewById(R.id.iv_goods_share_top);
        iv_top.setOnClickListener(this);
        findViewById(R.id.tv_goods_share_cancel).setOnClickListener(this);
        findViewById(R.id.tv_goods_share_qq).setOnClickListener(this);
        findViewById(R.id.tv_goods_share_qzone).setOnClickListener(this);
        findViewById(R.id.tv_goods_share_wechat_friends).setOnClickListener(this);
        findViewById(R.id.tv_goods_share_wechat).setOnClickListener(this);
        findViewById(R.id.tv_goods_share_sina).setOnClickListener(this);
        findViewById(R.id.tv_goods_share_qr).setOnClickListener(this);
        findViewById(R.id.tv_goods_share_off_shelf).setOnClickListener(this);
        findViewById(R.id.tv_goods_share_preview).setOnClickListener(this);
        findViewById(R.id.tv_goods_share_delete).setOnClickListener(this);
        // The switch images start from the product's current flags.
        if (products.is_hot()) {
            iv_hot.setImageResource(R.mipmap.goods_manager_switch_yes);
        } else {
            iv_hot.setImageResource(R.mipmap.goods_manager_switch_no);
        }
        if (products.is_top()) {
            iv_top.setImageResource(R.mipmap.goods_manager_switch_yes);
        } else {
            iv_top.setImageResource(R.mipmap.goods_manager_switch_no);
        }
        // The commission text is set only when the brokerage's string form is not empty; otherwise
        // the layout's own text stays.
        if (products != null && !Utils.isEmpty(products.getBrokerage() + "")) {
            tv_commission.setText("分享该商品成交后可获得" + "\u00a5" + products.getBrokerage() + "元");
        }
    }

    /**
     * 初始数据
     */
    private void initData(Bundle savedInstanceState) {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            products = (GoodManagerListResp.DataCls.Products) bundle.getSerializable("goodsDetails");
            imgUrl = products.getImg();
            if (imgUrl == null) {
                // With no image URL the launcher icon is used at once, so no loader thread is
                // started.
                sharePic = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
            } else {
                // loadImageSync blocks, so it runs on its own thread; a click before it finishes
                // gets the launcher icon.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        sharePic = ImageLoader.getInstance().loadImageSync(imgUrl);
                    }
                }).start();
            }
        }
        // The share APIs are registered even when there are no extras.
        initApi(savedInstanceState);
    }

    /**
     * 初始化各平台分享
     */
    private void initApi(Bundle savedInstanceState) {
        wxApi = WechatShareUtil.registerWeChat(this);
        // The Weibo API gets the saved state and this activity as its response handler, so results
        // reach onResponse in the base class.
        mWeiboShareAPI = WeiboShareUtil.register(this, savedInstanceState, this);
        mTencent = QQShareUtil.register(this);
    }

    /**
     * 设置Dialog主题
     */
    private void setDialogTheme() {
        // Pins the window to the bottom of the screen and widens it to the full screen width in
        // pixels, so the activity shows as a bottom sheet.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = Gravity.BOTTOM;
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay(); // 取得默认屏幕
        DisplayMetrics metics = new DisplayMetrics(); // 存储屏幕尺寸信息
        display.getMetrics(metics);
        getWindow().getAttributes().width = metics.widthPixels;
    }

    /**
     * 点击事件处理
     */
    @Override
    public void onClick(View v) {
        // Rebuilt on each click from the store domain, then the preview path, then "?item=" and
        // the product id; the same URL is shared, shown as a QR code or previewed.
        shareUrl = "http://" + LoginStatus.getStoreDomain() +
                LoginStatus.getPreview() + "?item=" + products.getProduct_Id();
        shareTitle = getString(R.string.goods_share_title);
        // For a price of 19.9 and a title T this gives "[卖点]19.9元  T".
        shareSummary = "[卖点]" + products.getPrice()+ "元  " + products.getTitle();
        // the launcher icon stands in while the picture loads, or when it could not be loaded
        Bitmap pic = sharePic != null ? sharePic : BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        switch (v.getId()) {
            case R.id.tv_goods_share_qq:
                // QQ and Qzone shares pass the image URL rather than the bitmap, and are sent only
                // when the QQ app is installed and supported.
                if (QQShareUtil.isQQAppInstalledAndSupported(mActivity,"com.tencent.mobileqq")) {
                    QQShareUtil.shareToQQ(mTencent, this, this, shareTitle, shareSummary, shareUrl, imgUrl);
                }
                break;
            case R.id.tv_goods_share_qzone:
                if (QQShareUtil.isQQAppInstalledAndSupported(mActivity,"com.tencent.mobileqq")) {
                    QQShareUtil.shareToQzone(mTencent, this, this, shareTitle, shareSummary, shareUrl, imgUrl);
                }
                break;
            case R.id.tv_goods_share_wechat_friends:
                if (WechatShareUtil.isWXAppInstalledAndSupported(mActivity, wxApi)) {
                    // The two WeChat entries differ only in the first argument passed to
                    // shareLink.
                    WechatShareUtil.shareLink(
                            0,
                            this, wxApi, shareUrl, shareTitle, shareSummary, pic);
                }
                break;
            case R.id.tv_goods_share_wechat:
                if (WechatShareUtil.isWXAppInstalledAndSupported(mActivity, wxApi)) {
                    WechatShareUtil.shareLink(
                            1,
                            this, wxApi, shareUrl, shareTitle, shareSummary, pic);
                }
                break;
            case R.id.tv_goods_share_sina:
                if(WeiboShareUtil.isWeiboAppInstalledAndSupported(mActivity, "com.sina.weibo")) {
                    // Weibo gets the summary with the URL as text, plus the bitmap as an image.
                    WeiboShareUtil.sendMessage(
                            mWeiboShareAPI,this, WeiboShareUtil.getTextObj(shareSummary, shareUrl),
                            WeiboShareUtil.getImageObj(pic));
                }
                break;
            case R.id.tv_goods_share_qr:
                Intent intent = new Intent(this, QrActivity.class);
                intent.putExtra("shareUrl", shareUrl);
                startActivity(intent);
                // The QR and preview entries close this sheet after opening their screen, which
                // also returns the result to the caller.
                finish();
                break;
            case R.id.tv_goods_share_preview:
                Intent intent_preview = new Intent(this, WebActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString(WEB_URL, shareUrl);
                // SHOP_INFO is set to null explicitly for this product preview.
                bundle.putSerializable("SHOP_INFO", null);
                intent_preview.putExtras(bundle);
                startActivity(intent_preview);
                finish();
                break;
            case R.id.tv_goods_share_delete:
                // Sent as soon as it is clicked, with no confirmation step.
                execGoodsDelete();
                break;
            case R.id.iv_goods_share_top:
                // Top and hot can only be switched on here: clicking a switch that is already on
                // sends nothing.
                if (!products.is_top())
                    execGoodsTop();
                break;
            case R.id.iv_goods_share_hot:
                if (!products.is_hot())
                    execGoodsHot();
                break;
            case R.id.tv_goods_share_cancel:
                finish();
                break;
        }
    }

    /**
     * 商品删除
     */
    private void execGoodsDelete() {
        // On success the server's message goes out as code 10002, which closes the sheet; on
        // failure as 10001.
        Request<?> request = new StringRequest(Request.Method.POST,
                "https://api.shop.example/api/v1/product/delete", new Response.Listener<String>() {

            public void onResponse(String response) {
                DebugLog.e("DebugLog", "成功 ===> " + response);
                GoodsMsgResp resp = JSON.parseObject(response, GoodsMsgResp.class);
                int errorCode = resp.getError();
                if (errorCode == 0) {
                    // 获取token
                    String token = resp.getToken();
                    TokenUtil.changeToken(token);
                    Message.obtain(mHandler, 10002, resp.getData().getMessage()).sendToTarget();
                } else {
                    Message.obtain(mHandler, 10001, resp.getMessage()).sendToTarget();
                }
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                DebugLog.e("DebugLog", "失败 ===> " + error.getMessage());
                Message.obtain(mHandler, 10001, "网络异常!").sendToTarget();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("product_id", products.getProduct_Id() + "");
                map.put("token", LoginStatus.getToken());
                // The sign covers only product_id and token, the two entries put before it.
                map.put("sign", DataSign.makeSign(map));
                return map;
            }
        };
        mQueue.add(request);
    }

    private void execGoodsTop() {
        // Same shape as the delete request, differing only in the endpoint and the success code,
        // which sets the top flag.
        Request<?> request = new StringRequest(Request.Method.POST,
                "https://api.shop.example/api/v1/product/toTop", new Response.Listener<String>() {

            public void onResponse(String response) {
                DebugLog.e("DebugLog", "成功 ===> " + response);
                GoodsMsgResp resp = JSON.parseObject(response, GoodsMsgResp.class);
                int errorCode = resp.getError();
                if (errorCode == 0) {
                    // 获取token
                    String token = resp.getToken();
                    TokenUtil.changeToken(token);
                    Message.obtain(mHandler, MSG_TO_TOP_SUCCESS, resp.getData().getMessage()).sendToTarget();
                } else {
                    Message.obtain(mHandler, 10001, resp.getMessage()).sendToTarget();
                }
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                DebugLog.e("DebugLog", "失败 ===> " + error.getMessage());
                Message.obtain(mHandler, 10001, "网络异常!").sendToTarget();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("product_id", products.getProduct_Id() + "");
                map.put("token", LoginStatus.getToken());
                map.put("sign", DataSign.makeSign(map));
                return map;
            }
        };
        mQueue.add(request);
    }

    private void execGoodsHot() {
        // Same shape again; success posts MSG_TO_HOT_SUCCESS, which sets the hot flag.
        Request<?> request = new StringRequest(Request.Method.POST,
                "https://api.shop.example/api/v1/product/toHot", new Response.Listener<String>() {

            public void onResponse(String response) {
                DebugLog.e("DebugLog", "成功 ===> " + response);
                GoodsMsgResp resp = JSON.parseObject(response, GoodsMsgResp.class);
                int errorCode = resp.getError();
                if (errorCode == 0) {
                    // 获取token
                    String token = resp.getToken();
                    TokenUtil.changeToken(token);
                   Message.obtain(mHandler, MSG_TO_HOT_SUCCESS, resp.getData().getMessage()).sendToTarget();
                } else {
                    Message.obtain(mHandler, 10001, resp.getMessage()).sendToTarget();
                }
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                DebugLog.e("DebugLog", "失败 ===> " + error.getMessage());
                Message.obtain(mHandler, 10001, "网络异常!").sendToTarget();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("product_id", products.getProduct_Id() + "");
                map.put("token", LoginStatus.getToken());
                map.put("sign", DataSign.makeSign(map));
                return map;
            }
        };
        mQueue.add(request);
    }

    /**
     * Runs on the main thread, so it can change views after Volley replies; it updates products so
     * later clicks and the result see the new flags.
     */
    private Handler mHandler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            if (msg != null) {
                switch (msg.what) {
                    case MSG_TO_TOP_SUCCESS:
                        products.setIs_top(true);
                        is_edit = true;
                        iv_top.setImageResource(R.mipmap.goods_manager_switch_yes);
                        showToast("操作成功");
                        break;
                    case MSG_TO_HOT_SUCCESS:
                        products.setIs_hot(true);
                        is_edit = true;
                        iv_hot.setImageResource(R.mipmap.goods_manager_switch_yes);
                        showToast("操作成功");
                        break;
                    case 10002:
                        is_edit = true;
                        showToast(msg.obj.toString());
                        // Closing here goes through the overridden finish, so the caller receives
                        // is_edit as true after a delete.
                        finish();
                        break;
                    case 10001:
                        showToast(msg.obj.toString());
                        break;
                }
            }
        }

    };

    /**
     * 关闭时设置结果并使用底部动画
     */
    @Override
    public void finish() {
        // The result must be set before super.finish so that it reaches the caller, and the
        // animation override follows super.finish so that it applies to this closing.
        setResult();
        super.finish();
        overridePendingTransition(R.anim.bottom_in, R.anim.bottom_out);
    }

    /**
     * 设置关闭时结果
     */
    private void setResult() {
        // Always RESULT_OK, even on cancel; the caller tells a change from none by the is_edit
        // extra.
        Intent intent = new Intent();
        intent.putExtra("is_edit", is_edit);
        setResult(RESULT_OK, intent);
    }


}
