/*
 * Shows a web page in a WebView with JavaScript and DOM storage enabled. The page's title becomes
 * the header title. The URL comes from the WEB_URL extra. If the intent also carries a SHOP_INFO
 * store object, a share button appears. That button opens ShopShareActivity with this page's URL,
 * fixed share texts and the store image.
 */
package com.b2b.activity.home.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.b2b.R;
import com.b2b.activity.base.BaseActivity;
import com.b2b.activity.home.share.ShopShareActivity;
import com.b2b.net.home.HomeResp;

/**
 * 通用网页界面（店铺预览、规则、关于等）
 */
public class WebActivity extends BaseActivity implements View.OnClickListener {

    private WebView webView;
    private TextView tv_share;

    private String webUrl;
    /**
     * Decides whether sharing is offered; it stays null when the extra is missing.
     */
    private HomeResp.DataCls.StoreInfo storeInfo; // 店铺信息，有则可分享店铺

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        initView();
        initData();
    }

    private void initView() {
        setHeadView(R.id.tv_head_name, "");
        setBack(R.id.iv_back);
        tv_share = (TextView) findViewById(R.id.tv_web_share);
        webView = (WebView) findViewById(R.id.wv_web_content);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loads every link inside this same WebView, and returning true stops the system
                // from handing the link to another app.
                view.loadUrl(url);
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The header starts empty in initView and takes each title the page reports.
                setHeadView(R.id.tv_head_name, title);
            }
        });
    }

    private void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            webUrl = bundle.getString("WEB_URL");
            storeInfo = (HomeResp.DataCls.StoreInfo) bundle.getSerializable("SHOP_INFO");
        }
        // Without store info, the share button is hidden and gets no click listener, so onClick
        // can only be reached with storeInfo set.
        if (storeInfo != null) {
            tv_share.setVisibility(View.VISIBLE);
            tv_share.setOnClickListener(this);
        } else {
            tv_share.setVisibility(View.GONE);
        }
        webView.loadUrl(webUrl);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_web_share:
                // 分享店铺
                Intent intent = new Intent(this, ShopShareActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("SHARE_URL", webUrl);
                bundle.putString("SHARE_TITLE", getString(R.string.shop_share_title));
                bundle.putString("SHARE_SUMMARY", getString(R.string.shop_share_summary));
                bundle.putString("SHARE_IAMGE_URL", storeInfo.getStoreImg());
                intent.putExtras(bundle);
                // REORDER_TO_FRONT brings an existing ShopShareActivity forward instead of
                // stacking a new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                overridePendingTransition(R.anim.bottom_in, R.anim.bottom_out);
                break;
            default:
                break;
        }
    }
}
