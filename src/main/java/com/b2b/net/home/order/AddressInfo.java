/*
 * Holds the delivery address block of an order's details: recipient name, phone and address text,
 * each a plain string.
 */
package com.b2b.net.home.order;

/**
 *  订单详情中的收货地址信息
 */

public class AddressInfo {
    private String name; // 收货人
    private String tel; // 电话
    private String address; // 地址

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getTel() {
        return tel;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }
}
