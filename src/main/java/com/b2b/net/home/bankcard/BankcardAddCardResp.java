/*
 * Reply to adding a bank card; its data holds only a message text, next to the envelope's own
 * message field.
 */
package com.b2b.net.home.bankcard;

import com.b2b.net.base.BaseResponse;

/**
 *  添加银行卡返回类型
 */

public class BankcardAddCardResp extends BaseResponse<BankcardAddCardResp.DataCls> {

    public static class DataCls {
        private String message; // 消息内容

        public void setMessage(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }
}
