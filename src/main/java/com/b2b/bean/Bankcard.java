/*
 * Plain serializable holder for one bank card, with a getter and setter for each field.
 */
package com.b2b.bean;

import java.io.Serializable;

/**
 *  用户银行卡
 */

public class Bankcard implements Serializable {
    private String id; // 银行卡id
    private String bank_name; // 银行名称
    private String card; // 卡号后几位
    private String logo; // 银行图标地址(不带http://)
    private boolean is_default; // 是否默认卡

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setBank_name(String bank_name) {
        this.bank_name = bank_name;
    }

    public String getBank_name() {
        return bank_name;
    }

    public void setCard(String card) {
        this.card = card;
    }

    public String getCard() {
        return card;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getLogo() {
        return logo;
    }

    public void setIs_default(boolean is_default) {
        this.is_default = is_default;
    }

    /**
     * Getter named after the field instead of isIs_default; serializers that match accessors by
     * name see this name as it stands.
     */
    public boolean is_default() {
        return is_default;
    }
}
