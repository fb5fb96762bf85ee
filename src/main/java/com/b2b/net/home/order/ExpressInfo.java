/*
 * Holds the latest shipping update of an order's details: its text, its time as a string, and
 * whether further updates exist.
 */
package com.b2b.net.home.order;

/**
 *  订单详情中的快递信息
 */

public class ExpressInfo {
    private String info; // 最新快递信息
    private String date; // 时间
    private boolean more; // 是否有更多快递信息

    public void setInfo(String info) {
        this.info = info;
    }

    public String getInfo() {
        return info;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDate() {
        return date;
    }

    public void setMore(boolean more) {
        this.more = more;
    }

    public boolean isMore() {
        return more;
    }
}
