/*
 * Reply listing the banks a card can be added for; data wraps a list of nested Bankcard entries,
 * each holding an id, a name and a logo address.
 */
package com.b2b.net.home.bankcard;

import com.b2b.net.base.BaseResponse;

import java.util.List;

/**
 *  支持的银行列表返回类型
 */

public class BankcardSupportListResp extends BaseResponse<BankcardSupportListResp.BankcardList> {

    public static class BankcardList {
        private List<Bankcard> list; // 银行列表

        public void setList(List<Bankcard> list) {
            this.list = list;
        }

        public List<Bankcard> getList() {
            return list;
        }

        /**
         * This nested type is distinct from the com.b2b.bean Bankcard used for added cards,
         * despite the same simple name.
         */
        public static class Bankcard {
            private String id; // 银行id, 作为cardtype提交
            private String bank_name; // 银行名称
            /**
             * The scheme is missing, so the value is not a complete URL as delivered.
             */
            private String logo; // 银行图标地址(不带http://)

            public void setId(String id) {
                this.id = id;
            }

            public String getId() {
                return id;
            }

            public void setBank_name(String bank_name) {
                this.bank_name = bank_name;
            }

            public String getBank_name() {
                return bank_name;
            }

            public void setLogo(String logo) {
                this.logo = logo;
            }

            public String getLogo() {
                return logo;
            }
        }
    }
}
