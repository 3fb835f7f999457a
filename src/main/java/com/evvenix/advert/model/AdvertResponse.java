package com.evvenix.advert.model;

import com.evvenix.bean.BaseBean;

import java.util.List;

/**
 * The reply of the advert server (ApiConfig.ADVERT_REQUEST_URL, api advert.list): beside code and
 * msg, the adverts of the place asked for, the newest first.
 */
public class AdvertResponse extends BaseBean {

    private List<AdvertInfo> adverts;

    public List<AdvertInfo> getAdverts() {
        return adverts;
    }

    public void setAdverts(List<AdvertInfo> adverts) {
        this.adverts = adverts;
    }
}
