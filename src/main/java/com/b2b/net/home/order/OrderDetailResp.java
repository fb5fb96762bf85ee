/*
 * Groups an order's detail into three parts: order info, delivery address and express info.
 * OrderDetailData holds each part by reference. Any part that is never set stays null, so callers
 * should check each getter's result before using it.
 */
package com.b2b.net.home.order;

import com.b2b.net.base.BaseResponse;

public class OrderDetailResp extends BaseResponse<OrderDetailResp.OrderDetailData> {

    public static class OrderDetailData {
        private OrderInfo orderInfo;
        private AddressInfo addressInfo;
        private ExpressInfo expressInfo;

        public AddressInfo getAddressInfo() {
            return addressInfo;
        }

        public void setAddressInfo(AddressInfo addressInfo) {
            this.addressInfo = addressInfo;
        }

        public ExpressInfo getExpressInfo() {
            return expressInfo;
        }

        public void setExpressInfo(ExpressInfo expressInfo) {
            this.expressInfo = expressInfo;
        }

        public OrderInfo getOrderInfo() {
            return orderInfo;
        }

        public void setOrderInfo(OrderInfo orderInfo) {
            this.orderInfo = orderInfo;
        }
    }
}
