package com.evvenix.module.sns.topic.adapter;

import android.content.Context;

import com.evvenix.module.sns.topic.bean.CommentBean;
import com.evvenix.support.lib.pullToRefresh.ui.AbstractAppListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论列表适配器的父类（动态详情、资讯详情、资讯评论、赛事详情的评论列表）。
 * 数据集为 bean（List<CommentBean>）；列表为空时可以放入一个不显示的占位条目（isEmptyView 为 true），
 * 这样列表头部的内容在没有评论时仍然正常显示。
 */
public abstract class AbstractCommentsAdapter extends AbstractAppListAdapter<CommentBean> {

    public AbstractCommentsAdapter(Context context) {
        super(context, new ArrayList<CommentBean>());
    }

    /**
     * 替换全部评论。null 当作空列表；列表为空时放入占位条目。
     */
    public void setDataList(List<CommentBean> list) {
        bean = list != null ? list : new ArrayList<CommentBean>();
        if (bean.isEmpty()) {
            addFadeItem();
        }
        notifyDataSetChanged();
    }

    /**
     * 在列表后追加一页评论，已经在列表里的评论（id 相同）不再重复添加。先前的占位条目会被移除。
     */
    public void addDataList(List<CommentBean> list) {
        if (list == null) {
            return;
        }
        removeFadeItems();
        for (CommentBean comment : list) {
            if (comment != null && indexOf(comment.getId()) < 0) {
                bean.add(comment);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * 删除一条评论；删除后列表为空时放入占位条目。position 超出范围时什么也不做。
     */
    public void removeItem(int position) {
        if (position < 0 || position >= bean.size()) {
            return;
        }
        bean.remove(position);
        if (bean.isEmpty()) {
            addFadeItem();
        }
        notifyDataSetChanged();
    }

    /**
     * 放入一个占位条目（不显示的空评论）。
     */
    public void addFadeItem() {
        CommentBean item = new CommentBean();
        item.setEmptyView(true);
        bean.add(item);
    }

    /**
     * 评论 id 在列表中的位置，没有时为 -1。
     */
    public int indexOf(String commentId) {
        if (commentId == null) {
            return -1;
        }
        for (int i = 0; i < bean.size(); i++) {
            if (commentId.equals(bean.get(i).getId())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 是否有真正的评论（占位条目不算）。
     */
    public boolean hasRealComments() {
        for (CommentBean comment : bean) {
            if (!comment.isEmptyView()) {
                return true;
            }
        }
        return false;
    }

    private void removeFadeItems() {
        for (int i = bean.size() - 1; i >= 0; i--) {
            if (bean.get(i).isEmptyView()) {
                bean.remove(i);
            }
        }
    }
}
