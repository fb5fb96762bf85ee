/*
 * Lets the user bind a new card: it collects a cardholder name and a card number, takes a bank
 * choice from ChooseBankActivity, checks them locally and posts them to the server. The complete
 * button copies the inputs into fields, and verify checks them in a fixed order; only when all
 * checks pass does execAddCard send a signed POST. Every outcome (validation failure, server reply
 * or network error) becomes a Handler message, so all toasts and the final finish happen in
 * handleMessage. On success the activity returns RESULT_OK, which makes BankCardActivity reload
 * its list.
 */
package com.b2b.activity.home.bankcard;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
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
import com.b2b.impl.EditTextBankcardWatcher;
import com.b2b.net.base.DataSign;
import com.b2b.net.home.bankcard.BankcardAddCardResp;
import com.b2b.util.DebugLog;
import com.b2b.util.TokenUtil;
import com.b2b.util.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 添加银行卡
 */

public class AddCardActivity extends BaseActivity implements View.OnClickListener {

    private final static int CHOOSE_BANK = 10001;

    /**
     * Handler codes for local validation failures. They are kept apart from 10001, which carries
     * error text in obj, and 10002, which carries success text in obj.
     */
    private final int MSG_NAME_EMPTY = 10011;
    private final int MSG_NUM_EMPTY = 10012;
    private final int MSG_NUM_ERROR = 10013;
    private final int MSG_CARD_EMPTY = 10014;
    private final int MSG_NUM_SHORT = 10015;

    /**
     * mCardtype comes from the bank picker result and is the value sent as cardtype. mCardName is
     * read from the bank label and is only checked for emptiness, never sent.
     */
    private String mCardholderName;
    private String mCardNum;
    private String mCardtype;
    private String mCardName;
    private EditText et_cardholder;
    private EditText et_card_num;
    private TextView tv_bank_name;
    private Button btn_complete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_card);
        initView();
    }

    private void initView() {
        setHeadView(R.id.tv_head_name, "添加银行卡");
        setBack(R.id.iv_back);
        findViewById(R.id.layout_add_bank_card_choose).setOnClickListener(this);
        et_cardholder = ((EditText) findViewById(R.id.et_add_bank_card_cardholder));
        et_card_num = ((EditText) findViewById(R.id.et_add_bank_card_num));
        // verify removes spaces from the number before checking and sending it, so spaces shown in
        // this field do not affect either.
        et_card_num.addTextChangedListener(new EditTextBankcardWatcher(et_card_num));
        btn_complete = ((Button) findViewById(R.id.btn_add_bank_card_complete));
        btn_complete.setOnClickListener(this);
        tv_bank_name = ((TextView) findViewById(R.id.tv_add_bank_name));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //选择银行
            case R.id.layout_add_bank_card_choose:
                Intent intent = new Intent(this, ChooseBankActivity.class);
                startActivityForResult(intent, CHOOSE_BANK);
                break;
            //点击完成
            case R.id.btn_add_bank_card_complete:
                mCardholderName = et_cardholder.getText().toString().trim();
                mCardNum = et_card_num.getText().toString().trim();
                mCardName = tv_bank_name.getText().toString().trim();
                verify();
                break;
        }
    }

    /**
     * 校验数据
     */
    private void verify() {
        // The stripped value stays in mCardNum, so getParams later sends digits only. For example,
        // 1234 5678 9012 3456 becomes a 16-digit string that passes.
        mCardNum = mCardNum.replace(" ", "");
        // Checks stop at the first failure, so only one toast shows, in this order: empty name,
        // empty number, fewer than 6 characters, not 16 to 19 digits, no bank chosen. For example,
        // 12345 gets the short-number message, while 123456789 passes the length test and gets the
        // invalid-number message.
        if (Utils.isEmpty(mCardholderName)) {
            mHandler.sendEmptyMessage(MSG_NAME_EMPTY);

        } else if (Utils.isEmpty(mCardNum)) {
            mHandler.sendEmptyMessage(MSG_NUM_EMPTY);
        } else if (mCardNum.length() < 6) {
            mHandler.sendEmptyMessage(MSG_NUM_SHORT);
        } else if (!checkBankCard(mCardNum)) {
            mHandler.sendEmptyMessage(MSG_NUM_ERROR);

        } else if (Utils.isEmpty(mCardName)) {
            mHandler.sendEmptyMessage(MSG_CARD_EMPTY);

        } else {
            execAddCard();
        }
    }

    /**
     * 添加银行卡
     */
    private void execAddCard() {
        StringRequest request = new StringRequest(Request.Method.POST, "https://portal.shop.example/api/v1/bank/addBankCard",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        DebugLog.e("DebugLog", "添加银行卡 ====> " + response);
                        BankcardAddCardResp bankcardAddCardResp = JSON.parseObject(response, BankcardAddCardResp.class);
                        int error = bankcardAddCardResp.getError();
                        if (error == 0) {
                            // The reply's token replaces the stored one before the success message
                            // is queued, so later requests use the new token.
                            TokenUtil.changeToken(bankcardAddCardResp.getToken());
                            Message.obtain(mHandler, 10002,
                                    bankcardAddCardResp.getData().getMessage()).sendToTarget();
                        } else {
                            Message.obtain(mHandler, 10001, bankcardAddCardResp.getMessage()).sendToTarget();
                            // The failure code is handed, with this activity, to
                            // LoginStatus.isNeedReLogin.
                            LoginStatus.getInstance().isNeedReLogin(bankcardAddCardResp.getCode(), AddCardActivity.this);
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
                Map<String, String> map = new HashMap<>();
                map.put("token", LoginStatus.getToken());
                map.put("card", mCardNum);
                map.put("cardtype", mCardtype);
                map.put("name", mCardholderName);
                map.put("sign", DataSign.makeSign(map));
                return map;
            }
        };
        mQueue.add(request);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any non-null result for the picker is handled regardless of resultCode. mCardtype is
        // overwritten even when no bank_name came back, but the label changes only when a name is
        // present.
        if (data != null) {
            //选择银行后返回
            if (requestCode == CHOOSE_BANK) {
                String bank_name = data.getStringExtra("bank_name");
                mCardtype = data.getStringExtra("cardtype");
                if (bank_name != null) {
                    tv_bank_name.setText(bank_name);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Accepts only a string made entirely of 16 to 19 ASCII digits. matches requires the whole
     * input to fit, so any space or letter fails.
     */
    public static boolean checkBankCard(String card) {
        Pattern p = Pattern.compile("^[0-9]{16,19}$");
        Matcher m = p.matcher(card);
        boolean isMatches = m.matches();
        return isMatches;
    }

    /**
     * Code 10002 sets RESULT_OK before finishing, so the calling list screen reloads.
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
                        showToast(msg.obj.toString());
                        setResult(RESULT_OK);
                        finish();
                        break;
                    case MSG_NAME_EMPTY:
                        showToast("请输入持卡人姓名!");
                        break;
                    case MSG_NUM_EMPTY:
                        showToast("请输入银行卡号!");
                        break;
                    case MSG_NUM_ERROR:
                        showToast("请输入正确的银行卡号!");
                        break;
                    case MSG_CARD_EMPTY:
                        showToast("请选择银行!");
                        break;
                    case MSG_NUM_SHORT:
                        showToast("银行卡卡号不能低于6位!");
                        break;
                }
            }
        }
    };

}
