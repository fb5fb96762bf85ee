/*
 * Shows the user's bound cards and opens the screens to add or manage one. initData clears the
 * list, shows a loading dialog and posts a signed request; the reply fills mDatas. A Handler
 * message then shows either the empty-state layout or the refreshed list, and hides the dialog.
 * The plus icon opens AddCardActivity and a row opens BankSettingActivity with that card; their
 * results decide in onActivityResult whether the list is fetched again. mDatas is shared by the
 * request callback, the handler and the adapter.
 */
package com.b2b.activity.home.bankcard;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.b2b.R;
import com.b2b.activity.base.BaseActivity;
import com.b2b.bean.Bankcard;
import com.b2b.bean.LoginStatus;
import com.b2b.net.base.DataSign;
import com.b2b.net.home.bankcard.BankcardAddedListResp;
import com.b2b.util.DebugLog;
import com.b2b.util.TokenUtil;
import com.b2b.view.common.LoadingDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的银行卡
 */
public class BankCardActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Request codes for the two child screens; they are compared only with requestCode in
     * onActivityResult.
     */
    private final int REQUET_ADD_CARD = 10011;
    private final int REQUET_SET_CARD = 10012;

    private RelativeLayout layout_no_card;
    private ListView lv_bank_card;
    private BankCardAdapter mAdapter;
    /**
     * The adapter's backing list. Each initData clears and refills this same instance rather than
     * replacing it, so the adapter's reads stay valid.
     */
    private List<Bankcard> mDatas;
    private LoadingDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_card);
        initView();
        initData();
    }

    private void initView() {
        setHeadView(R.id.tv_head_name, "银行卡");
        setBack(R.id.iv_back);
        mDialog = new LoadingDialog(this);
        ImageView iv_right = ((ImageView) findViewById(R.id.iv_head_right));
        iv_right.setImageResource(R.mipmap.bankcard_plus);
        iv_right.setOnClickListener(this);
        layout_no_card = ((RelativeLayout) findViewById(R.id.layout_no_card));
        lv_bank_card = ((ListView) findViewById(R.id.lv_bank_card));
        mDatas = new ArrayList<>();
        mAdapter = new BankCardAdapter();
        lv_bank_card.setAdapter(mAdapter);
        lv_bank_card.setOnItemClickListener(this);
    }

    private void initData() {
        // Clearing and notifying before the request empties the visible list at once, so a reload
        // never shows old cards next to new ones. The dialog is dismissed in the handler after
        // either a reply or an error.
        mDialog.show();
        mDatas.clear();
        mAdapter.notifyDataSetChanged();
        StringRequest request = new StringRequest(Request.Method.POST, "https://portal.shop.example/api/v1/bank/cardList",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        DebugLog.e("DebugLog", "银行卡列表 ====> " + response);
                        BankcardAddedListResp bankcardAddedListResp = JSON.parseObject(response, BankcardAddedListResp.class);
                        int error = bankcardAddedListResp.getError();
                        if (error == 0) {
                            // Cards are appended to the list cleared at the start of this call;
                            // the adapter is only notified later, in the handler.
                            mDatas.addAll(bankcardAddedListResp.getData().getList());
                            TokenUtil.changeToken(bankcardAddedListResp.getToken());
                            Message.obtain(mHandler, 10002).sendToTarget();
                        } else {
                            Message.obtain(mHandler, 10001, bankcardAddedListResp.getMessage()).sendToTarget();
                            // The failure code is handed, with this activity, to
                            // LoginStatus.isNeedReLogin.
                            LoginStatus.getInstance().isNeedReLogin(bankcardAddedListResp.getCode(), BankCardActivity.this);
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
                // The signature is computed over a map holding only the token, because sign is
                // added after makeSign returns.
                Map<String, String> map = new HashMap<>();
                map.put("token", LoginStatus.getToken());
                map.put("sign", DataSign.makeSign(map));
                return map;
            }
        };
        mQueue.add(request);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_head_right:
                Intent intent = new Intent(mActivity, AddCardActivity.class);
                startActivityForResult(intent, REQUET_ADD_CARD);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The chosen card goes in the BANKCARD extra, which BankSettingActivity reads with
        // getSerializableExtra. position indexes mDatas directly, matching the adapter's getItem.
        Intent intent = new Intent(mActivity, BankSettingActivity.class);
        if (mDatas != null) {
            Bankcard bankcard = mDatas.get(position);
            intent.putExtra("BANKCARD", bankcard);
        }
        startActivityForResult(intent, REQUET_SET_CARD);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK replies are handled. After adding a card the list is always reloaded.
        // After the settings screen it is reloaded only when that screen reports isEdit true,
        // which it sets after an unbind or a default change.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                //添加银行卡返回
                case REQUET_ADD_CARD:
                    initData();
                    break;
                //点击银行卡进入行卡设置，设置后再返回
                case REQUET_SET_CARD:
                    if (data != null) {
                        boolean isEdit = data.getBooleanExtra("isEdit", false);
                        if (isEdit) {
                            initData();
                        }
                    }
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
                // 10001 carries error text in obj; 10002 only signals that mDatas now holds the
                // reply.
                switch (msg.what) {
                    case 10001:
                        showToast(msg.obj.toString());
                        break;
                    case 10002:
                        // 没有银行卡时显示空白提示
                        if (mDatas.size() == 0) {
                            layout_no_card.setVisibility(View.VISIBLE);
                            lv_bank_card.setVisibility(View.GONE);
                            break;
                        }
                        mAdapter.notifyDataSetChanged();
                        layout_no_card.setVisibility(View.GONE);
                        lv_bank_card.setVisibility(View.VISIBLE);
                        break;
                }
                // Runs after every message, error or success, so the dialog opened in initData
                // closes in both cases.
                if (mDialog.isShowing()) {
                    mDialog.dismiss();
                }
            }
        }
    };

    /**
     * Reads mDatas directly, so it shows the list as it stands whenever notifyDataSetChanged is
     * called. Item ids are simply the positions.
     */
    public class BankCardAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mDatas.size();
        }

        @Override
        public Bankcard getItem(int position) {
            return mDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled. A row is inflated, and its views cached in a ViewHolder tag, only
            // when convertView is null; otherwise the cached holder is reused. For that reason
            // every shown field is set again below on each call.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(BankCardActivity.this).inflate(R.layout.list_item_bank_card, null);
                holder.iv_bank_card_image = ((ImageView) convertView.findViewById(R.id.iv_bank_card_list_item_image));
                holder.tv_bank_card_name = ((TextView) convertView.findViewById(R.id.tv_bank_card_list_item_name));
                holder.tv_bank_card_type = ((TextView) convertView.findViewById(R.id.tv_bank_card_list_item_bank_type));
                holder.tv_bank_card_num = ((TextView) convertView.findViewById(R.id.tv_bank_card_list_item_bank_num));
                holder.iv_bank_card_default = ((ImageView) convertView.findViewById(R.id.iv_bank_card_list_item_default));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Bankcard bankcard = getItem(position);
            holder.tv_bank_card_name.setText(bankcard.getBank_name());
            // The card field is shown after a fixed prefix of three masked groups.
            holder.tv_bank_card_num.setText("**** **** **** " + bankcard.getCard());
            // A scheme prefix is added to getLogo before loading, so the logo value is used
            // without one.
            ImageLoader.getInstance().displayImage("http://" + bankcard.getLogo(), holder.iv_bank_card_image);
            // Both branches set visibility, because a recycled row may still carry the badge state
            // of an earlier card.
            if (bankcard.is_default()) {
                holder.iv_bank_card_default.setVisibility(View.VISIBLE);
            } else {
                holder.iv_bank_card_default.setVisibility(View.GONE);
            }
            return convertView;
        }

        final class ViewHolder {
            ImageView iv_bank_card_image;
            TextView tv_bank_card_name;
            TextView tv_bank_card_type;
            TextView tv_bank_card_num;
            ImageView iv_bank_card_default;
        }

    }

}
