/*
 * Drives a RecyclerView of subscribable columns taken from a ColumnRecommendBean, with an optional
 * trailing loading row for paging. getItemCount adds one extra position while hasMore is true and
 * the list is non-empty. getItemViewType maps that extra position to TYPE_LOADING, and
 * createHolder inflates the loading layout for it. bindHolder fills column rows and then attaches
 * click handlers that report item taps and subscribe toggles to an OnSubscribeListener. None of
 * the setters notify the RecyclerView, so callers must call a notify method after changing data or
 * hasMore.
 */
package com.evvenix.module.sns.news.column.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvenix.attention.ColumnCache;
import com.evvenix.attention.bean.ColumnNewsBean;
import com.evvenix.attention.bean.ColumnRecommendBean;
import com.evvenix.attention.bean.ColumnSubcribedBean;
import com.evvenix.module.sns.R;
import com.evvenix.module.sns.helper.CountFormatter;
import com.evvenix.module.sns.helper.ImageOptions;
import com.evvenix.support.lib.roundedimageview.RoundedImageView;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 内容订阅适配器
 */
public class ColumnSubscribedAdapter extends RecyclerView.Adapter<ColumnSubscribedAdapter.SubscribedViewHolder> {
    /**
     * View types: TYPE_ITEM for column rows and TYPE_LOADING for the trailing footer.
     */
    public static final int TYPE_ITEM = 1;
    public static final int TYPE_LOADING = 2;

    /**
     * Starts true, so the footer appears as soon as the data has items and stays until
     * setHasMore(false).
     */
    private boolean hasMore = true;
    /**
     * Only gates the game logo icon in bindHolder; the add button views are not affected by it.
     */
    private boolean showAddButton = true;
    private ColumnRecommendBean data;
    private OnSubscribeListener listener;

    /**
     * Only stores the bean; the list does not redraw until the caller notifies the adapter.
     */
    public void setData(ColumnRecommendBean data) {
        this.data = data;
    }

    public void setShowAddButton(boolean showAddButton) {
        this.showAddButton = showAddButton;
    }

    public void setListener(OnSubscribeListener listener) {
        this.listener = listener;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    /**
     * The same holder class also wraps the loading row, in which case its lookups run against the
     * loading layout.
     */
    public static class SubscribedViewHolder extends RecyclerView.ViewHolder {
        private ImageView coverView;
        private ImageView addIconView;
        private TextView titleView;
        private TextView descView;
        private TextView countView;
        private ImageView itemIconView;
        private RelativeLayout addLayout;
        private RelativeLayout columnItemLayout;

        public SubscribedViewHolder(View convertView) {
            super(convertView);
            coverView = (RoundedImageView) convertView.findViewById(R.id.item_column_recommend_image);
            titleView = (TextView) convertView.findViewById(R.id.item_column_recommend_title);
            descView = (TextView) convertView.findViewById(R.id.item_column_desc);
            countView = (TextView) convertView.findViewById(R.id.item_column_recommend_count);
            itemIconView = (ImageView) convertView.findViewById(R.id.itemIcon);
            columnItemLayout = (RelativeLayout) convertView.findViewById(R.id.column_item);
            addLayout = (RelativeLayout) convertView.findViewById(R.id.item_column_recommend_add);
            addIconView = (ImageView) convertView.findViewById(R.id.item_ImgAdd);
        }
    }

    @Override
    public SubscribedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(SubscribedViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    public SubscribedViewHolder createHolder(ViewGroup parent, int viewType) {
        SubscribedViewHolder holder;
        // The footer gets the loading layout, and any other view type gets the column item layout.
        if (TYPE_LOADING == viewType) {
            holder = new SubscribedViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recycler_loading, parent, false));
        } else {
            holder = new SubscribedViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_content_manager, parent, false));
        }
        return holder;
    }


    public void bindHolder(SubscribedViewHolder holder, int position) {
        try {
            // A position at or past the list size, which is the footer, returns here. That happens
            // before bindListeners, so the footer gets neither content nor click handlers.
            int nSize = data != null ? data.getData().size() : 0;
            if (nSize <= position){
                return;
            }

            final ColumnSubcribedBean.Columns column = data.getData().get(position);
            ImageLoader.getInstance().displayImage(column.getCover_url(),
                    holder.coverView,
                    ImageOptions.columnIconOptions);
            holder.titleView.setText(column.getTitle());
            holder.descView.setText(column.getDesc() != null? column.getDesc() : "");
            // The prefix and raw count are joined first, and the combined string is what
            // CountFormatter.formatCount receives.
            holder.countView.setText(CountFormatter.formatCount("订阅: "+column.getSubscribe_count()));
            if (null != column.getTopic_list() && column.getTopic_list().size() > 0) {
                ColumnNewsBean news = column.getTopic_list().get(0);
            }
            // The game logo shows only when showAddButton is true and the logo URL is non-empty;
            // otherwise the icon is hidden.
            if (showAddButton && !TextUtils.isEmpty(column.getGame_logo())) {
                holder.itemIconView.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(column.getGame_logo(),
                        holder.itemIconView,
                        ImageOptions.columnIconOptions);
            } else {
                holder.itemIconView.setVisibility(View.GONE);
            }
            // The add icon reflects ColumnCache membership at bind time, so it changes only after
            // the row is rebound.
            if(ColumnCache.getInstance().containsColumn(column)){
                holder.addIconView.setBackgroundResource(R.drawable.cancel_subscriber);
            }else {
                holder.addIconView.setBackgroundResource(R.drawable.add_subscriber);
            }
        }catch (Exception e){
            // Any failure while binding is logged and leaves the row partly filled, and
            // bindListeners still runs afterwards.
            Log.e("wtu","订阅管理====="+e.toString());
        }

        bindListeners(holder, position);
    }

    /**
     * Binds the click listeners of an item
     * @param holder
     */
    private void bindListeners(final SubscribedViewHolder holder, final int position) {

        // Handlers are attached only if a listener is set at bind time, so setting one later takes
        // effect only after a rebind.
        if(listener != null) {
            // position is captured at bind time, but data is read when the tap happens. A changed
            // list therefore maps the tap to whatever now sits at that index, and an index out of
            // range is caught and logged.
            holder.columnItemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSEventTraceEngine.onClickEventEnter(view, this);
                    try {
                        ColumnSubcribedBean.Columns column = data.getData().get(position);
                        listener.onSubscribeClick(column.getColumn_id(), column.getGame());
                    }catch (Exception e){
                        Log.e("wtu","订阅管理异常===="+e.toString());
                    }
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
            holder.addLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSEventTraceEngine.onClickEventEnter(view, this);
                    try {
                        ColumnSubcribedBean.Columns column = data.getData().get(position);
                        String id = column.getColumn_id();
                        // The flag is 0 when ColumnCache already contains the column and 1 when it
                        // does not. For example, tapping a cached column calls
                        // onSubscribeToggle(position, id, 0).
                        listener.onSubscribeToggle(position, id, ColumnCache.getInstance().containsColumn(column) ? 0 : 1);
                    }catch (Exception e){
                        Log.e("wtu","取消订阅管理异常===="+e.toString());
                    }
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        }
    }


    @Override
    public int getItemCount() {
        int nSize = 0;
        if (data != null && data.getData() != null) {
            nSize = data.getData().size();
        }
        // For example, 10 items with hasMore true give 11 positions, with index 10 as the footer.
        // An empty list never shows a footer.
        return (nSize > 0 && hasMore) ? nSize+1 : nSize;
    }

    @Override
    public int getItemViewType(int position) {
        // Any position at or past the data size is treated as the loading footer, which matches
        // the extra slot counted in getItemCount.
        return position >= (data != null ? data.getData().size() : 0) ? TYPE_LOADING : TYPE_ITEM;
    }

    /**
     * onSubscribeToggle receives the row position, column id and the 0/1 flag. onSubscribeClick
     * receives the column id and game of a tapped row.
     */
    public interface OnSubscribeListener {
        void onSubscribeToggle(int position, String columnId, int subscribe);
        void onSubscribeClick(String columnId, String game);
    }
}
