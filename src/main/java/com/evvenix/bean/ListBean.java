package com.evvenix.bean;

import java.util.List;

/**
 * A reply whose data is a page of items T. B is the bean's own type, so a newer page can be put
 * before (addNewData) or an older page after (addOldData) the items already held.
 */
public abstract class ListBean<T, B extends ListBean> extends BaseBean {

    public abstract int getSize();

    public abstract T getItem(int position);

    public abstract List<T> getItemList();

    public abstract void addNewData(B newData);

    public abstract void addOldData(B oldData);
}
