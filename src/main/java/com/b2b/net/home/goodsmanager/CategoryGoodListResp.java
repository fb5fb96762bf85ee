/*
 * Holds one page of a category's product listing from a server response. The base response wraps a
 * DataCls, which carries the current page number, the total page count and a list of Products.
 * Every product value is kept as a String in its wire form, including prices and counts, so
 * callers must parse numbers themselves. The inline samples show that wire form, for example price
 * as "529.00".
 */
package com.b2b.net.home.goodsmanager;

import com.b2b.net.base.BaseResponse;

import java.io.Serializable;
import java.util.List;

public class CategoryGoodListResp extends BaseResponse<CategoryGoodListResp.DataCls> {

    /**
     * page and totalPage are plain ints and read 0 when never set. A caller can compare them to
     * decide whether to fetch more: page 2 of totalPage 5 leaves three pages to load.
     */
    public static class DataCls {

        private int totalPage; // 总页面
        private int page; // 当前是几页
        /**
         * Stays null until set. getList hands back this same list reference, so changes made
         * through it show up here.
         */
        private List<Products> list;

        /**
         * Serializable, so a product can be written with Java serialization, for example into an
         * Android Bundle. All its fields are Strings, so they serialize as they are.
         */
        public static class Products implements Serializable {
            /**
             * Kept as text; Double.parseDouble("529.00") gives 529.0, and a malformed value throws
             * NumberFormatException.
             */
            private String price;//"529.00",
            private String product_id;//"18195",
            private String product_name;//"资质3",
            private String supper_del;//"资质",
            /**
             * Holds display text rather than a bare count, as the sample shows, so it cannot be
             * parsed as a number directly.
             */
            private String gp;//"0个买过",
            private String img;// 商品图片地址
            private String created_at;//"2016-11-03 05:13:42",
            /**
             * A String flag like "0", so compare it with equals rather than ==.
             */
            private String is_top;//"0"
            private String sale;//热销 1未热销
            /**
             * share_num and stock_num are counts sent as text and need Integer.parseInt before any
             * arithmetic.
             */
            private String share_num;//被分享的次数
            private String stock_num;//库存
            private String yongjin;//佣金

            public void setCreated_at(String created_at) {
                this.created_at = created_at;
            }

            public String getCreated_at() {
                return created_at;
            }

            public void setGp(String gp) {
                this.gp = gp;
            }

            public String getGp() {
                return gp;
            }

            public void setImg(String img) {
                this.img = img;
            }

            public String getImg() {
                return img;
            }

            public void setIs_top(String is_top) {
                this.is_top = is_top;
            }

            public String getIs_top() {
                return is_top;
            }

            public void setPrice(String price) {
                this.price = price;
            }

            public String getPrice() {
                return price;
            }

            public void setProduct_id(String product_id) {
                this.product_id = product_id;
            }

            public String getProduct_id() {
                return product_id;
            }

            public void setProduct_name(String product_name) {
                this.product_name = product_name;
            }

            public String getProduct_name() {
                return product_name;
            }

            public void setSale(String sale) {
                this.sale = sale;
            }

            public String getSale() {
                return sale;
            }

            public void setShare_num(String share_num) {
                this.share_num = share_num;
            }

            public String getShare_num() {
                return share_num;
            }

            public String getStock_num() {
                return stock_num;
            }

            public void setStock_num(String stock_num) {
                this.stock_num = stock_num;
            }

            public String getSupper_del() {
                return supper_del;
            }

            public void setSupper_del(String supper_del) {
                this.supper_del = supper_del;
            }

            public String getYongjin() {
                return yongjin;
            }

            public void setYongjin(String yongjin) {
                this.yongjin = yongjin;
            }
        }

        public void setPage(int page) {
            this.page = page;
        }

        public int getPage() {
            return page;
        }

        public void setTotalPage(int totalPage) {
            this.totalPage = totalPage;
        }

        public int getTotalPage() {
            return totalPage;
        }

        public void setList(List<Products> list) {
            this.list = list;
        }

        public List<Products> getList() {
            return list;
        }
    }
}
