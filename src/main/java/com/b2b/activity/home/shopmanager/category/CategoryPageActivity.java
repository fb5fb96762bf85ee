/*
 * Lets the user choose one of three page styles for a category, each option tied to an id in
 * styles. The starting style and the category id come from intent extras. initData then checks the
 * matching option by calling onClick, which updates the three check images and curStyle. The
 * choice is sent to the server only when the activity is destroyed. finish also returns it to the
 * caller under the "curStyle" extra.
 */
package com.b2b.activity.home.shopmanager.category;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.b2b.R;
import com.b2b.activity.base.BaseActivity;
import com.b2b.bean.LoginStatus;
import com.b2b.net.base.DataSign;
import com.b2b.net.home.shopmanager.CategoryPagesResp;
import com.b2b.util.DebugLog;

import java.util.HashMap;
import java.util.Map;

/**
 * 选择分类页面风格
 */
public class CategoryPageActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Style ids in the same order as the three options: index 0 is the first option, index 2 the
     * third.
     */
    private static final int[] styles = {1, 2, 3};
    /**
     * Id of the option currently checked. It starts from the "style_id" extra and is sent as
     * style_id.
     */
    private int curStyle;//网络请求
    /**
     * Taken from the "category_id" extra. It is -1 when the extra is absent, and that value is
     * sent as "-1".
     */
    private int category_id;//网络请求
    private LinearLayout layout_check_one;
    private LinearLayout layout_check_two;
    private LinearLayout layout_check_three;
    private ImageView iv_check_one;
    private ImageView iv_check_two;
    private ImageView iv_check_three;
    /**
     * Only code 10001 is handled, showing failure text from the save request.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg != null){
                switch (msg.what){
                    case 10001:
                        showToast(msg.obj.toString());
                        break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_page);
        initView();
        initData();
    }

    private void initView(){
        setHeadView(R.id.tv_head_name, getString(R.string.category_page_title));
        setBack(R.id.iv_back);
        iv_check_one = (ImageView) findViewById(R.id.iv_category_page_check_one);
        iv_check_two = (ImageView) findViewById(R.id.iv_category_page_check_two);
        iv_check_three = (ImageView) findViewById(R.id.iv_category_page_check_three);
        layout_check_one = (LinearLayout) findViewById(R.id.layout_category_page_check_one);
        layout_check_one.setOnClickListener(this);
        layout_check_two = (LinearLayout) findViewById(R.id.layout_category_page_check_two);
        layout_check_two.setOnClickListener(this);
        layout_check_three = (LinearLayout) findViewById(R.id.layout_category_page_check_three);
        layout_check_three.setOnClickListener(this);

    }

    private void initData(){
        // A missing "style_id" extra falls back to styles[0], the first option.
        curStyle = getIntent().getIntExtra("style_id", styles[0]);
        category_id = getIntent().getIntExtra("category_id", -1);
        // Must run after initView, because onClick uses the image fields. Any value other than 1
        // or 2 selects the third option: for example, 5 checks the third image, and onClick then
        // sets curStyle to 3.
        if(styles[0]==curStyle){
            onClick(layout_check_one);
        }else if(styles[1]==curStyle){
            onClick(layout_check_two);
        }else{
            onClick(layout_check_three);
        }
    }

    @Override
    public void onClick(View v) {
        // Each branch gives exactly one image the selected icon and the other two the unselected
        // icon, then stores that option's id. A view that matches no case leaves the state as it
        // was.
        switch (v.getId()){
            case R.id.layout_category_page_check_one:
                iv_check_one.setImageResource(R.mipmap.category_page_select_yes);
                iv_check_two.setImageResource(R.mipmap.category_page_select_no);
                iv_check_three.setImageResource(R.mipmap.category_page_select_no);
                curStyle = styles[0];
                break;
            case R.id.layout_category_page_check_two:
                iv_check_one.setImageResource(R.mipmap.category_page_select_no);
                iv_check_two.setImageResource(R.mipmap.category_page_select_yes);
                iv_check_three.setImageResource(R.mipmap.category_page_select_no);
                curStyle = styles[1];
                break;
            case R.id.layout_category_page_check_three:
                iv_check_one.setImageResource(R.mipmap.category_page_select_no);
                iv_check_two.setImageResource(R.mipmap.category_page_select_no);
                iv_check_three.setImageResource(R.mipmap.category_page_select_yes);
                curStyle = styles[2];
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DebugLog.e("DebugLog", "onDestroy 返回========");
        // Queued after super.onDestroy, so the current choice is sent whenever the activity is
        // destroyed, including after finish.
        execChooseCategoryStyle();
    }

    private void execChooseCategoryStyle(){
        StringRequest request = new StringRequest(Request.Method.POST,
                "https://portal.store.example/api/v1/storeManage/categoryStyle",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        DebugLog.e("DebugLog", "选择分类风格 ==> " + response);
                        CategoryPagesResp resp = JSON.parseObject(response, CategoryPagesResp.class);
                        int error = resp.getError();
                        // Success is only logged; the user sees nothing.
                        if (error == 0){
                            DebugLog.e("DebugLog", "选择成功" + response);
                        }else{
                            Message.obtain(mHandler, 10001, resp.getMessage()).sendToTarget();
                            // The failure toast is queued first, then the response code and this
                            // activity are passed to LoginStatus.isNeedReLogin.
                            LoginStatus.getInstance().isNeedReLogin(resp.getCode(), CategoryPageActivity.this);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Message.obtain(mHandler, 10001, "网络异常").sendToTarget();
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String , String> map = new HashMap<>();
                // The ints are turned into strings by concatenation, and the sign is computed over
                // category_id, style_id and token.
                map.put("category_id", "" + category_id);
                map.put("style_id",  "" + curStyle);
                map.put("token", LoginStatus.getToken());
                map.put("sign", DataSign.makeSign(map));
                return map;
            }
        };
        mQueue.add(request);
    }

    @Override
    public void finish() {
        // finish runs before onDestroy, so the caller gets curStyle before the save request is
        // even queued.
        Intent intent = new Intent();
        intent.putExtra("curStyle",curStyle);
        setResult(RESULT_OK,intent);
        super.finish();
    }
}
