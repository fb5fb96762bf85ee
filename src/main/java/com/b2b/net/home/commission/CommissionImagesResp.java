/*
 * Carries chart data for the commission center as a list of Content points, each pairing an int
 * date with a float income. The list stays null when unset.
 */
package com.b2b.net.home.commission;

import com.b2b.net.base.BaseResponse;

import java.util.List;

/**
 *  佣金中心的图表数据对象类
 */

public class CommissionImagesResp extends BaseResponse<CommissionImagesResp.DataCls> {
    public static class DataCls{
        private List<Content> list;

        public void setList(List<Content> list) {
            this.list = list;
        }
        public List<Content> getList() {
            return list;
        }

        public static class Content {
            private int date; //日期
            /**
             * income is a float, so it keeps only about seven significant digits; for example,
             * 123456.78 is stored as 123456.78125.
             */
            private float income;
            public void setDate(int date) {
                this.date = date;
            }
            public int getDate() {
                return date;
            }

            public void setIncome(float income) {
                this.income = income;
            }
            public float getIncome() {
                return income;
            }
        }
    }
}
