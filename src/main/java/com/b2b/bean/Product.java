/*
 * Plain holder for one product within an order, with a getter and setter for each field: id,
 * title, image, quantity, price, brokerage and hot flag.
 */
package com.b2b.bean;

/**
 *  订单中的商品
 */

public class Product {
    private String productId; // 商品id
    private String title; // 商品名称
    private String img; // 商品图片
    private int num; // 数量
    /**
     * Prices and brokerage are doubles; screens that show amounts format them, as AnalysisActivity
     * does with Utils.formatDouble2.
     */
    private double price; // 价格
    private double brokerage; // 佣金
    private boolean isHot; // 是否热销

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getImg() {
        return img;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public int getNum() {
        return num;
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

    public void setIsHot(boolean isHot) {
        this.isHot = isHot;
    }

    /**
     * Accessor named getIsHot for the isHot field; code that reads the flag must use this name.
     */
    public boolean getIsHot() {
        return isHot;
    }
}
