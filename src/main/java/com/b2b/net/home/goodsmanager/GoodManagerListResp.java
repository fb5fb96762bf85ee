/*
 * Paged reply of the shop's own products. Data gives the total page count and one page of
 * Products. Each product holds its id, image, title, price and commission, counts of sales, stock
 * and shares, and flags for supplier deletion, hot and top. Only Products is Serializable; the
 * page wrapper DataCls is not, so only single items can be passed on as extras.
 */
package com.b2b.net.home.goodsmanager;

import com.b2b.net.base.BaseResponse;

import java.io.Serializable;
import java.util.List;

/**
 *  店铺商品管理列表返回类型
 */

public class GoodManagerListResp extends BaseResponse<GoodManagerListResp.DataCls> {

    public static class DataCls {
        private int totalPage; // 总页数
        private List<Products> products; // 商品列表

        public void setTotalPage(int totalPage) {
            this.totalPage = totalPage;
        }

        public int getTotalPage() {
            return totalPage;
        }

        public void setProducts(List<Products> products) {
            this.products = products;
        }

        public List<Products> getProducts() {
            return products;
        }

        /**
         * Serializable, passed to GoodsShareActivity as the extra "goodsDetails".
         */
        public static class Products implements Serializable {
            /**
             * Every field is a String or a primitive, so default Java serialization covers
             * Products without custom code.
             */
            private String product_Id; // 商品id
            /**
             * True once the supplier has removed the product, even though it still appears in this
             * shop's list.
             */
            private boolean supper_del; // 供应商是否已删除
            private String img; // 商品图片
            private String title; // 商品名称
            private double price; // 价格
            private double brokerage; // 佣金
            /**
             * Counts held as int; a count that is never set stays 0.
             */
            private int sale; // 销量
            private int stock; // 库存
            private int share; // 分享次数
            /**
             * Hot-selling flag, read with is_hot() rather than a getIs_hot getter.
             */
            private boolean is_hot; // 是否热销
            /**
             * Pinned-to-top flag, read with is_top().
             */
            private boolean is_top; // 是否置顶

            public void setProduct_Id(String product_Id) {
                this.product_Id = product_Id;
            }

            public String getProduct_Id() {
                return product_Id;
            }

            public void setSupper_del(boolean supper_del) {
                this.supper_del = supper_del;
            }

            public boolean getSupper_del() {
                return supper_del;
            }

            public void setImg(String img) {
                this.img = img;
            }

            public String getImg() {
                return img;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getTitle() {
                return title;
            }

            public void setPrice(double price) {
                this.price = price;
            }

            public double getPrice() {
                return price;
            }

            public void setBrokerage(double brokerage) {
                this.brokerage = brokerage;
            }

            public double getBrokerage() {
                return brokerage;
            }

            public void setSale(int sale) {
                this.sale = sale;
            }

            public int getSale() {
                return sale;
            }

            public void setStock(int stock) {
                this.stock = stock;
            }

            public int getStock() {
                return stock;
            }

            public void setShare(int share) {
                this.share = share;
            }

            public int getShare() {
                return share;
            }

            public void setIs_hot(boolean is_hot) {
                this.is_hot = is_hot;
            }

            public boolean is_hot() {
                return is_hot;
            }

            public void setIs_top(boolean is_top) {
                this.is_top = is_top;
            }

            public boolean is_top() {
                return is_top;
            }
        }
    }
}
