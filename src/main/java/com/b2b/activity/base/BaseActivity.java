/*
 * Base class for the app's activities. On creation each instance gets its own Volley request
 * queue, makes sure the shared ImageLoader singleton is initialised, and registers with
 * AppManager. It unregisters from AppManager in onDestroy. It also offers helpers for toasts, a
 * back button and the header title.
 */
package com.b2b.activity.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.b2b.util.AppManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 所有界面的基类
 */
public class BaseActivity extends Activity {
    protected RequestQueue mQueue;
    protected ImageLoader imageLoader;
    protected Activity mActivity = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each activity gets a new queue, and subclasses add requests to mQueue, so they must call
        // super.onCreate before sending anything.
        mQueue = Volley.newRequestQueue(this);
        imageLoader = ImageLoader.getInstance();
        // The loader is a process-wide singleton, so only the first activity to arrive here
        // configures it, using the library's default configuration.
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
        }
        AppManager.getAppManager().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy so AppManager no longer holds an activity that is
        // being torn down.
        AppManager.getAppManager().removeActivity(this);
        super.onDestroy();
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /** 点击返回按钮关闭当前界面 */
    public void setBack(int viewId) {
        // The view is looked up in the current layout, so this only works after setContentView and
        // with an id from that layout.
        findViewById(viewId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /** 设置标题 */
    public void setHeadView(int textViewId, String title) {
        ((TextView) findViewById(textViewId)).setText(title);
    }
}
