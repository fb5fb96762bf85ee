/*
 * Reply to logging in: the session token sits in the envelope's token field, while data holds the
 * user's id, phone, shop avatar and shop name. RegisterResp extends this class unchanged, so both
 * replies are read the same way.
 */
package com.b2b.net.login;

import com.b2b.net.base.BaseResponse;

/**
 *  登录请求返回类型, 令牌在根节点的token中
 */

public class LoginResp extends BaseResponse<LoginResp.DataCls> {

    public static class DataCls {
        private int id; // 用户id
        private String phone; // 手机号
        private String store_img; // 店铺头像
        private String store_name; // 店铺名称

        public void setId(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getPhone() {
            return phone;
        }

        public void setStore_img(String store_img) {
            this.store_img = store_img;
        }

        public String getStore_img() {
            return store_img;
        }

        public void setStore_name(String store_name) {
            this.store_name = store_name;
        }

        public String getStore_name() {
            return store_name;
        }
    }
}
