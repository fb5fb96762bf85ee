/*
 * Holds the commission home figures as five double fields, each with a plain setter and getter and
 * no checks. Unset fields read 0.0. Nothing here ties the values together; for example, balance is
 * not computed from sum_money or the withdrawal figures.
 */
package com.b2b.net.home.commission;

import com.b2b.net.base.BaseResponse;

/**
 *  佣金首页对应返回类型数据
 */

public class CommissionIndexResp extends BaseResponse<CommissionIndexResp.DataCls> {
    public static class DataCls{
        private double balance; //余额

        private double remain_formed; //未结算

        private double sum_money; //累计佣金

        private double withdraw_ed; //已提现

        private double withdraw_ing; //审核中

        /**
         * Setters accept any double, including negative values and NaN, and getters return it
         * unchanged.
         */
        public void setBalance(double balance) {
            this.balance = balance;
        }
        public double getBalance() {
            return balance;
        }

        public void setRemain_formed(double remain_formed) {
            this.remain_formed = remain_formed;
        }
        public double getRemain_formed() {
            return remain_formed;
        }

        public void setSum_money(double sum_money) {
            this.sum_money = sum_money;
        }
        public double getSum_money() {
            return sum_money;
        }

        public void setWithdraw_ed(double withdraw_ed) {
            this.withdraw_ed = withdraw_ed;
        }
        public double getWithdraw_ed() {
            return withdraw_ed;
        }

        public void setWithdraw_ing(double withdraw_ing) {
            this.withdraw_ing = withdraw_ing;
        }
        public double getWithdraw_ing() {
            return withdraw_ing;
        }
    }

}
