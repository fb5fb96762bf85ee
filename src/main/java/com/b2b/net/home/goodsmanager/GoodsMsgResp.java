/*
 * Shared reply for deleting, pinning or marking a product as hot; data carries only a message
 * text.
 */
package com.b2b.net.home.goodsmanager;

import com.b2b.net.base.BaseResponse;

/**
 *  商品删除/置顶/热销返回类型
 */

public class GoodsMsgResp extends BaseResponse<GoodsMsgResp.DataCls> {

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
