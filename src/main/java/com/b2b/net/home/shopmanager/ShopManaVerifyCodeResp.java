/*
 * Reply to sending a verification code for changing the shop's phone number; data carries only a
 * message text.
 */
package com.b2b.net.home.shopmanager;

import com.b2b.net.base.BaseResponse;

/**
 *  修改手机号发送验证码返回类型
 */

public class ShopManaVerifyCodeResp extends BaseResponse<ShopManaVerifyCodeResp.DataCls> {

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
