/*
 * Paged reply of orders: data gives the total page count and one page of Order beans.
 */
package com.b2b.net.home.order;

import com.b2b.bean.Order;
import com.b2b.net.base.BaseResponse;

import java.util.List;

/**
 *  订单列表返回类型, 列表的key为order
 */

public class OrderListResp extends BaseResponse<OrderListResp.DataCls> {

    public static class DataCls {
        private int totalPage; // 总页数
        /**
         * The key is the singular order, unlike the list and products keys of the other paged
         * replies.
         */
        private List<Order> order; // 订单列表

        public void setTotalPage(int totalPage) {
            this.totalPage = totalPage;
        }

        public int getTotalPage() {
            return totalPage;
        }

        public void setOrder(List<Order> order) {
            this.order = order;
        }

        public List<Order> getOrder() {
            return order;
        }
    }
}
