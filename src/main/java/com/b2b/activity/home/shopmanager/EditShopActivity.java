/*
 * Edits one of three store fields: name, custom domain or weixin_no. The int extra under TITLE
 * selects the field and indexes both titles and hints. initData fills the input from EDIT_CONTENT,
 * and for the domain type it removes the suffix string and shows the suffix label instead. Confirm
 * copies the input into mContent, rejects empty text with the matching hint and posts mContent to
 * the chosen endpoint in a signed request. Each callback sends mHandler 10001 to toast an error,
 * or 10002 to report success, set RESULT_OK and finish.
 */
package com.b2b.activity.home.shopmanager;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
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
import com.b2b.net.home.shopmanager.ShopManagerEditResp;
import com.b2b.util.DebugLog;

import java.util.HashMap;
import java.util.Map;

/**
 * 设置店铺信息
 */
public class EditShopActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra key for the current value of the field being edited; initData reads it before
     * anything else uses mContent.
     */
    public static final String EDIT_CONTENT = "EDIT_CONTENT";
    /**
     * Despite its name, this key carries the int field type (0 to 2), not a title string.
     */
    public static final String TITLE = "TITLE";

    /**
     * These type values index titles and hints, so their order must match the array entries.
     */
    public static final int SHOP_NAME_INT = 0;
    public static final int SHOP_DOMAIN_INT = 1;
    public static final int SHOP_WECHAT_INT = 2;
    /**
     * Indexed by type; entry 0 is the name, 1 the domain and 2 weixin_no, matching the constants
     * above.
     */
    private static final String[] titles = {"店铺名称", "个性域名", "微信号"};
    private static final String[] hints = {"请输入店铺名", "请输入个性域名", "请输入微信号"};
    /**
     * Defaults to SHOP_NAME_INT when the extra is absent; valid values are 0 to 2, the length of
     * both arrays.
     */
    private int type;

    private TextView tv_title;
    private EditText et_shop_name;
    private TextView tv_domain_suffix;

    /**
     * Holds the incoming value at first, then the typed text on confirm, which the chosen
     * request's getParams reads.
     */
    private String mContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_shop_info);

        initView();
        initData();
    }

    private void initView() {

        setBack(R.id.iv_back);

        tv_title = (TextView) findViewById(R.id.tv_head_name);

        findViewById(R.id.iv_edit_shop_clear).setOnClickListener(this);
        findViewById(R.id.btn_edit_shop_confirm).setOnClickListener(this);

        et_shop_name = (EditText) findViewById(R.id.et_edit_shop);
        tv_domain_suffix = (TextView) findViewById(R.id.tv_edit_shop_suffix);

    }

    private void initData() {

        mContent = getIntent().getStringExtra(EDIT_CONTENT);

        type = getIntent().getIntExtra(TITLE, SHOP_NAME_INT);

        // The title comes from titles[type], so the heading and the hint shown on empty input
        // always refer to the same field.
        setHeadView(R.id.tv_head_name, titles[type]);

        String content = mContent;

        if (type == SHOP_DOMAIN_INT) {
            tv_domain_suffix.setVisibility(View.VISIBLE);
            // String.replace removes every occurrence of the suffix resource, not only a trailing
            // one; the label made visible above shows the suffix apart from the editable text.
            content = mContent.replace(getResources().getString(R.string.store_manager_domain_suffix), "");
        }

        et_shop_name.setText(content);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_edit_shop_clear:
                et_shop_name.setText("");
                break;
            case R.id.btn_edit_shop_confirm:
                //确定
                mContent = et_shop_name.getText().toString();
                if (TextUtils.isEmpty(mContent)) {
                    showToast(hints[type]);
                    break;
                }

                // Any type other than 0 or 1 falls through to modifyWechatId.
                if (type == SHOP_NAME_INT) {
                    //执行修改店铺名的网络请求
                    modifyShopName();
                } else if (type == SHOP_DOMAIN_INT) {
                    // 执行修改个性域名网络请求
                    modifyStoreDomain();
                } else {
                    //执行修改微信号网络请求
                    modifyWechatId();
                }
                break;
        }
    }

    /**
     * 修改店铺名
     */
    private void modifyShopName() {

        StringRequest request = new StringRequest(Request.Method.POST, "https://portal.shopmall.example/api/v1/StoreManage/storeNameEdit", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                DebugLog.e("DebugLog", "修改店铺名 ===> " + s);
                ShopManagerEditResp resp = JSON.parseObject(s, ShopManagerEditResp.class);
                int errCode = resp.getError();
                if (errCode == 0) {
                    ShopManagerEditResp.StoreEditData data = resp.getData();
                    // The returned store name rides on the message, but the handler's 10002 case
                    // shows fixed text and does not read it.
                    Message.obtain(mHandler, 10002, data.getStoreName()).sendToTarget();
                } else {
                    Message.obtain(mHandler, 10001, resp.getMessage()).sendToTarget();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Unlike the success path, transport failures are not logged here; only the fixed
                // network-error text is shown.
                Message.obtain(mHandler, 10001, "网络异常!").sendToTarget();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("storeName", mContent);
                params.put("token", LoginStatus.getToken());
                // The sign is computed after storeName and token are in the map, so it reflects
                // those two values.
                params.put("sign", DataSign.makeSign(params));
                return params;
            }
        };

        mQueue.add(request);
    }


    /**
     * 修改个性域名
     */
    private void modifyStoreDomain() {

        StringRequest request = new StringRequest(Request.Method.POST, "https://portal.shopmall.example/api/v1/StoreManage/storeDomainEdit", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                DebugLog.e("DebugLog", "修改个性域名 ===> " + s);
                ShopManagerEditResp resp = JSON.parseObject(s, ShopManagerEditResp.class);
                int errCode = resp.getError();
                if (errCode == 0) {
                    ShopManagerEditResp.StoreEditData data = resp.getData();
                    // The returned domain is passed along, but only the fixed success text is
                    // shown.
                    Message.obtain(mHandler, 10002, data.getStoreDomain()).sendToTarget();
                } else {
                    Message.obtain(mHandler, 10001, resp.getMessage()).sendToTarget();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Message.obtain(mHandler, 10001, "网络异常!").sendToTarget();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The domain is sent as typed, without the suffix that initData stripped for
                // display.
                params.put("storeDomain", mContent);
                params.put("token", LoginStatus.getToken());
                params.put("sign", DataSign.makeSign(params));
                return params;
            }
        };

        mQueue.add(request);
    }


    /**
     * 修改微信号
     */
    private void modifyWechatId() {

        StringRequest request = new StringRequest(Request.Method.POST, "https://portal.shopmall.example/api/v1/StoreManage/weixinNoEdit", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                DebugLog.e("DebugLog", "修改微信号 ===> " + s);
                ShopManagerEditResp resp = JSON.parseObject(s, ShopManagerEditResp.class);
                int errCode = resp.getError();
                if (errCode == 0) {
                    ShopManagerEditResp.StoreEditData data = resp.getData();
                    // As with the other two edits, the returned weixin_no is carried but not
                    // shown.
                    Message.obtain(mHandler, 10002, data.getWeixin_no()).sendToTarget();
                } else {
                    Message.obtain(mHandler, 10001, resp.getMessage()).sendToTarget();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Message.obtain(mHandler, 10001, "网络异常!").sendToTarget();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The field value is sent under the parameter name weixin_no; the sign below is
                // computed over it and the token.
                params.put("weixin_no", mContent);
                params.put("token", LoginStatus.getToken());
                params.put("sign", DataSign.makeSign(params));
                return params;
            }
        };

        mQueue.add(request);
    }

    /**
     * Created while the activity is built, so it runs on that thread's looper; all three request
     * callbacks report through it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
                switch (msg.what) {
                    case 10001:
                        showToast(msg.obj.toString());
                        break;
                    case 10002:
                        // Shows fixed text rather than msg.obj, for every field type.
                        showToast("修改成功");
                        // RESULT_OK lets the starting screen know the value changed; it gets no
                        // extra data back.
                        setResult(RESULT_OK);
                        finish();
                        break;
                }
            }
        }
    };


}
