package com.evvenix.module.user.bean;

import com.evvenix.bean.BaseBean;

/**
 * The user's coin balances (coins.info), as the task centre reads them: data carries a_coins and
 * b_coins. data stays null until set.
 */
public class CoinsBean extends BaseBean {
    private CurrencyInfoDetailBean data;

    public CurrencyInfoDetailBean getData() {
        return data;
    }

    public void setData(CurrencyInfoDetailBean data) {
        this.data = data;
    }
}
