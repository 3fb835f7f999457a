/*
 * Presents one flat list made of hot feeds, a load-more row, a title row and then the regular
 * feeds, all held as FeedsBean entries. The two marker rows are FeedsBean objects whose ids are
 * the TYPE_ constants. mergeList rebuilds mFullList after every change to either source list, and
 * getList, getCount and getItem serve that merged list. getView routes marker ids to their own
 * views and passes other rows to the parent adapter, while setLoadStatus switches the load-more
 * row among HAS_MORE, LOADING and NO_MORE.
 */
package com.evvenix.module.sns.topic.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvenix.module.sns.R;
import com.evvenix.module.sns.topic.bean.FeedsBean;
import com.evvenix.module.sns.topic.callback.TopicListener;

import java.util.ArrayList;
import java.util.List;

public class TopicFilterAdapter extends FeedsListAdapter {
    public static final String TYPE_FEEDS_TITLE = "feeds_title";
    public static final String TYPE_LOAD_MORE = "load_more";

    public static final int HAS_MORE = 0;
    public static final int LOADING = 1;
    public static final int NO_MORE = 2;

    /**
     * Marker row whose status field decides how the load-more view is drawn.
     */
    private FeedsBean mLoadBean;
    private FeedsBean mTitleBean;
    private List<FeedsBean> mHotFeeds;
    private List<FeedsBean> mFullList;

    private View.OnClickListener mOnLoadClick = null;

    public TopicFilterAdapter(Context context, TopicListener listener, View.OnClickListener loadClick) {
        super(context, listener);
        mOnLoadClick = loadClick;
        mLoadBean = new FeedsBean();
        mLoadBean.setId(TYPE_LOAD_MORE);
        mTitleBean = new FeedsBean();
        mTitleBean.setId(TYPE_FEEDS_TITLE);
        mHotFeeds = new ArrayList<>();
        mFullList = new ArrayList<>();
    }

    /**
     * Replaces the hot feeds in place and rebuilds the merged list; a null list is ignored rather
     * than clearing anything.
     */
    public void setHotFeeds(List<FeedsBean> list) {
        if (list != null) {
            mHotFeeds.clear();
            mHotFeeds.addAll(list);
            mergeList();
            notifyDataSetChanged();
        }
    }

    /**
     * Skips incoming feeds whose id already appears among the hot feeds: with hot ids a and b,
     * adding b and c appends only c. Duplicates inside the incoming list itself are not checked,
     * so both copies are kept.
     */
    public void addHotFeeds(List<FeedsBean> list) {
        if (list != null) {
            List<FeedsBean> rlist = new ArrayList<FeedsBean>();
            for (FeedsBean bean : list) {
                for (FeedsBean sourceBean : mHotFeeds) {
                    if (bean.getId().equals(sourceBean.getId())) {
                        bean = null;
                        break;
                    }
                }
                if (bean != null) {
                    rlist.add(bean);
                }
            }
            mHotFeeds.addAll(rlist);
            mergeList();
            notifyDataSetChanged();
        }
    }

    @Override
    public void setDataList(List<FeedsBean> list) {
        if (list != null) {
            // bean is the regular feeds list held by the parent adapter; it is refilled here and
            // then merged in behind the title row.
            bean.clear();
            bean.addAll(list);
            mergeList();
            notifyDataSetChanged();
        }
    }

    @Override
    public void addDataList(List<FeedsBean> list) {
        if (list != null) {
            List<FeedsBean> rlist = new ArrayList<FeedsBean>();
            // The loop variable shadows the inherited bean list, which is why the list is reached
            // as this.bean; setting the loop variable to null only marks the entry as a duplicate.
            for (FeedsBean bean : list) {
                for (FeedsBean sourceBean : this.bean) {
                    if (bean.getId().equals(sourceBean.getId())) {
                        bean = null;
                        break;
                    }
                }
                if (bean != null) {
                    rlist.add(bean);
                }
            }
            this.bean.addAll(rlist);
            mergeList();
            notifyDataSetChanged();
        }
    }

    public void setLoadStatus(int status) {
        mLoadBean.setStatus(status);
        notifyDataSetChanged();
    }

    /**
     * The order is fixed: hot feeds, load-more row, title row, regular feeds. With two hot feeds
     * the title row sits at position 3.
     */
    private void mergeList() {
        mFullList.clear();
        mFullList.addAll(mHotFeeds);
        mFullList.add(mLoadBean);
        mFullList.add(mTitleBean);
        mFullList.addAll(bean);
    }

    @Override
    public List<FeedsBean> getList() {
        return mFullList;
    }

    @Override
    public int getCount() {
        return mFullList.size();
    }

    @Override
    public FeedsBean getItem(int position) {
        // A position outside the merged list yields an empty FeedsBean instead of throwing; its id
        // matches neither marker, so getView treats it as a regular row.
        FeedsBean result;
        try {
            result = mFullList.get(position);
        } catch (Exception e) {
            result = new FeedsBean();
        }

        return result;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            FeedsBean bean = getItem(position);

            if (TYPE_FEEDS_TITLE.equals(bean.getId())) {
                convertView = getFeedsTitleView(parent);
            } else if (TYPE_LOAD_MORE.equals(bean.getId())) {
                convertView = getLoadMoreView(parent);
            } else {
                // Marker rows are inflated without a tag, so a recycled view with no tag is
                // dropped and the parent builds a fresh row instead of reusing it.
                if (convertView != null && convertView.getTag() == null) {
                    convertView = null;
                }
                convertView = super.getView(position, convertView, parent);
            }

        } catch (Exception e) {
            // Any failure while building a row yields an empty View so the list can still draw.
            convertView = new View(mContext);
        }

        return convertView;
    }

    private View getLoadMoreView(ViewGroup parent) {
        View loadView;
        // With no more items the row becomes an empty View, hiding the prompt while keeping the
        // row's place in the list.
        if (mLoadBean.getStatus() == NO_MORE) {
            loadView = new View(mContext);
        } else {
            loadView = mInflater.inflate(R.layout.header_subject_detail_loading, parent, false);
            View loaddingProgress = loadView.findViewById(R.id.loading_progressbar);
            TextView loadingText = (TextView) loadView.findViewById(R.id.laoding);
            if (mLoadBean.getStatus() == HAS_MORE) {
                loaddingProgress.setVisibility(View.GONE);
                loadingText.setText("更多精彩动态");
                Drawable subDarwable = mContext.getResources().getDrawable(R.drawable.arrow_bg_light);
                // setCompoundDrawables draws nothing without bounds, so they are set to the
                // drawable's intrinsic size.
                subDarwable.setBounds(0, 0, subDarwable.getIntrinsicWidth(), subDarwable.getIntrinsicHeight());
                loadingText.setCompoundDrawables(null, null, subDarwable, null);
                loadView.setOnClickListener(mOnLoadClick);
            } else if (mLoadBean.getStatus() == LOADING) {
                loaddingProgress.setVisibility(View.VISIBLE);
                loadingText.setText(R.string.loading);
                loadingText.setCompoundDrawables(null, null, null, null);
                loadView.setOnClickListener(null);
            }
        }
        return loadView;
    }

    private View getFeedsTitleView(ViewGroup parent) {
        return mInflater.inflate(R.layout.header_subject_detail_title, parent, false);
    }
}
