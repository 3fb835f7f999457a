/*
 * Plain holder of two coin amounts, b_coins and a_coins, kept as strings, so callers must parse
 * them before doing arithmetic.
 */
package com.evvenix.module.user.bean;

public class CurrencyInfoDetailBean {
    private String b_coins;
    private String a_coins;

    public String getB_coins() {
        return b_coins;
    }

    public void setB_coins(String b_coins) {
        this.b_coins = b_coins;
    }

    public String getA_coins() {
        return a_coins;
    }

    public void setA_coins(String a_coins) {
        this.a_coins = a_coins;
    }
}
