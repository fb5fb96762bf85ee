/*
 * Hosts the home fragment and, on every creation, asks the server for the latest app version with
 * a GET request. The response is parsed with fastjson. When error is 0 and the server version
 * ranks above the installed version name, the version info is stored in a field and a message is
 * posted to mHandler. The handler then opens the upgrade dialog with that stored info. A failed
 * request is only logged, so the user sees nothing.
 */
package com.b2b.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.b2b.R;
import com.b2b.activity.base.BaseActivity;
import com.b2b.activity.home.HomeFragment;
import com.b2b.net.launch.VersionCheckResp;
import com.b2b.util.DebugLog;
import com.b2b.util.Utils;
import com.b2b.view.launch.UpgradeDialog;

/**
 * 主界面，承载首页HomeFragment
 */
public class MainActivity extends BaseActivity {

    /**
     * Message code that mHandler maps to showing the upgrade dialog.
     */
    private static final int MSG_NEW_VERSION = 10002;

    /**
     * The response listener writes this before it posts MSG_NEW_VERSION, and the handler reads it
     * when it builds the dialog, so the write must stay ahead of the send.
     */
    private VersionCheckResp.CheckData.VersionInfo versionInfo;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
                switch (msg.what) {
                    case MSG_NEW_VERSION:
                        new UpgradeDialog(MainActivity.this, versionInfo).show();
                        break;
                    default:
                        break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Only on a first creation: after a recreation the fragment manager restores the existing
        // HomeFragment, and adding another would stack a second copy in the container.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.fl_main_content, new HomeFragment()).commit();
        }
        checkVersion();
    }

    /**
     * 检查新版本，服务器版本比当前版本新时弹出升级对话框
     */
    public void checkVersion() {
        StringRequest request = new StringRequest(Request.Method.GET, "http://portal.shop.example/api/v1/version/check",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        DebugLog.e("DebugLog", "版本检查 ===> " + response);
                        VersionCheckResp resp = JSON.parseObject(response, VersionCheckResp.class);
                        if (resp.getError() == 0) {
                            versionInfo = resp.getData().getVersion_info();
                            // The server version goes first and the installed version name second,
                            // matching isNewVersion's parameter order.
                            if (isNewVersion(versionInfo.getVersion(), Utils.getAppVersionName(MainActivity.this))) {
                                mHandler.sendEmptyMessage(MSG_NEW_VERSION);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DebugLog.e("DebugLog", "版本检查失败 ===> " + error.getMessage());
            }
        });
        mQueue.add(request);
    }

    /**
     * 逐段比较以点分隔的版本号，如 1.10 比 1.9 新
     */
    private boolean isNewVersion(String newVersion, String curVersion) {
        String[] news = newVersion.split("\\.");
        String[] curs = curVersion.split("\\.");
        // The shorter version is padded with zeros, so "2.0" against "2" compares 2=2 and then 0=0
        // and returns false. "1.10" against "1.9" first differs at the second segment, where 10 >
        // 9 gives true. Each segment must parse as an int, or Integer.parseInt throws
        // NumberFormatException.
        for (int i = 0; i < Math.max(news.length, curs.length); i++) {
            int n = i < news.length ? Integer.parseInt(news[i].trim()) : 0;
            int c = i < curs.length ? Integer.parseInt(curs[i].trim()) : 0;
            if (n != c) {
                return n > c;
            }
        }
        // Every segment matched, so equal versions do not count as new.
        return false;
    }
}
