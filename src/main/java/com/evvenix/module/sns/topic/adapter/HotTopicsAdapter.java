/*
 * Shows hot topics two per row: setDataList or addDataList filter incoming SubjectBeans into
 * mDataList, buildPairs regroups that flat list into left/right pairs, and getView binds one pair
 * per row. mPairList must be rebuilt after every change to mDataList and before
 * notifyDataSetChanged, because getCount and getView read only the pairs. Clicks reach the
 * listener as an index into the flat list, so callers find the tapped topic through getDataList
 * rather than getItem.
 */
package com.evvenix.module.sns.topic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvenix.module.sns.R;
import com.evvenix.module.sns.topic.bean.SubjectListBean.SubjectBean;
import com.evvenix.support.lib.pullToRefresh.ui.OnAdapterItemClickListener;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.List;

public class HotTopicsAdapter extends BaseAdapter {

   private Context mContext;
    /**
     * Flat list of hot topics in arrival order; click indices are positions in this list.
     */
    private List<SubjectBean> mDataList;
    /**
     * Rows derived from mDataList by buildPairs, one entry per visible row.
     */
    private List<HotTopicPair> mPairList;

    private OnAdapterItemClickListener mItemClickListener;

    public HotTopicsAdapter(Context context, OnAdapterItemClickListener listener) {
        mContext = context;
        mItemClickListener = listener;
        mDataList = new ArrayList<>();
        mPairList = new ArrayList<>();
    }


    /**
     * Replaces the contents, keeping only non-null topics flagged hot. A null argument is ignored
     * and leaves the current rows as they are, while an empty list clears them.
     */
    public void setDataList(List<SubjectBean> dataList) {
        if (dataList != null) {
            mDataList.clear();
            for (SubjectBean subjectBean1 : dataList) {
                if (subjectBean1 != null && subjectBean1.isHot()) {
                    mDataList.add(subjectBean1);
                }
            }
             buildPairs();
            notifyDataSetChanged();
        }
    }

    public List<SubjectBean> getDataList() {
        return mDataList;
    }

    /**
     * Appends hot topics whose id is not already present. Accepted topics join mDataList inside
     * the loop, so a repeated id later in the same batch is dropped too; e.g. existing [A] plus
     * incoming hot topics [B, A, B] gives [A, B].
     */
    public void addDataList(List<SubjectBean> dataList) {
        if (dataList != null) {
            for (SubjectBean subjectBean : dataList) {
                SubjectBean tmp = subjectBean;
                for (SubjectBean subjectBean1 : mDataList) {
                    if (subjectBean.getId().equals(subjectBean1.getId())) {
                        tmp = null;
                        break;
                    }
                }
                if (tmp != null && tmp.isHot()) {
                    mDataList.add(tmp);
                }
            }
             buildPairs();
            notifyDataSetChanged();
        }
    }

    // Each row shows two topics side by side
    private void buildPairs() {
        mPairList.clear();
        // Steps two at a time so element i is the left cell and i+1 the right; with 5 topics this
        // gives 3 rows, and the last row has no right topic.
        for (int i = 0; i < mDataList.size(); i += 2) {
            HotTopicPair pair = new HotTopicPair(mDataList.get(i));
            if (i + 1 < mDataList.size()) {
                pair.right = mDataList.get(i + 1);
            }
            mPairList.add(pair);
        }

    }

    @Override
    public int getCount() {
        // Row count is the topic count halved and rounded up, e.g. 5 topics give 3 rows.
        return mPairList.size();
    }

    @Override
    public Object getItem(int position) {
        // No per-row object is exposed; clicks carry flat indices instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = null;
        try {
            HotTopicItemHolder holder;
            // Reuses the recycled view only when its tag is this adapter's holder; otherwise a
            // fresh row is inflated.
            if (convertView == null || !(convertView.getTag() instanceof HotTopicItemHolder)) {
                view = LayoutInflater.from(mContext).inflate(R.layout.item_hot_topic, parent, false);
                holder = new HotTopicItemHolder();
                holder.leftItem = (RelativeLayout) view.findViewById(R.id.itemLeft);
                holder.leftHot = (ImageView) view.findViewById(R.id.hotLeft);
                holder.leftName = (TextView) view.findViewById(R.id.nameLeft);
                holder.rightName = (TextView) view.findViewById(R.id.nameRight);
                holder.rightItem = (RelativeLayout) view.findViewById(R.id.itemRight);
                holder.rightHot = (ImageView) view.findViewById(R.id.hotRight);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (HotTopicItemHolder) view.getTag();
            }
            HotTopicPair pair = mPairList.get(position);
            holder.leftName.setText("#" + pair.left.getTitle() + "#");
            holder.leftHot.setVisibility(pair.left.isFront() ? View.VISIBLE : View.GONE);
            holder.leftItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSEventTraceEngine.onClickEventEnter(view, this);
                    if (mItemClickListener != null) {

                        // The left cell of row p is flat index 2p, e.g. row 2 maps to topic 4 in
                        // mDataList.
                        int tmpPosition = position * 2;

                        mItemClickListener.onItemClick(null, null, tmpPosition, 0L);
                    }
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
            // A recycled row may still show and react to an earlier right topic, so the odd last
            // row clears the text, hides the badge and removes the click listener.
            if (pair.right == null) {
                holder.rightName.setText("");
                holder.rightHot.setVisibility(View.GONE);
                holder.rightItem.setOnClickListener(null);
            } else {
                holder.rightName.setText("#" + pair.right.getTitle() + "#");
                holder.rightHot.setVisibility(pair.right.isFront() ? View.VISIBLE : View.GONE);
                holder.rightItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NBSEventTraceEngine.onClickEventEnter(view, this);
                        if (mItemClickListener != null) {
                            // The right cell of row p is flat index 2p+1, e.g. row 2 maps to topic
                            // 5.
                            int tmpPosition1 = position * 2 + 1;
                            mItemClickListener.onItemClick(null, null, tmpPosition1, 0L);
                        }
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
            }
        } catch (Exception e) {
            // Any failure while inflating or binding yields an empty View, so the list still
            // receives a non-null view.
            view = new View(mContext);
        }
        return view;
    }


    private static class HotTopicItemHolder {
        RelativeLayout leftItem;
        TextView leftName;
        RelativeLayout rightItem;
        TextView rightName;
        ImageView leftHot;
        ImageView rightHot;
    }

    /**
     * One row: left is set from the flat list; right stays null only for the last row when the
     * topic count is odd.
     */
    private static class HotTopicPair {
        SubjectBean left;
        SubjectBean right;

        public HotTopicPair(SubjectBean left) {
            this.left = left;
        }
    }
}
