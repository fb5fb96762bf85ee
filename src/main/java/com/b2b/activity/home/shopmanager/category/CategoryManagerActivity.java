/*
 * Lists the store's categories and lets the user open one for its settings or add a new one. On
 * creation it POSTs the login token and a sign to the category-list endpoint. The response
 * callback stores the returned list in mDatas, passes the new token to TokenUtil and posts a
 * message so that mHandler redraws the rows through the adapter. When the add screen or the
 * settings screen closes, the list is cleared and requested again, so the rows are rebuilt from
 * the server after either screen.
 */
package com.b2b.activity.home.shopmanager.category;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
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
import com.b2b.net.home.shopmanager.CategoryManagerResp;
import com.b2b.util.DebugLog;
import com.b2b.util.TokenUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 分类管理
 */
public class CategoryManagerActivity extends BaseActivity implements View.OnClickListener{

    /**
     * The adapter reads this field on every call, so replacing it in the response callback is
     * enough for the next notifyDataSetChanged to show the new items.
     */
    private List<CategoryManagerResp.CategoriesData.Category> mDatas = new ArrayList<>();
    private ListView mLv;
    private CategoryMangerAdapter mAdapter;
    /**
     * Request codes that onActivityResult switches on; both trigger the same reload.
     */
    private static final int CATEGORY_ADD = 0;
    private static final int CATEGORY_INFO = 1;

    /**
     * Code 10001 only shows a toast. Code 10002 shows its text when there is one, then redraws
     * from mDatas. A successful load sends 10002 with no obj, and the no-categories reply sends it
     * with the server's message.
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
                        //网络请求成功
                        if (msg.obj != null){
                            showToast(msg.obj.toString());
                        }
                        mAdapter.notifyDataSetChanged();
                        break;
                }
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_manager);
        initView();
        initData();
    }

    private void initView(){
        setBack(R.id.iv_category_manager_back);
        findViewById(R.id.iv_category_manager_add).setOnClickListener(this);
        mLv = (ListView) findViewById(R.id.lv_category_manager);
        mAdapter = new CategoryMangerAdapter();
        mLv.setAdapter(mAdapter);
        mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(CategoryManagerActivity.this, CategorySettingsActivity.class);
                Bundle bundle = new Bundle();
                // The whole Category object is passed under the key "category_id".
                bundle.putSerializable("category_id", mDatas.get(position));
                intent.putExtras(bundle);
                // Started for a result so that onActivityResult reloads the list when the settings
                // screen closes.
                startActivityForResult(intent, CATEGORY_INFO);
            }
        });
    }

    private void initData(){
        exeGetCategoryList();
    }

    private void exeGetCategoryList(){
        StringRequest request = new StringRequest(Request.Method.POST, "https://portal.store.example/api/v1/storeManage/getCategoryList",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        DebugLog.e("DebugLog", "店铺分类列表 ==> " + response);
                        CategoryManagerResp resp = JSON.parseObject(response, CategoryManagerResp.class);
                        int error = resp.getError();
                        if (error == 0){
                            // The field now points at the list object from the response, not a
                            // copy, so the clear calls in onActivityResult empty that object.
                            mDatas = resp.getData().getList();
                            // Each successful reply carries a new token, which is handed on before
                            // the redraw is posted.
                            TokenUtil.changeToken(resp.getToken());
                            Message.obtain(mHandler, 10002).sendToTarget();
                        }else if ("暂无分类信息".equals(resp.getMessage())){
                            Message.obtain(mHandler, 10002, resp.getMessage()).sendToTarget();
                        }else{
                            Message.obtain(mHandler, 10001, resp.getMessage()).sendToTarget();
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
                Map<String, String> map = new HashMap<>();
                map.put("token", LoginStatus.getToken());
                // Here the sign covers only the token, because it is the map's only entry when
                // makeSign runs.
                map.put("sign", DataSign.makeSign(map));
                return map;
            }
        };
        mQueue.add(request);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_category_manager_add:
                //添加分类
                Intent intent = new Intent(this, CategoryAddActivity.class);
                startActivityForResult(intent, CATEGORY_ADD);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        switch (requestCode){
            case CATEGORY_ADD:
                // Both results reload the same way, whatever resultCode is. The list is emptied
                // first so a "no categories" reply leaves nothing behind, and the adapter is
                // told at once.
                mDatas.clear();
                mAdapter.notifyDataSetChanged();
                exeGetCategoryList();
                break;
            case CATEGORY_INFO:
                mDatas.clear();
                mAdapter.notifyDataSetChanged();
                exeGetCategoryList();
                break;
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void finish() {
        // The screen that opened this one always receives RESULT_OK.
        setResult(RESULT_OK);
        super.finish();
    }

    class CategoryMangerAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            // Follows the current size of mDatas. After a clear and a notify, the list shows no
            // rows until the reload arrives.
            return mDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return mDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are just positions, so they do not stay tied to a category across reloads.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled. A row is inflated, and its TextView cached as the view's tag in a
            // ViewHolder, only when convertView is null. Otherwise the cached holder is reused and
            // only the name text changes.
            if (convertView == null){
                holder = new ViewHolder();
                // With a null parent, the layout_ attributes on the row's root element in XML are
                // not applied.
                convertView = LayoutInflater.from(CategoryManagerActivity.this).inflate(R.layout.list_item_category_manager, null);
                holder.tvName = (TextView) convertView.findViewById(R.id.tv_category_manager_item_name);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }
            CategoryManagerResp.CategoriesData.Category category = (CategoryManagerResp.CategoriesData.Category) getItem(position);
            holder.tvName.setText(category.getName());
            return convertView;
        }

        class ViewHolder{
            TextView tvName;
        }
    }
}
