/*
 * Reply to editing the shop's name, domain or WeChat ID; data carries these three values as
 * strings.
 */
package com.b2b.net.home.shopmanager;

import com.b2b.net.base.BaseResponse;

/**
 *  修改店铺名称/域名/微信号返回类型
 */

public class ShopManagerEditResp extends BaseResponse<ShopManagerEditResp.StoreEditData> {

    public static class StoreEditData {
        /**
         * These names are camel case, while ShopManagerResp holds the same values as store_name
         * and domain; the two replies do not share a type.
         */
        private String storeName; // 店铺名称
        private String storeDomain; // 店铺域名
        private String weixin_no; // 微信号

        public void setStoreName(String storeName) {
            this.storeName = storeName;
        }

        public String getStoreName() {
            return storeName;
        }

        public void setStoreDomain(String storeDomain) {
            this.storeDomain = storeDomain;
        }

        public String getStoreDomain() {
            return storeDomain;
        }

        public void setWeixin_no(String weixin_no) {
            this.weixin_no = weixin_no;
        }

        public String getWeixin_no() {
            return weixin_no;
        }
    }
}
