/*
 * Wraps the reply to a bank card removal in RemoveCard, whose one message string is set and read
 * through setMessgae and getMessgae.
 */
package com.b2b.net.home.bankcard;

import com.b2b.net.base.BaseResponse;

/**
 *  用户银行卡删除结果请求返回类型
 */

public class BankcardRemoveCardResp extends BaseResponse<BankcardRemoveCardResp.RemoveCard> {
    public static class RemoveCard {
        private String message; //消息内容
        public void setMessgae(String message) {
            this.message = message;
        }
        public String getMessgae() {
            return message;
        }
    }
}
