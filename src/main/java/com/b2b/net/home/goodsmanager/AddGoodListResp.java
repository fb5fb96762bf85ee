/*
 * Paged reply of supplier products that can be added to the shop. Data gives the total page count
 * and the current page's products. Each product has an id, image, title, price and commission,
 * under the server's key names, including product_Id.
 */
package com.b2b.net.home.goodsmanager;

import com.b2b.net.base.BaseResponse;

import java.util.List;

/**
 *  可添加(供应商)商品列表返回类型
 */

public class AddGoodListResp extends BaseResponse<AddGoodListResp.DataCls> {

    public static class DataCls {
        private int totalPage; // 总页数
        /**
         * The key is products rather than list, unlike the bank card and withdrawal replies.
         */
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
         * Leaner than the Products in GoodManagerListResp: it has no sales, stock or flag fields,
         * and it is not Serializable.
         */
        public static class Products {
            private String product_Id; // 商品id
            private String img; // 商品图片
            private String title; // 商品名称
            /**
             * Price and commission are doubles, so sums may show binary rounding; format them
             * before display.
             */
            private double price; // 价格
            private double brokerage; // 佣金

            public void setProduct_Id(String product_Id) {
                this.product_Id = product_Id;
            }

            public String getProduct_Id() {
                return product_Id;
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
        }
    }
}
