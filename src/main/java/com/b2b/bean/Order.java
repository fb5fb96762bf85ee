/*
 * Plain holder for one order in the order list, holding the order number, store name, status text,
 * total and its products, with a getter and setter for each.
 */
package com.b2b.bean;

import java.util.List;

/**
 *  订单列表中的订单
 */

public class Order {
    private String invoiceid; // 订单编号
    private String name; // 店铺名称
    private String chineseStatus; // 订单状态(中文)
    /**
     * Kept as a double, and the products list can be null if it is never set.
     */
    private double balance; // 合计
    /**
     * Holds the Product entries of this order, in the order they were given.
     */
    private List<Product> products; // 商品列表

    public void setInvoiceid(String invoiceid) {
        this.invoiceid = invoiceid;
    }

    public String getInvoiceid() {
        return invoiceid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setChineseStatus(String chineseStatus) {
        this.chineseStatus = chineseStatus;
    }

    public String getChineseStatus() {
        return chineseStatus;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public double getBalance() {
        return balance;
    }

    public void setProducts(List<Product> products) {
        this.products = products;
    }

    public List<Product> getProducts() {
        return products;
    }
}
