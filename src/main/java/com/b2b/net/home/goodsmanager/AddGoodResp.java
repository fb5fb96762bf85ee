/*
 * Reply to putting a product on sale in the shop; data carries only a message text.
 */
package com.b2b.net.home.goodsmanager;

import com.b2b.net.base.BaseResponse;

/**
 *  商品售卖(加入店铺)返回类型
 */

public class AddGoodResp extends BaseResponse<AddGoodResp.DataCls> {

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
