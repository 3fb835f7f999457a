/*
 * Generic BaseAdapter base class over a List of beans. Count, item and id lookups all read the
 * list through getList() and fall back to 0 or null when the list is null or the position is out
 * of range. Subclasses build the rows, since getView only returns convertView. The constructor
 * also loads an animation from an anim resource for subclasses to use.
 */
package com.evvenix.support.lib.pullToRefresh.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;

import com.evvenix.bean.BaseBean;
import com.evvenix.support.lib.pullToRefresh.R;

import java.util.List;

/**
 * 通用的Adapter，数据集为 List<T>的情况
 */
public abstract class AbstractAppListAdapter<T extends BaseBean> extends BaseAdapter {

    protected List<T> bean;
    protected LayoutInflater mInflater;
    protected Context mContext;
    protected Animation animation;

    public AbstractAppListAdapter(Context context, List<T> bean) {
        this.bean = bean;
        mInflater = LayoutInflater.from(context);
        mContext = context;
        animation = AnimationUtils.loadAnimation(context, R.anim.up_animate);
    }

    @Override
    public int getViewTypeCount() {
        // Four view types are declared, but the base getItemViewType reports type 0; subclasses
        // can override it to use the others.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    public List<T> getList() {
        return bean;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public int getCount() {
        return getList() != null ? getList().size() : 0;
    }

    @Override
    public T getItem(int position) {

        // Position -1, an empty list, or a position equal to the size all return null instead of
        // throwing.
        return position >= 0 && getList() != null && getList().size() > 0 && position < getList().size() ? getList().get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        long id = 0;
        try {
            // The bean's id string is parsed as a long. A null id yields 0, and a non-numeric id
            // such as "abc" throws; the exception is caught, so the method still returns 0.
            id = getList() != null && getList().size() > 0 && position < getList().size() && getList().get(position) != null ? Long.valueOf(getList().get(position).getId() == null ? "0" : getList().get(position).getId()) : 0;
        }catch (Exception e) {
            // id无法解析为数字时返回0
        }
        return id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return convertView;
    }

    public void setDataList(List<T> bean,
                            String type) {

    }
}
