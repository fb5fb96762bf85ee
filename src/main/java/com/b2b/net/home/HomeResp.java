/*
 * Describes the payload returned for the home request. HomeResp binds BaseResponse's type argument
 * to DataCls, which groups a preview string with three nested objects: brokerage figures, sales
 * order counts and store details. Every class is a plain holder with paired setters and getters
 * and no validation. Setters accept any value, including null, and getters return exactly what was
 * stored.
 */
package com.b2b.net.home;

import com.b2b.net.base.BaseResponse;

import java.io.Serializable;

/**
 *  HOME请求返回的数据类型实体类
 */

public class HomeResp extends BaseResponse<HomeResp.DataCls> {

    /**
     * Each nested reference stays null unless its setter is called, so callers reading brokerage,
     * salesOrder or storeInfo must check for null first.
     */
    public static class DataCls{
        private String preview; //预览地址
        private Brokerage brokerage; //佣金对象
        private SalesOrder salesOrder; //销售订单总览数量对象
        private StoreInfo storeInfo; //店铺信息对象
        public void setPreview(String preview) {
            this.preview = preview;
        }
        public String getPreview() {
            return preview;
        }

        public void setBrokerage(Brokerage brokerage) {
            this.brokerage = brokerage;
        }
        public Brokerage getBrokerage() {
            return brokerage;
        }

        public void setSalesOrder(SalesOrder salesOrder) {
            this.salesOrder = salesOrder;
        }
        public SalesOrder getSalesOrder() {
            return salesOrder;
        }

        public void setStoreInfo(StoreInfo storeInfo) {
            this.storeInfo = storeInfo;
        }
        public StoreInfo getStoreInfo() {
            return storeInfo;
        }

        /**
         * Brokerage holds two int counts and two double amounts. As primitives, they read 0 or 0.0
         * when never set, which looks the same as a real zero.
         */
        public static class Brokerage {
            private int UV; //流量
            private double todayAmount;
            private double todayIncome; //今日收入
            private int todayOrder;

            public void setUV(int UV) {
                this.UV = UV;
            }
            public int getUV() {
                return UV;
            }

            public void setTodayAmount(double todayAmount) {
                this.todayAmount = todayAmount;
            }
            public double getTodayAmount() {
                return todayAmount;
            }

            public void setTodayIncome(double todayIncome) {
                this.todayIncome = todayIncome;
            }
            public double getTodayIncome() {
                return todayIncome;
            }

            public void setTodayOrder(int todayOrder) {
                this.todayOrder = todayOrder;
            }
            public int getTodayOrder() {
                return todayOrder;
            }
        }

        /**
         * SalesOrder keeps four independent int counters with no total field. Nothing here checks
         * that they are non-negative, and each reads 0 when unset.
         */
        public static class SalesOrder {
            private int inbound;
            private int noPayment;
            private int refund;
            private int unConfirmed;

            public void setInbound(int inbound) {
                this.inbound = inbound;
            }
            public int getInbound() {
                return inbound;
            }

            public void setNoPayment(int noPayment) {
                this.noPayment = noPayment;
            }
            public int getNoPayment() {
                return noPayment;
            }

            public void setRefund(int refund) {
                this.refund = refund;
            }
            public int getRefund() {
                return refund;
            }

            public void setUnConfirmed(int unConfirmed) {
                this.unConfirmed = unConfirmed;
            }
            public int getUnConfirmed() {
                return unConfirmed;
            }
        }

        /**
         * Only StoreInfo implements Serializable, so it alone can be written with Java
         * serialization apart from its enclosing DataCls. No serialVersionUID is declared, so the
         * JVM derives one from the class shape. Changing its fields makes older serialized copies
         * fail with InvalidClassException.
         */
        public static class StoreInfo implements Serializable {
            private String storeDomain; //商店域名
            private String storeImg; //商店头像
            private String storeName; //商店名字
            public void setStoreDomain(String storeDomain) {
                this.storeDomain = storeDomain;
            }
            public String getStoreDomain() {
                return storeDomain;
            }

            public void setStoreImg(String storeImg) {
                this.storeImg = storeImg;
            }
            public String getStoreImg() {
                return storeImg;
            }

            public void setStoreName(String storeName) {
                this.storeName = storeName;
            }
            public String getStoreName() {
                return storeName;
            }
        }


    }



}
