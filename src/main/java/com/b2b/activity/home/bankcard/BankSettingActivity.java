/*
 * Shows one bound card passed in by BankCardActivity and lets the user make it the default or
 * unbind it. onCreate reads the card from the intent, init binds and fills the views, and
 * initCardInfo sets up the default switch and the unbind button according to whether the card is
 * already default. Each action posts a signed request, and the reply reaches mHandler as a
 * message. A successful unbind closes the screen; a successful default change marks the card and
 * sets the controls up again. isEdit records that the server accepted a change, and the finish
 * override reports it back with RESULT_OK.
 */
package com.b2b.activity.home.bankcard;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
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
import com.b2b.net.home.bankcard.BankcardRemoveCardResp;
import com.b2b.util.DebugLog;
import com.b2b.util.TokenUtil;
import com.b2b.view.bank.UnbundBankcardDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

/**
 * 银行卡设置
 */

public class BankSettingActivity extends BaseActivity {

    /**
     * Handler code for a successful default change, distinct from 10001 (error text) and 10002
     * (unbind done).
     */
    private final int MSG_SET_DEFAULT_SUCCESS = 10013;

    /**
     * Starts false and becomes true only in the handler, after a successful unbind or default
     * change. setResult sends it as the isEdit extra.
     */
    private boolean isEdit;
    private ImageView iv_image;
    private TextView tv_bank_name;
    private TextView tv_bank_type;
    private TextView tv_bank_num;
    private ImageView iv_default;
    private Button btn_unbind;

    /**
     * The card on show. Its id is sent in both requests, and its default flag picks the branch in
     * initCardInfo.
     */
    private Bankcard mBankcard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_card_setting);
        Intent intent = getIntent();
        if (intent != null) {
            // init reads mBankcard directly, so this screen expects to be started with the
            // BANKCARD extra.
            mBankcard = (Bankcard) intent.getSerializableExtra("BANKCARD");
        }
        init();
    }

    private void init() {
        setHeadView(R.id.tv_head_name, "银行卡设置");
        setBack(R.id.iv_back);

        iv_image = ((ImageView) findViewById(R.id.iv_bank_card_setting_image));
        tv_bank_name = ((TextView) findViewById(R.id.tv_bank_card_setting_name));
        tv_bank_type = ((TextView) findViewById(R.id.tv_bank_card_setting_bank_type));
        tv_bank_num = ((TextView) findViewById(R.id.tv_bank_card_setting_bank_num));
        iv_default = ((ImageView) findViewById(R.id.iv_bank_card_setting_default));
        btn_unbind = ((Button) findViewById(R.id.btn_bank_card_setting_unbind));

        tv_bank_name.setText(mBankcard.getBank_name());
        tv_bank_num.setText("**** **** **** " + mBankcard.getCard());
        // The logo value gets a scheme prefix before loading, as in the card list.
        ImageLoader.getInstance().displayImage("http://" + mBankcard.getLogo(), iv_image);

        initCardInfo();
    }

    /**
     * 初始化银行卡信息（是否是默认银行卡、是否能解绑）
     */
    private void initCardInfo() {
        // This method also reruns after a default change. Each run sets the texts, icon,
        // background and listeners again, replacing what the earlier run set.
        tv_bank_name.setText(mBankcard.getBank_name());
        tv_bank_num.setText("**** **** **** " + mBankcard.getCard());
        // 默认银行卡不支持删除和设置
        if (mBankcard.is_default()) {
            iv_default.setImageResource(R.mipmap.goods_manager_switch_yes);
            iv_default.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showToast("默认银行卡不支持该操作!");
                }
            });

            btn_unbind.setBackgroundResource(R.drawable.corner_bg_gray);
            btn_unbind.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showToast("默认银行卡不支持解绑!");
                }
            });

        } else {
            iv_default.setImageResource(R.mipmap.goods_manager_switch_no);
            iv_default.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    execSetDefaultCard();
                }
            });

            btn_unbind.setBackgroundResource(R.drawable.shape_button);
            btn_unbind.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A confirmation dialog guards unbinding. Only the positive choice sends the
                    // remove request, and the dialog is dismissed first in both choices.
                    UnbundBankcardDialog dialog = new UnbundBankcardDialog(mActivity);
                    dialog.setOnClickListener(new UnbundBankcardDialog.UnbundOnClickListener() {
                        @Override
                        public void onNegative(DialogInterface dialog) {
                            dialog.dismiss();
                        }
                        @Override
                        public void onPositive(DialogInterface dialog) {
                            dialog.dismiss();
                            execRemoveCard();
                        }
                    });
                    dialog.show();
                }
            });

        }
    }

    /**
     * 解绑银行卡
     */
    private void execRemoveCard() {
        StringRequest request = new StringRequest(Request.Method.POST, "https://portal.shop.example/api/v1/bank/remove_card",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        DebugLog.e("DebugLog", "解绑银行卡 ====> " + response);
                        BankcardRemoveCardResp bankcardRemoveCardResp = JSON.parseObject(response, BankcardRemoveCardResp.class);
                        int error = bankcardRemoveCardResp.getError();
                        // Both requests in this class parse into BankcardRemoveCardResp and treat
                        // error 0 as success. On success the stored token is replaced before the
                        // message is queued.
                        if (error == 0) {
                            TokenUtil.changeToken(bankcardRemoveCardResp.getToken());
                            Message.obtain(mHandler, 10002, "解绑成功!").sendToTarget();
                        } else {
                            Message.obtain(mHandler, 10001, bankcardRemoveCardResp.getMessage()).sendToTarget();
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
                // makeSign sees only id and token, since sign is put after it is computed.
                map.put("id", mBankcard.getId());
                map.put("token", LoginStatus.getToken());
                map.put("sign", DataSign.makeSign(map));
                return map;
            }
        };
        mQueue.add(request);
    }

    /**
     * 设置默认银行卡
     */
    private void execSetDefaultCard() {
        StringRequest request = new StringRequest(Request.Method.POST, "https://portal.shop.example/api/v1/bank/is_default",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        DebugLog.e("DebugLog", "设置默认银行卡 ====> " + response);
                        BankcardRemoveCardResp bankcardRemoveCardResp = JSON.parseObject(response, BankcardRemoveCardResp.class);
                        int error = bankcardRemoveCardResp.getError();
                        if (error == 0) {
                            // The local card is marked default inside the callback, before the
                            // handler reruns initCardInfo. That rerun therefore takes the default
                            // branch and locks both controls.
                            mBankcard.setIs_default(true);
                            TokenUtil.changeToken(bankcardRemoveCardResp.getToken());
                            Message.obtain(mHandler, MSG_SET_DEFAULT_SUCCESS, "设置成功!").sendToTarget();
                        } else {
                            Message.obtain(mHandler, 10001, bankcardRemoveCardResp.getMessage()).sendToTarget();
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
                map.put("id", mBankcard.getId());
                map.put("token", LoginStatus.getToken());
                map.put("sign", DataSign.makeSign(map));
                return map;
            }
        };
        mQueue.add(request);
    }

    @Override
    public void finish() {
        setResult();
        super.finish();
    }

    private void setResult() {
        Intent intent = new Intent();
        intent.putExtra("isEdit", isEdit);
        setResult(RESULT_OK, intent);
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
                switch (msg.what) {
                    case 10001:
                        showToast(msg.obj.toString());
                        break;
                    case 10002:
                        // isEdit must be set before finish, because finish reads it in setResult.
                        isEdit = true;
                        showToast(msg.obj.toString());
                        finish();
                        break;
                    case MSG_SET_DEFAULT_SUCCESS: // 设置成功
                        isEdit = true;
                        showToast(msg.obj.toString());
                        // The screen stays open; initCardInfo reruns to switch the icon and the
                        // button to the default state.
                        initCardInfo();
                        break;
                }
            }
        }
    };

}
