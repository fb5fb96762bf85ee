/*
 * Holds the order part of an order's details. It covers the product list, order number, shop name
 * and status in both raw and Chinese text. The freight, full-reduction discount and total amounts
 * are doubles.
 */
package com.b2b.net.home.order;

import com.b2b.bean.Product;

import java.util.List;

/**
 *  订单详情中的订单信息
 */

public class OrderInfo {
    private List<Product> products; // 商品列表
    private String invoiceId; // 订单编号
    private String shopName; // 店铺名称
    private String chineseStatus; // 订单状态(中文)
    /**
     * Raw status value, kept apart from chineseStatus, which holds the text for display.
     */
    private String status; // 订单状态
    private double freight; // 运费
    private double full_cut; // 满减
    /**
     * Total as sent by the server; this class does not recompute it from the products, freight or
     * full_cut.
     */
    private double balance; // 合计

    public void setProducts(List<Product> products) {
        this.products = products;
    }

    public List<Product> getProducts() {
        return products;
    }

    public void setInvoiceId(String invoiceId) {
        this.invoiceId = invoiceId;
    }

    public String getInvoiceId() {
        return invoiceId;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getShopName() {
        return shopName;
    }

    public void setChineseStatus(String chineseStatus) {
        this.chineseStatus = chineseStatus;
    }

    public String getChineseStatus() {
        return chineseStatus;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }

    public void setFreight(double freight) {
        this.freight = freight;
    }

    public double getFreight() {
        return freight;
    }

    public void setFull_cut(double full_cut) {
        this.full_cut = full_cut;
    }

    public double getFull_cut() {
        return full_cut;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public double getBalance() {
        return balance;
    }
}
