/*
 * Response wrapper whose data holds the two coin amounts of CurrencyInfoDetailBean; data is null
 * until set.
 */
package com.evvenix.module.user.bean;

import com.evvenix.bean.BaseBean;

public class CurrencyInfoBean extends BaseBean {
    private CurrencyInfoDetailBean data;

    public CurrencyInfoDetailBean getData() {
        return data;
    }

    public void setData(CurrencyInfoDetailBean data) {
        this.data = data;
    }
}
