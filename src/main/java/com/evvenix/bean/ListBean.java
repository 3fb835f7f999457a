package com.evvenix.bean;

import java.util.List;

/**
 * A reply whose data is a page of items T. B is the bean's own type, so a newer page can be put
 * before (addNewData) or an older page after (addOldData) the items already held.
 */
public abstract class ListBean<T extends BaseBean, B extends ListBean> extends BaseBean {

    /**
     * The page size the server uses for this list: a page with fewer items is the last one.
     */
    private int list_size;

    public int getList_size() {
        return list_size;
    }

    public void setList_size(int list_size) {
        this.list_size = list_size;
    }

    public abstract int getSize();

    public abstract T getItem(int position);

    public abstract List<T> getItemList();

    public abstract void addNewData(B newData);

    public abstract void addOldData(B oldData);
}
