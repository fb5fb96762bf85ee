/*
 * Paged reply of withdrawal records: data gives the total page count and the current page's
 * records, each holding a time, an amount and a card number kept as text.
 */
package com.b2b.net.home.commission;

import com.b2b.net.base.BaseResponse;

import java.util.List;

/**
 *  提现列表返回类型
 */

public class CommissionProfitListResp extends BaseResponse<CommissionProfitListResp.DataCls> {

    public static class DataCls {
        private int totalPage; // 总页数
        private List<Profit> list; // 提现记录

        public void setTotalPage(int totalPage) {
            this.totalPage = totalPage;
        }

        public int getTotalPage() {
            return totalPage;
        }

        public void setList(List<Profit> list) {
            this.list = list;
        }

        public List<Profit> getList() {
            return list;
        }

        public static class Profit {
            /**
             * Seconds as text, while DateUtil takes milliseconds, so parse the value and multiply
             * it by 1000 first. Example: "1500000000" becomes 1500000000000L.
             */
            private String createtime; // 提现时间(秒)
            /**
             * Amount kept as text as sent, not parsed into a number.
             */
            private String money; // 提现金额
            private String card; // 银行卡号

            public void setCreatetime(String createtime) {
                this.createtime = createtime;
            }

            public String getCreatetime() {
                return createtime;
            }

            public void setMoney(String money) {
                this.money = money;
            }

            public String getMoney() {
                return money;
            }

            public void setCard(String card) {
                this.card = card;
            }

            public String getCard() {
                return card;
            }
        }
    }
}
