/*
 * Wraps the reply to setting a default bank card in SetDefaultCard, holding one message string
 * reached only through setMessgae and getMessgae.
 */
package com.b2b.net.home.bankcard;

import com.b2b.net.base.BaseResponse;

/**
 *  设置默认银行卡结果请求返回类型
 */

public class BankcardSetDefCardResp extends BaseResponse<BankcardSetDefCardResp.SetDefaultCard> {
    public static class SetDefaultCard {
        private String message; //消息内容
        public void setMessgae(String message) {
            this.message = message;
        }
        public String getMessgae() {
            return message;
        }
    }
}
