/*
 * Shows a full-width panel at the bottom of the screen where the user types a new category name
 * and submits it to the category-add endpoint. A button tap stores the text in categoryName and,
 * if it is not empty, queues a signed POST. The Volley callbacks post a message to mHandler, which
 * shows its text as a toast. The panel closes after a successful add or a network failure, but
 * stays open when the server rejects the name so it can be edited.
 */
package com.b2b.activity.home.shopmanager.category;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.b2b.R;
import com.b2b.activity.base.BaseActivity;
import com.b2b.bean.LoginStatus;
import com.b2b.net.base.DataSign;
import com.b2b.net.home.shopmanager.AddCategoryResp;
import com.b2b.util.DebugLog;

import java.util.HashMap;
import java.util.Map;

/**
 * 添加分类
 */
public class CategoryAddActivity extends BaseActivity implements View.OnClickListener{

    private EditText editText;
    /**
     * Set by onClick just before the request is queued, and read later by getParams when Volley
     * builds the request body.
     */
    private String categoryName;

    /**
     * Code 10001 only shows the text in obj, while 10002 shows it and then closes the activity.
     * Both cases call toString on obj, so every message sent here must carry a non-null obj.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg != null){
                switch (msg.what){
                    case 10001:
                        showToast(msg.obj.toString());
                        break;

                    case 10002:
                        showToast(msg.obj.toString());
                        finish();
                        break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_category);
        initView();
    }

    private void initView(){
        setDialogTheme();
        editText = (EditText) findViewById(R.id.et_add_category);
        findViewById(R.id.btn_add_category).setOnClickListener(this);
    }

    /**
     * Edits the window's layout params in place. The width is set to the display's full pixel
     * width, for example 1080 on a screen 1080 pixels wide, so the panel spans the screen.
     */
    private void setDialogTheme(){
        //设置dialog在屏幕最底部出现
        getWindow().getAttributes().gravity = Gravity.BOTTOM;
        WindowManager windowManager = getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(outMetrics);
        getWindow().getAttributes().width =  outMetrics.widthPixels;
    }

    private void execAddCategory(){
        StringRequest request = new StringRequest(Request.Method.POST, "https://portal.store.example/api/v1/storeManage/storeCategoryAdd",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        DebugLog.e("DebugLog", "添加分类 ==> " + response);
                        AddCategoryResp addCategoryResp = JSON.parseObject(response, AddCategoryResp.class);
                        int error = addCategoryResp.getError();
                        // Error 0 counts as success; any other code shows the server's message and
                        // leaves the panel open for another try.
                        if (error == 0){
                            Message.obtain(mHandler, 10001, "添加成功").sendToTarget();
                            finish();
                        }else{
                            Message.obtain(mHandler, 10001, addCategoryResp.getMessage()).sendToTarget();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Message.obtain(mHandler, 10001, "网络异常").sendToTarget();
                // A network failure also closes the panel, so the user must reopen it to retry.
                finish();
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("name", categoryName);
                map.put("token", LoginStatus.getToken());
                // The sign is computed while the map holds only name and token, and it is added
                // last, so it is never part of its own input.
                map.put("sign", DataSign.makeSign(map));
                return map;
            }
        };
        mQueue.add(request);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_add_category:
                // TextUtils.isEmpty only rejects null or zero-length text, so a name made only of
                // spaces is still sent.
                categoryName = editText.getText().toString();
                if (TextUtils.isEmpty(categoryName)){
                    showToast("请输入文本");
                }else{
                    execAddCategory();
                }

                break;
        }
    }

    @Override
    public void finish() {
        // Every close reports RESULT_OK, whether or not a category was added.
        setResult(RESULT_OK);
        super.finish();
        // Runs after super.finish so that the bottom slide animations replace the default exit
        // transition.
        overridePendingTransition(R.anim.bottom_in, R.anim.bottom_out);
    }
}
