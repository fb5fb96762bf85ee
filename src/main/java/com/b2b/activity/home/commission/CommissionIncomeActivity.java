/*
 * Shows commission earnings for a chosen period as a line chart plus two short lists, one of
 * income rows and one of withdrawal rows. Each load runs when the screen is created and again on
 * every pick from the period popup (1, 3, 6 or 12 months). A load shows a loading dialog, clears
 * the chart lists and sends three signed POST requests through the request queue. Their reply
 * callbacks fill the activity's fields and post messages to mHandler, which pushes data into the
 * chart or the adapters and closes the dialog. The field month is shared state: the popup writes
 * it, and the chart request reads it both for its parameters and when it formats the reply.
 */
package com.b2b.activity.home.commission;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.PopupWindow;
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
import com.b2b.net.home.commission.CommissionImagesResp;
import com.b2b.net.home.commission.CommissionIncomeListResp;
import com.b2b.net.home.commission.CommissionProfitListResp;
import com.b2b.util.DateUtil;
import com.b2b.util.DebugLog;
import com.b2b.util.TokenUtil;
import com.b2b.view.common.LoadingDialog;
import com.b2b.view.common.NoScrollListView;
import com.b2b.view.home.LineView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 收益明细
 */
public class CommissionIncomeActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Message code for a parsed chart reply; the handler also uses the literal codes 10001 for
     * failures and 10002 for list updates.
     */
    private static final int MSG_GET_IMAGES_SUCCESS = 10003;

    private TextView tv_time;
    private LineView lineView;
    private HorizontalScrollView scrollView;
    private LoadingDialog mLoadingDialog;
    private NoScrollListView lv_income;
    private NoScrollListView lv_profit;
    private IncomeListAdapter incomeAdapter;
    private ProfitListAdapter profitAdapter;
    private PopupWindow timeView;
    /**
     * Selected period in months, one of 1, 3, 6 or 12; it starts at 1 in initData and is sent only
     * with the chart request.
     */
    private int month;
    /**
     * Both list fields are replaced wholesale by their reply callbacks, and the adapters read the
     * field on every call, so they see the new list once notified.
     */
    private List<CommissionIncomeListResp.DataCls.Income> mIncomeDatas;
    private List<CommissionProfitListResp.DataCls.Profit> mProfitDatas;
    // 图表数据
    private ArrayList<String> xDatas = new ArrayList<String>();
    /**
     * One y series per chart; the chart reply adds a single series whose values line up index by
     * index with the labels in xDatas.
     */
    private ArrayList<ArrayList<Integer>> yDatas = new ArrayList<ArrayList<Integer>>();

    /**
     * Both list requests always ask for page 1 with 5 rows, which matches the 5-row cap in the
     * adapters.
     */
    private int page = 1;
    private int pageSize = 5;
    
    /**
     * Every network callback reports here by message code instead of touching views directly.
     */
    private Handler mHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            if (msg != null){
                switch (msg.what) {
                case 10001: // 请求失败提示
                    showToast(msg.obj.toString());
                    if (mLoadingDialog.isShowing()) {
                        mLoadingDialog.dismiss();
                    }
                    break;
                case 10002: // 列表数据已更新
                    // Either list reply triggers this, so both adapters refresh each time, even
                    // the one whose data did not change.
                    incomeAdapter.notifyDataSetChanged();
                    profitAdapter.notifyDataSetChanged();
                    break;
                // The chart's reply closes the loading dialog here, a failed request in 10001.
                case MSG_GET_IMAGES_SUCCESS:
                    setmDatas_three_month();
                    if (mLoadingDialog.isShowing()) {
                        mLoadingDialog.dismiss();
                    }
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
        setContentView(R.layout.activity_commission_income);
        initView();
        initData();
    }

    private void initView() {
        setHeadView(R.id.tv_head_name,"收支明细");
        setBack(R.id.iv_back);
        mLoadingDialog = new LoadingDialog(CommissionIncomeActivity.this);

        tv_time = (TextView) findViewById(R.id.tv_head_right);
        tv_time.setVisibility(View.VISIBLE);
        tv_time.setOnClickListener(this);

        scrollView = (HorizontalScrollView) findViewById(R.id.hsv_commission_income);
        lineView = (LineView) findViewById(R.id.lineview_commission_income);
        lineView.setDrawDotLine(false);
        lineView.setShowPopup(LineView.SHOW_POPUPS_ALL);
        
        lv_income = (NoScrollListView) findViewById(R.id.lv_commission_income_income);
        lv_profit = (NoScrollListView) findViewById(R.id.lv_commission_income_profit);
    }

    private void initData() {
        // The default period matches the first request, which runs before the user opens the
        // popup.
        month = 1;

        mIncomeDatas = new ArrayList<CommissionIncomeListResp.DataCls.Income>();
        incomeAdapter = new IncomeListAdapter();
        // Both list views are made non-focusable and share this activity as item-click listener;
        // onItemClick tells them apart by comparing the parent.
        lv_income.setFocusable(false);
        lv_income.setAdapter(incomeAdapter);
        lv_income.setOnItemClickListener(this);
        
        mProfitDatas = new ArrayList<CommissionProfitListResp.DataCls.Profit>();
        profitAdapter = new ProfitListAdapter();
        lv_profit.setFocusable(false);
        lv_profit.setAdapter(profitAdapter);
        lv_profit.setOnItemClickListener(this);
        
        execData();
    }

    /**
     * Posted with a 200 ms delay rather than run at once, so the scroll runs later on the handler,
     * after setmDatas_three_month has returned.
     */
    private void setScrollViewToRight() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
            }
        }, 200);
    }

    /**
     * Hands the shared label and series lists to the chart; these are the same list objects that
     * execData clears before the next load.
     */
    private void setmDatas_three_month() {
        // 底部的文字
        lineView.setBottomTextList(xDatas);
        // 数据
        lineView.setDataList(yDatas);

        setScrollViewToRight();
    }

    @Override
    public void onClick(View view) {
        // Each period option sets the header text and month, closes the popup and reloads all
        // three requests.
        switch (view.getId()) {
        case R.id.tv_head_right:
            setTimeView();
            break;
        case R.id.tv_popup_commission_one_month:
            tv_time.setText("近一月");
            month = 1;// 时间单位（1近一月 / 3 / 6 / 12)
            dismissTimeView();
            execData();
            break;
        case R.id.tv_popup_commission_three_month:
            tv_time.setText("近三月");
            month = 3;
            dismissTimeView();
            execData();
            break;
        case R.id.tv_popup_commission_six_month:
            tv_time.setText("近半年");
            month = 6;
            dismissTimeView();
            execData();
            break;
        case R.id.tv_popup_commission_twelve_month:
            tv_time.setText("近一年");
            month = 12;
            dismissTimeView();
            execData();
            break;
        default:
            break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Any row opens the matching full list screen; the clicked position is not passed on.
        if (parent == lv_income) {
            Intent intent = new Intent(this, IncomeListActivity.class);
            startActivity(intent);
        }else if (parent == lv_profit) {
            Intent intent = new Intent(this, ProfitListActivity.class);
            startActivity(intent);
        }
    }

    /**
     * 时间冼择
     */
    private void setTimeView() {
        // A new popup view and PopupWindow are built on every header tap, with this activity as
        // click listener for the four period options.
        View popupWindow_view = getLayoutInflater().inflate(R.layout.popup_commission_time_view, null, false);
        TextView tv_one_month = (TextView) popupWindow_view.findViewById(R.id.tv_popup_commission_one_month);
        TextView tv_three_month = (TextView) popupWindow_view.findViewById(R.id.tv_popup_commission_three_month);
        TextView tv_six_month = (TextView) popupWindow_view.findViewById(R.id.tv_popup_commission_six_month);
        TextView tv_twelve_month = (TextView) popupWindow_view.findViewById(R.id.tv_popup_commission_twelve_month);

        tv_one_month.setOnClickListener(this);
        tv_three_month.setOnClickListener(this);
        tv_six_month.setOnClickListener(this);
        tv_twelve_month.setOnClickListener(this);

        // The last argument makes the popup focusable.
        timeView = new PopupWindow(popupWindow_view,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        timeView.setAnimationStyle(R.style.commission_popwindow_anim_style);
        timeView.showAsDropDown(tv_time);
        // 触摸弹窗内容时关闭弹窗
        popupWindow_view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the touch unconsumed after the popup is closed.
                dismissTimeView();
                return false;
            }
        });
    }

    private void dismissTimeView() {
        // Clearing timeView after dismissing makes a second call do nothing.
        if (timeView != null && timeView.isShowing()) {
            timeView.dismiss();
            timeView = null;
        }
    }

    private void execData() {
        // The dialog stays up until the chart reply arrives or any of the three requests fails;
        // successful list replies do not close it.
        mLoadingDialog.show();

        // Cleared here so the chart reply appends to empty lists; without this each reload would
        // add labels and a further series to the old ones.
        xDatas.clear();
        yDatas.clear();

        // The three requests go out together and may finish in any order.
        execCommissionImages();
        execIncomeList(); // 收入列表
        execProfitList(); // 提现列表

    }

    /**
     * 获取图表数据
     */
    private void execCommissionImages() {
        // The chart reply is parsed with fastjson; error 0 means success, anything else sends the
        // server's message to the failure case and lets LoginStatus check the code for re-login.
        StringRequest request = new StringRequest(
                Request.Method.POST, "https://portal.example/api/v1/brokerage/brokerage_image", new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        DebugLog.e("DebugLog", "成功 ===> " + response);
                        CommissionImagesResp resp = JSON.parseObject(response, CommissionImagesResp.class);
                        int error = resp.getError();
                        if (error == 0) {

                            List<CommissionImagesResp.DataCls.Content> contents = resp.getData().getList();
                            
                            ArrayList<Integer> yData = new ArrayList<Integer>();
                            // Periods under 6 months label points by month and day, 6 and 12
                            // months by year and month.
                            if (month < 6) {
                                for (CommissionImagesResp.DataCls.Content content : contents) {
                                    // The reply date is in seconds, so it is multiplied by 1000 to
                                    // give milliseconds for DateUtil.
                                    xDatas.add(DateUtil.dateToStringForMMdd(Long.parseLong(content.getDate()+"")*1000));
                                    // Income is scaled by 100 and the cast drops any remaining
                                    // fraction, so 2.5 becomes 250.
                                    yData.add((int) (content.getIncome() * 100));
                                }
                            }else {
                                for (CommissionImagesResp.DataCls.Content content : contents) {
                                    xDatas.add(DateUtil.dateToStringForyyyyMM(Long.parseLong(content.getDate()+"")*1000));
                                    yData.add((int) (content.getIncome() * 100));
                                }
                            }
                            // Only the filled series is added; xDatas was filled in the same loop,
                            // so both lists have one entry per reply item.
                            yDatas.add(yData);
                            
                            // Each successful reply passes its returned token to TokenUtil before
                            // the handler is told.
                            TokenUtil.changeToken(resp.getToken());
                            Message.obtain(mHandler, MSG_GET_IMAGES_SUCCESS).sendToTarget();
                        } else {
                            Message.obtain(mHandler, 10001, resp.getMessage()).sendToTarget();
                            LoginStatus.getInstance().isNeedReLogin(resp.getCode(), CommissionIncomeActivity.this);
                        }
                    }

                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        DebugLog.e("DebugLog", "失败 ===> " + error.getMessage());
                        Message.obtain(mHandler, 10001, "网络异常!").sendToTarget();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("month", "" + month);
                map.put("token", LoginStatus.getInstance().getToken());
                // The sign is computed from the map as it stands, so every entry it must cover has
                // to be put before this line, and the sign itself is not included.
                map.put("sign", DataSign.makeSign(map));
                return map;
            }

        };

        mQueue.add(request);
    }

    /**
     * 获取收入列表
     */
    private void execIncomeList() {
        // Same reply handling as the chart request, except that a success stores the income list
        // and posts code 10002.
        StringRequest request = new StringRequest(Request.Method.POST, "https://portal.example/api/v1/brokerage/income", 
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        DebugLog.e("DebugLog", "成功 ===> " + response);
                        CommissionIncomeListResp resp = JSON.parseObject(response, CommissionIncomeListResp.class);
                        int error = resp.getError();
                        if (error == 0) {
                            mIncomeDatas = resp.getData().getList();
                            TokenUtil.changeToken(resp.getToken());
                            Message.obtain(mHandler, 10002).sendToTarget();
                        } else {
                            Message.obtain(mHandler, 10001, resp.getMessage()).sendToTarget();
                            LoginStatus.getInstance().isNeedReLogin(resp.getCode(), CommissionIncomeActivity.this);
                        }
                    }

                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        DebugLog.e("DebugLog", "失败 ===> " + error.getMessage());
                        Message.obtain(mHandler, 10001, "网络异常!").sendToTarget();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("page", "" + page);
                map.put("pageSize", "" + pageSize);
                // The list requests always send 12 for month, whatever period is selected, so the
                // lists do not follow the popup choice.
                map.put("month", "12");
                map.put("token", LoginStatus.getInstance().getToken());
                map.put("sign", DataSign.makeSign(map));
                return map;
            }

        };

        mQueue.add(request);
    }
    
    /**
     * 获取提现列表
     */
    private void execProfitList() {
        // Same shape as the income request; a success stores the withdrawal list and posts code
        // 10002.
        StringRequest request = new StringRequest(Request.Method.POST, "https://portal.example/api/v1/brokerage/withdraw", 
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        DebugLog.e("DebugLog", "成功 ===> " + response);
                        CommissionProfitListResp resp = JSON.parseObject(response, CommissionProfitListResp.class);
                        int error = resp.getError();
                        if (error == 0) {
                            // The list from the reply replaces the field; the old list object is
                            // dropped.
                            mProfitDatas = resp.getData().getList();
                            TokenUtil.changeToken(resp.getToken());
                            Message.obtain(mHandler, 10002).sendToTarget();
                        } else {
                            Message.obtain(mHandler, 10001, resp.getMessage()).sendToTarget();
                            LoginStatus.getInstance().isNeedReLogin(resp.getCode(), CommissionIncomeActivity.this);
                        }
                    }

                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        DebugLog.e("DebugLog", "失败 ===> " + error.getMessage());
                        Message.obtain(mHandler, 10001, "网络异常!").sendToTarget();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("page", "" + page);
                map.put("pageSize", "" + pageSize);
                map.put("month", "12");
                map.put("token", LoginStatus.getInstance().getToken());
                map.put("sign", DataSign.makeSign(map));
                return map;
            }

        };

        mQueue.add(request);
    }
    
    /**
     * 收入适配器
     */
    public class IncomeListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Shows at most 5 rows: 3 items give 3, 8 items give 5.
            return mIncomeDatas.size() < 5 ? mIncomeDatas.size() : 5;
        }

        @Override
        public Object getItem(int position) {
            return mIncomeDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                // Both adapters inflate the same row layout and fill its three text views with
                // different fields.
                convertView = LayoutInflater.from(CommissionIncomeActivity.this).inflate(R.layout.list_item_commission_list, null);
                holder.tv_time = (TextView) convertView.findViewById(R.id.tv_commission_list_item_time);
                holder.tv_income_withdraw = (TextView) convertView.findViewById(R.id.tv_commission_list_item_income_withdraw);
                holder.tv_profit_account = (TextView) convertView.findViewById(R.id.tv_commission_list_item_profit_account);
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder) convertView.getTag();
            }
            
            // getCount is 0 for an empty list, so this guard matters only if getView is called
            // outside the count.
            if (mIncomeDatas != null && mIncomeDatas.size() > 0) {
                CommissionIncomeListResp.DataCls.Income income = mIncomeDatas.get(position);
                // created_at is a seconds string; it is parsed to a long and multiplied by 1000
                // before formatting.
                holder.tv_time.setText(DateUtil.dateToString(Long.parseLong(income.getCreated_at())*1000));
                // The income amount is turned into text by concatenation, while the third column
                // shows the profit value as returned.
                holder.tv_income_withdraw.setText(""+income.getShouru());
                holder.tv_profit_account.setText(income.getLirun());
            }
            
            return convertView;
        }

        final class ViewHolder {
            TextView tv_time;
            TextView tv_income_withdraw;
            TextView tv_profit_account;
        }
    }
    
    /**
     * 提现适配器
     */
    public class ProfitListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Same 5-row cap as the income adapter.
            return mProfitDatas.size()<5 ? mProfitDatas.size() : 5;
        }

        @Override
        public Object getItem(int position) {
            return mProfitDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(CommissionIncomeActivity.this).inflate(R.layout.list_item_commission_list, null);
                holder.tv_time = (TextView) convertView.findViewById(R.id.tv_commission_list_item_time);
                holder.tv_income_withdraw = (TextView) convertView.findViewById(R.id.tv_commission_list_item_income_withdraw);
                holder.tv_profit_account = (TextView) convertView.findViewById(R.id.tv_commission_list_item_profit_account);
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder) convertView.getTag();
            }
            
            if (mProfitDatas != null && mProfitDatas.size() > 0) {
                CommissionProfitListResp.DataCls.Profit profit = mProfitDatas.get(position);
                // Same seconds-to-milliseconds step as the income rows, here on createtime.
                holder.tv_time.setText(DateUtil.dateToString(Long.parseLong(profit.getCreatetime())*1000));
                holder.tv_income_withdraw.setText(profit.getMoney());
                // The account column shows only the card's tail, or stays blank when the card is
                // null or empty.
                String card = profit.getCard();
                String cardStr = ""; // 卡号
                if (!TextUtils.isEmpty(card)) {
                    // Keeps the last four characters behind a leading "...": "12345678" becomes
                    // "...5678", and Math.max keeps a short card such as "12" whole as "...12".
                    cardStr = "..."+card.substring(Math.max(0, card.length()-4));
                }
                holder.tv_profit_account.setText(cardStr);
            }
            
            return convertView;
        }

        final class ViewHolder {
            TextView tv_time;
            TextView tv_income_withdraw;
            TextView tv_profit_account;
        }
    }
    
}
