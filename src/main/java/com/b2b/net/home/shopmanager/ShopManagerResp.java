/*
 * Reply with the shop's management details: phone, category count, domain, name, WeChat ID and
 * avatar image. All of them are strings except the count.
 */
package com.b2b.net.home.shopmanager;

import com.b2b.net.base.BaseResponse;

/**
 *  店铺管理信息返回类型
 */

public class ShopManagerResp extends BaseResponse<ShopManagerResp.StoreManagerData> {

    public static class StoreManagerData {
        private String tel; // 店铺电话
        /**
         * Category total as an int, so it needs no parsing, unlike the string ids in
         * CategoryManagerResp.
         */
        private int category_count; // 分类数量
        private String domain; // 店铺域名(不带后缀)
        private String store_name; // 店铺名称
        private String weixin_no; // 微信号
        private String store_img; // 店铺头像

        public void setTel(String tel) {
            this.tel = tel;
        }

        public String getTel() {
            return tel;
        }

        public void setCategory_count(int category_count) {
            this.category_count = category_count;
        }

        public int getCategory_count() {
            return category_count;
        }

        public void setDomain(String domain) {
            this.domain = domain;
        }

        public String getDomain() {
            return domain;
        }

        public void setStore_name(String store_name) {
            this.store_name = store_name;
        }

        public String getStore_name() {
            return store_name;
        }

        public void setWeixin_no(String weixin_no) {
            this.weixin_no = weixin_no;
        }

        public String getWeixin_no() {
            return weixin_no;
        }

        public void setStore_img(String store_img) {
            this.store_img = store_img;
        }

        public String getStore_img() {
            return store_img;
        }
    }
}
