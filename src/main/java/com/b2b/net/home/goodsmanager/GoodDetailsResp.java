/*
 * Describes one product's detail as returned by the server, wrapped by the base response as a
 * DataCls. Unlike the listing entries, prices and commission are doubles, sales is an int and the
 * status flags are booleans. As a result, values never set read back as 0, 0.0 or false rather
 * than null. imgs is the only collection.
 */
package com.b2b.net.home.goodsmanager;

import com.b2b.net.base.BaseResponse;

import java.util.ArrayList;

public class GoodDetailsResp extends BaseResponse<GoodDetailsResp.DataCls> {
    public static class DataCls {
        private String title;//"资质7",
        private String area;// 所属地区
        /**
         * Stays null until set. getImgs returns this same list rather than a copy.
         */
        private ArrayList<String> imgs;
        private double brokerage;// 佣金
        /**
         * As a double, a value like 2503.00 prints as "2503.0", so use String.format("%.2f",
         * price) to show two decimals.
         */
        private double price;//"2503.00",
        private double purchase_price;
        private int sale;
        private boolean is_up;// 是否上架
        private boolean is_hot;// 热销属性
        private boolean in_category; // 是否在分类中

        public void setArea(String area) {
            this.area = area;
        }

        public String getArea() {
            return area;
        }

        public void setBrokerage(double brokerage) {
            this.brokerage = brokerage;
        }

        public double getBrokerage() {
            return brokerage;
        }

        public void setImgs(ArrayList<String> imgs) {
            this.imgs = imgs;
        }

        public ArrayList<String> getImgs() {
            return imgs;
        }

        public void setIn_category(boolean in_category) {
            this.in_category = in_category;
        }

        public boolean isIn_category() {
            return in_category;
        }

        public boolean is_hot() {
            return is_hot;
        }

        public void setIs_hot(boolean is_hot) {
            this.is_hot = is_hot;
        }

        public void setIs_up(boolean is_up) {
            this.is_up = is_up;
        }

        public boolean is_up() {
            return is_up;
        }

        public void setPrice(double price) {
            this.price = price;
        }

        public double getPrice() {
            return price;
        }

        public void setPurchase_price(double purchase_price) {
            this.purchase_price = purchase_price;
        }

        public double getPurchase_price() {
            return purchase_price;
        }

        public void setSale(int sale) {
            this.sale = sale;
        }

        public int getSale() {
            return sale;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }
    }
}
