package com.evvenix.bean;

import java.util.ArrayList;

/**
 * The reply of the advert list (competition.adlistbygame): data.list holds the adverts of the
 * position asked for, in display order.
 */
public class AdvertDataBean extends BaseBean {

    /**
     * Starts empty, so getData().getList() is usable on a reply without data.
     */
    private AdvertListBean data = new AdvertListBean();

    public AdvertListBean getData() {
        return data;
    }

    public void setData(AdvertListBean data) {
        this.data = data;
    }

    public static class AdvertListBean extends BaseBean {
        private ArrayList<AdvertBean> list = new ArrayList<AdvertBean>();

        public ArrayList<AdvertBean> getList() {
            return list;
        }

        public void setList(ArrayList<AdvertBean> list) {
            this.list = list;
        }
    }
}
