/*
 * Shows the settings screen for one shop category passed in the launching intent. It offers a
 * switch that posts the category's visibility flag, a paged list of the goods filed under it with
 * a delete icon per item, a button that deletes the whole category, and links to add goods or pick
 * a page style. Every server call is a Volley POST queued on mQueue with a token and a sign; its
 * listener parses the reply with fastjson and posts a Message to mHandler, which shows toasts,
 * refreshes the list or closes the screen. The goods list lives in mDatas and is filled page by
 * page by execGoodsList. page, totalPage and mDatas are shared by onResume, the scroll listener
 * and the request callbacks.
 */
package com.b2b.activity.home.shopmanager.category;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.b2b.R;
import com.b2b.activity.base.BaseActivity;
import com.b2b.activity.home.goodsmanager.GoodsManagerActivity;
import com.b2b.bean.LoginStatus;
import com.b2b.net.base.DataSign;
import com.b2b.net.home.goodsmanager.CategoryGoodListResp;
import com.b2b.net.home.shopmanager.CategoryManagerResp;
import com.b2b.net.home.shopmanager.DeleteCategoryGoodsResp;
import com.b2b.net.home.shopmanager.DeleteCategoryResp;
import com.b2b.net.home.shopmanager.ShowOrHideCategoryResp;
import com.b2b.util.DebugLog;
import com.b2b.util.TokenUtil;
import com.b2b.util.Utils;
import com.b2b.view.shop_manager.ConfirmDeleteDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own click listener for the add, page-settings and delete views; the switch, the list
 * scroll and each row's delete icon get their own listeners.
 */
public class CategorySettingsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Message codes handled by mHandler; 10001 (error toast) and 10002 (category deleted) are used
     * as bare numbers elsewhere, so these values must stay distinct from them.
     */
    public static final int MSG_SHOW_HIDE_SUCCESS = 10003;
    public static final int MSG_CATEGORY_LIST_SUCCESS = 10004;

    /**
     * Extra key under which the caller puts a serialized category; the same key carries the
     * integer category id to CategoryPageActivity.
     */
    public static final String CATEGORY_INFO = "category_id";
    /**
     * Request code for CategoryPageActivity, matched in onActivityResult.
     */
    public static final int REQUEST_CODE = 0;
    private TextView mTvDelete;
    private ListView mListView;
    private CategoryManagerResp.CategoriesData.Category category;

    private CheckBox mCbSwitch;

    /**
     * Last page number requested; 0 means none yet, and execGoodsList raises it before sending, so
     * the first request asks for page 1.
     */
    private int page;
    private int pageSize = 10;
    /**
     * Goods loaded so far, appended page after page and drawn by CategoryAdapter; onResume clears
     * it and execDeleteCategoryGoods removes from it.
     */
    private List<CategoryGoodListResp.DataCls.Products> mDatas;

    public static final int MSG_DELETE_GOODS_SUCCESS = 10005;

    /**
     * Visibility flag sent to the server, read from the category and then set by the switch:
     * checked gives 0, unchecked gives 1.
     */
    private int is_appear;

    /**
     * Page count from the last successful list reply; it stays 0 until one arrives, which sends
     * the scroll listener to its no-more toast.
     */
    private int totalPage;
    private TextView tv_switch;

    private CategoryAdapter adapter;
    private TextView tv_no_data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_settings);
        // initData must run before initView, because initView reads category and is_appear to set
        // the switch.
        initData();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs after onCreate and every time the screen comes back, for example from
        // GoodsManagerActivity, so the list is rebuilt from page 1 instead of adding to old rows.
        page = 0;
        mDatas.clear();
        adapter.notifyDataSetChanged();
        execGoodsList();
    }

    /**
     * Without extras category stays null; the delete and show/hide requests then send an empty
     * category_id.
     */
    private void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            category = (CategoryManagerResp.CategoriesData.Category) bundle.getSerializable(CATEGORY_INFO);
            // The flag arrives as a string and must parse as an integer, or parseInt throws and
            // the activity fails to start.
            is_appear = Integer.parseInt(category.getIs_appear());
        }

        mDatas = new ArrayList<CategoryGoodListResp.DataCls.Products>();
    }

    private void initView() {

        setBack(R.id.iv_category_settings_back);
        findViewById(R.id.iv_category_settings_add).setOnClickListener(this);
        findViewById(R.id.tv_category_settings_page_settings).setOnClickListener(this);

        tv_no_data = (TextView) findViewById(R.id.tv_category_settings_no_data);

        mTvDelete = (TextView) findViewById(R.id.tv_category_settings_delete);
        mTvDelete.setOnClickListener(this);
        mListView = (ListView) findViewById(R.id.lv_category_settigns);
        // The scroll listener drives paging: stopping at the bottom loads the next page.
        mListView.setOnScrollListener(onScrollListener);

        adapter = new CategoryAdapter();
        mListView.setAdapter(adapter);

        mCbSwitch = (CheckBox) findViewById(R.id.cb_category_settings_switch);
        tv_switch = (TextView) findViewById(R.id.tv_category_settings_switch);

        // The switch mirrors is_appear: 1 leaves it unchecked, any other value checks it, and the
        // label text is chosen by the same rule.
        if (category != null) {
            if (is_appear == 1) {
                tv_switch.setText("显示该分类");
                mCbSwitch.setChecked(false);
            } else {
                tv_switch.setText("隐藏该分类");
                mCbSwitch.setChecked(true);
            }
        }


        // The listener is attached after the setChecked calls above, so setting the initial state
        // sends no request; only a user toggle posts the new flag.
        mCbSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    is_appear = 0;
                } else {
                    is_appear = 1;
                }

                execShowHideCategory();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // One Intent is built per click, and only the matching branch sets its target; the first
        // two branches read category's id directly, so category must not be null there.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.iv_category_settings_add:
                intent.setClass(this, GoodsManagerActivity.class);
                Bundle bundle = new Bundle();
                // GoodsManagerActivity gets a flag and the category id as a string; when it
                // returns, onResume reloads the list.
                bundle.putBoolean("is_from_category", true);
                bundle.putString("category_id", category.getId());
                intent.putExtras(bundle);
                startActivity(intent);
                break;

            case R.id.tv_category_settings_page_settings:
                intent.setClass(this, CategoryPageActivity.class);
                // The page settings screen receives the id and the current style as ints, so both
                // strings must be numeric; its answer comes back through onActivityResult.
                intent.putExtra(CATEGORY_INFO, Integer.parseInt(category.getId()));
                intent.putExtra("style_id", Integer.parseInt(category.getStyle_id()));
                startActivityForResult(intent, REQUEST_CODE);

                break;

            case R.id.tv_category_settings_delete:
                pupDeleteCategoryDialog();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE:
                // no result data when the page settings screen is left without a choice
                if (data != null) {
                    // A reply without curStyle falls back to style 1; the value is stored on
                    // category as a string, so the next page-settings launch passes the chosen
                    // style.
                    int curStyle = data.getIntExtra("curStyle", 1);
                    category.setStyle_id("" + curStyle);
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Asks for confirmation before deleting the whole category: cancel only dismisses, confirm
     * calls execDeleteCategory.
     */
    private void pupDeleteCategoryDialog() {
        ConfirmDeleteDialog deleteDialog = new ConfirmDeleteDialog(this);
        deleteDialog.setDeleteOnClickListener(new ConfirmDeleteDialog.DeleteOnClickListener() {
            @Override
            public void onNegative(DialogInterface dialog) {
                dialog.dismiss();
            }

            @Override
            public void onPositive(DialogInterface dialog) {
                execDeleteCategory();
            }
        });
        deleteDialog.show();
    }

    /**
     * statue is the item's Supper_del value and position its row index, both fixed when the row
     * was last bound.
     */
    private void pupDeleteGoodsDialog(final String statue, final int position) {
        ConfirmDeleteDialog deleteDialog = new ConfirmDeleteDialog(this);
        deleteDialog.setDeleteOnClickListener(new ConfirmDeleteDialog.DeleteOnClickListener() {
            @Override
            public void onNegative(DialogInterface dialog) {
                dialog.dismiss();
            }

            @Override
            public void onPositive(DialogInterface dialog) {
                // An item whose status is "1" is not deleted: the request is sent and the dialog
                // dismissed only for other values.
                if (!"1".equals(statue)) {
                    DebugLog.e("DebugLog", "删除 ====> " + position);
                    execDeleteCategoryGoods(position);
                    dialog.dismiss();
                }
            }
        });
        deleteDialog.show();
    }

    private void execDeleteCategory() {

        // On success mHandler shows a toast, sets RESULT_OK and finishes this screen.
        StringRequest request = new StringRequest(Request.Method.POST, "https://portal.shop.example/api/v1/storeManage/delCategoryById", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {

                DebugLog.e("DebugLog", "删除分类 ==> " + s);

                DeleteCategoryResp resp = JSON.parseObject(s, DeleteCategoryResp.class);
                int error = resp.getError();
                if (error == 0) {

                    Message.obtain(mHandler, 10002, "删除成功").sendToTarget();

                } else {
                    Message.obtain(mHandler, 10001, resp.getMessage()).sendToTarget();

                    // Only this request hands a failure code to LoginStatus.isNeedReLogin; the
                    // other calls just show the message.
                    LoginStatus.getInstance().isNeedReLogin(resp.getCode(), CategorySettingsActivity.this);
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                DebugLog.e("DebugLog", "删除分类 ==> " + volleyError.getMessage());
                Message.obtain(mHandler, 10001, "网络异常").sendToTarget();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                // An empty id is sent when no category was passed in.
                String category_id = "";
                if (category != null) {
                    category_id = category.getId();
                }
                params.put("category_id", category_id);
                params.put("token", LoginStatus.getToken());
                // makeSign receives the map after category_id and token are in it, so sign must
                // stay the last entry put; every request here follows the same order.
                params.put("sign", DataSign.makeSign(params));
                return params;
            }
        };
        mQueue.add(request);
    }

    /**
     * Sends the is_appear value the switch listener has already set; the label changes only after
     * a successful reply.
     */
    private void execShowHideCategory() {


        StringRequest request = new StringRequest(Request.Method.POST, "https://portal.shop.example/api/v1/StoreManage/categoryHideOrShow", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {

                DebugLog.e("DebugLog", "显示/隐藏分类 ==> " + s);

                ShowOrHideCategoryResp resp = JSON.parseObject(s, ShowOrHideCategoryResp.class);
                int error = resp.getError();
                if (error == 0) {
                    Message.obtain(mHandler, MSG_SHOW_HIDE_SUCCESS, "操作成功").sendToTarget();

                } else {
                    Message.obtain(mHandler, 10001, resp.getMessage()).sendToTarget();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                DebugLog.e("DebugLog", "显示/隐藏分类 ==> " + volleyError.getMessage());
                Message.obtain(mHandler, 10001, "网络异常").sendToTarget();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                String category_id = "";
                if (category != null) {
                    category_id = category.getId();
                }
                params.put("category_id", category_id);
                // is_appear is read when Volley builds the body, so the request carries the latest
                // switch state.
                params.put("is_appear", is_appear + "");
                params.put("token", LoginStatus.getToken());
                params.put("sign", DataSign.makeSign(params));
                return params;
            }
        };
        mQueue.add(request);
    }


    /**
     * The Handler is created while the activity is constructed, so it is bound to that thread's
     * looper and every case runs there. msg.obj must be a non-null object for the toast cases.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
                switch (msg.what) {

                    // error message
                    case 10001:
                        showToast(msg.obj.toString());
                        break;

                    // category deleted
                    case 10002:
                        showToast(msg.obj.toString());
                        setResult(RESULT_OK);
                        finish();
                        break;

                    case MSG_SHOW_HIDE_SUCCESS:

                        // Relabels the switch from is_appear as it stands when the message is
                        // handled, using the same rule as initView.
                        if (is_appear == 1) {
                            tv_switch.setText("显示该分类");
                        } else {
                            tv_switch.setText("隐藏该分类");
                        }

                        break;

                    case MSG_CATEGORY_LIST_SUCCESS:
                        // Shows the list when it holds rows and the empty-state text otherwise;
                        // for example, a first page with no goods hides the ListView.
                        adapter.notifyDataSetChanged();

                        if (mDatas.size() > 0) {
                            tv_no_data.setVisibility(View.GONE);
                            mListView.setVisibility(View.VISIBLE);
                        } else {
                            tv_no_data.setVisibility(View.VISIBLE);
                            mListView.setVisibility(View.GONE);
                        }

                        break;

                    case MSG_DELETE_GOODS_SUCCESS:
                        showToast(msg.obj.toString());
                        break;
                }
            }
        }
    };


    /**
     * Raises page before sending, so page names the page in flight; a successful reply appends its
     * rows to mDatas, and a failure moves page back. Example: with totalPage 3, onResume asks for
     * page 1, two bottom scrolls ask for 2 and 3, and a third finds page equal to totalPage and
     * shows the no-more toast.
     */
    private void execGoodsList() {
        page++;

        StringRequest request = new StringRequest(Request.Method.POST, "https://portal.shop.example/api/v1/StoreManage/categoryProductList", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                DebugLog.e("DebugLog", "成功 ===> " + response);
                CategoryGoodListResp resp = JSON.parseObject(response, CategoryGoodListResp.class);
                int error = resp.getError();
                if (error == 0) {

                    // totalPage is refreshed from every successful reply, so the scroll check uses
                    // the latest count.
                    totalPage = resp.getData().getTotalPage();
                    mDatas.addAll(resp.getData().getList());

                    TokenUtil.changeToken(resp.getToken());
                    Message.obtain(mHandler, MSG_CATEGORY_LIST_SUCCESS).sendToTarget();

                } else {
                    page--; // the page was not loaded: the next scroll asks for it again
                    Message.obtain(mHandler, 10001, resp.getMessage()).sendToTarget();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DebugLog.e("DebugLog", "失败 ===> " + error.getMessage());
                // This is the same rollback as for a server error: if page was 2, it returns to 1,
                // and the next bottom scroll asks for page 2 again.
                page--;
                Message.obtain(mHandler, 10001, "网络异常!").sendToTarget();

            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();
                // page is read when the body is built, after the increment at the top of the
                // method.
                params.put("page", page + "");
                params.put("page_size", pageSize + "");
                // category is used here without a null check, so this call needs a category from
                // the extras.
                params.put("category_id", category.getId() + "");
                params.put("token", LoginStatus.getToken());
                params.put("sign", DataSign.makeSign(params));

                return params;
            }
        };

        mQueue.add(request);

    }

    private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Loads more only when scrolling stops with the last row on screen, so one stop at the
            // bottom sends at most one request.
            if (scrollState == SCROLL_STATE_IDLE) {

                if (mListView.getLastVisiblePosition() == (mListView.getCount() - 1)) {
                    // page < totalPage means more pages exist on the server.
                    if (page < totalPage) {
                        execGoodsList();
                    } else {
                        showToast("没有更多了");
                    }

                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    };


    /**
     * Draws mDatas directly; getItem returns null and item ids are the positions, so rows are read
     * by index from mDatas.
     */
    class CategoryAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            return mDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;

            // Rows are inflated once and then recycled; the ViewHolder kept in the tag avoids
            // repeated findViewById calls on reuse.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(CategorySettingsActivity.this).inflate(R.layout.list_item_category_settings, null);
                holder.iv_goods = (ImageView) convertView.findViewById(R.id.iv_order_item_goods_item_pic);
                holder.iv_delete = (ImageView) convertView.findViewById(R.id.iv_category_settings_item_goods_delete);
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_category_settings_item_goods_name);
                holder.tv_price = (TextView) convertView.findViewById(R.id.tv_category_settings_item_goods_price);
                holder.tv_commission = (TextView) convertView.findViewById(R.id.tv_category_settings_item_goods_commission);
                holder.tv_sale = (TextView) convertView.findViewById(R.id.tv_category_settings_item_goods_sale);
                holder.tv_stock = (TextView) convertView.findViewById(R.id.tv_category_settings_item_goods_stock);
                holder.tv_share = (TextView) convertView.findViewById(R.id.tv_category_settings_item_goods_share);
                holder.tv_statue = (TextView) convertView.findViewById(R.id.tv_category_settings_item_goods_statue);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            CategoryGoodListResp.DataCls.Products products = mDatas.get(position);
            if (products != null) {

                // The status label shows when Supper_del is "1", the same value that
                // pupDeleteGoodsDialog checks before deleting.
                if ("1".equals(products.getSupper_del())) {
                    holder.tv_statue.setVisibility(View.VISIBLE);
                } else {
                    holder.tv_statue.setVisibility(View.GONE);
                }

                holder.tv_name.setText(products.getProduct_name());
                holder.tv_price.setText("￥" + products.getPrice());
                holder.tv_commission.setText("佣金：￥" + products.getYongjin());
                holder.tv_sale.setText(products.getSale());
                holder.tv_stock.setText(products.getStock_num());
                holder.tv_share.setText(products.getShare_num());

                // Items without an image get the launcher icon, which also replaces any picture
                // left from a recycled row.
                if (!Utils.isEmpty(products.getImg())) {
                    imageLoader.displayImage(products.getImg(), holder.iv_goods);
                } else {
                    holder.iv_goods.setImageResource(R.mipmap.ic_launcher);
                }

                final String statue = products.getSupper_del();

                // The click listener is replaced on each bind, so a recycled row deletes the item
                // it currently shows, with that item's status and index.
                holder.iv_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pupDeleteGoodsDialog(statue, position);
                    }
                });

            }

            return convertView;
        }

        class ViewHolder {
            ImageView iv_delete;
            ImageView iv_goods;
            TextView tv_name;
            TextView tv_price;
            TextView tv_commission;
            TextView tv_sale;
            TextView tv_stock;
            TextView tv_share;
            TextView tv_statue;
        }
    }

    /**
     * Deletes one goods item from this category on the server and, on success, drops it from
     * mDatas and redraws; position must be valid in mDatas when the dialog is confirmed.
     */
    private void execDeleteCategoryGoods(final int position) {
        // the goods tapped, whatever the list holds when the request is sent or answered
        final CategoryGoodListResp.DataCls.Products products = mDatas.get(position);

        StringRequest request = new StringRequest(Request.Method.POST, "https://portal.shop.example/api/v1/CatProManage/delCategoryProduct", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {

                DebugLog.e("DebugLog", "删除分类下商品 ==> " + s);

                DeleteCategoryGoodsResp resp = JSON.parseObject(s, DeleteCategoryGoodsResp.class);
                int error = resp.getError();
                if (error == 0) {

                    // Removal is by object, not by index, so rows shifted by another delete or by
                    // a new page do not cause the wrong row to be removed.
                    mDatas.remove(products);
                    adapter.notifyDataSetChanged();

                    Message.obtain(mHandler, MSG_DELETE_GOODS_SUCCESS, "删除成功").sendToTarget();

                } else {
                    Message.obtain(mHandler, 10001, resp.getMessage()).sendToTarget();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                DebugLog.e("DebugLog", "删除分类下商品 ==> " + volleyError.getMessage());
                Message.obtain(mHandler, 10001, "网络异常").sendToTarget();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                String category_id = "";
                if (category != null) {
                    category_id = category.getId();
                }
                params.put("category_id", category_id);
                params.put("product_id", products.getProduct_id());
                params.put("token", LoginStatus.getToken());
                params.put("sign", DataSign.makeSign(params));
                return params;
            }
        };
        mQueue.add(request);
    }


}
