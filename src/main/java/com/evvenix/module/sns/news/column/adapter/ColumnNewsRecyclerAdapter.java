/*
 * Feeds a RecyclerView with ColumnNewsBean rows and reports taps to an OnNewsClickListener.
 * setNews replaces newsList and appendNews extends it, each followed by notifyDataSetChanged.
 * onCreateViewHolder and onBindViewHolder delegate to the public createHolder and bindHolder.
 * bindHolder fills the cover, video marker, title, description, time and like and comment counts.
 * It then stores the bean in the row's tag, so a single shared click listener can tell which item
 * was tapped.
 */
package com.evvenix.module.sns.news.column.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvenix.attention.bean.ColumnNewsBean;
import com.evvenix.module.sns.R;
import com.evvenix.module.sns.helper.ImageOptions;
import com.evvenix.support.component.util.TimeUtils;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 资讯列表适配器
 */
public class ColumnNewsRecyclerAdapter extends RecyclerView.Adapter<ColumnNewsRecyclerAdapter.NewsViewHolder> {
    private Context context;
    /**
     * Null until setNews or appendNews runs; getItemCount reports 0 in that state.
     */
    private List<ColumnNewsBean> newsList;

    public ColumnNewsRecyclerAdapter(Context context) {
        this.context = context;
    }

    /**
     * A null argument is ignored. Otherwise the caller's list object is kept as is, not copied.
     */
    public void setNews(List<ColumnNewsBean> news) {
        if (null != news) {
            this.newsList = news;
            notifyDataSetChanged();
        }
    }

    /**
     * Creates the list on first use, so appending before setNews works. After setNews, addAll
     * writes into the caller's list.
     */
    public void appendNews(List<ColumnNewsBean> news) {
        if (null != news) {
            if (null == this.newsList) {
                this.newsList = new ArrayList<>();
            }
            this.newsList.addAll(news);
            notifyDataSetChanged();
        }
    }

    /**
     * The shared click handler reads this field at tap time, so a listener set after rows are
     * bound still receives taps.
     */
    public void setOnNewsClickListener(OnNewsClickListener onNewsClickListener) {
        this.listener = onNewsClickListener;
    }


    @Override
    public NewsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(NewsViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return null != newsList ? newsList.size() : 0;
    }

    /**
     * Child views are looked up once per holder. descView is the view with the content id.
     */
    public static class NewsViewHolder extends RecyclerView.ViewHolder {
        ImageView coverView;
        ImageView videoFlagView;
        View statusView;
        TextView titleView;
        TextView descView;
        TextView timeView;
        TextView commentCountView;
        TextView upCountView;

        public NewsViewHolder(View itemView) {
            super(itemView);
            coverView = (ImageView) itemView.findViewById(R.id.cover);
            videoFlagView = (ImageView) itemView.findViewById(R.id.videoFlag);
            statusView = itemView.findViewById(R.id.status);
            titleView = (TextView) itemView.findViewById(R.id.title);
            descView = (TextView) itemView.findViewById(R.id.content);
            timeView = (TextView) itemView.findViewById(R.id.time);
            commentCountView = (TextView) itemView.findViewById(R.id.comment_count);
            upCountView = (TextView) itemView.findViewById(R.id.up_count);
        }
    }

    /**
     * Inflating against the parent with attachToRoot false gives the row the RecyclerView's layout
     * params without adding it to the parent; RecyclerView attaches it itself. viewType is
     * ignored, so every row uses the same layout.
     */
    public NewsViewHolder createHolder(ViewGroup parent, int viewType){
        View item = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recommend_listview_item,
                        parent, false);
        NewsViewHolder holder = new NewsViewHolder(item);
        return holder;
    }

    public void bindHolder(NewsViewHolder holder, int position){
        // A position past the list, or a null item, leaves the holder untouched, so it keeps
        // whatever it last displayed.
        if (null != newsList && position < newsList.size()) {
            ColumnNewsBean item = newsList.get(position);
            if (null != item) {
                // Without a cover_url, both the cover and the video marker are hidden. Here, only
                // has_video equal to "1" marks a video, and that choice selects the display
                // listener.
                if (TextUtils.isEmpty(item.getCover_url())) {
                    holder.coverView.setVisibility(View.GONE);
                    holder.videoFlagView.setVisibility(View.GONE);
                } else {
                    holder.coverView.setVisibility(View.VISIBLE);
                    // Clearing the old bitmap keeps a recycled row from flashing the previous
                    // item's image.
                    holder.coverView.setImageBitmap(null);
                    if ("1".equals(item.getHas_video())) {
                        holder.videoFlagView.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().displayImage(context, item.getCover_url(),
                                holder.coverView,
                                ImageOptions.basicOptions,
                                ImageOptions.videoDisplayListener());
                    } else {
                        holder.videoFlagView.setVisibility(View.GONE);
                        ImageLoader.getInstance().displayImage(context, item.getCover_url(),
                                holder.coverView,
                                ImageOptions.basicOptions,
                                ImageOptions.defaultDisplayListener());
                    }
                }
                holder.statusView.setVisibility(View.GONE);
                holder.titleView.setText(TextUtils.isEmpty(item.getTitle()) ? "" : item.getTitle());
                holder.descView.setText(TextUtils.isEmpty(item.getDesc()) ? "" : item.getDesc());
                holder.timeView.setText(TimeUtils.formatTime(item.getCreate_time()));
                // Counts arrive as strings. A null or unparsable value throws, the stack trace is
                // printed and the count stays 0, which hides its label. For example, good_count
                // "12" shows the like label with "12", while "abc" hides it.
                int goodCount = 0;
                int commentCount = 0;
                try {
                    goodCount = Integer.valueOf(item.getGood_count());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    commentCount = Integer.valueOf(item.getComment_count());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (goodCount > 0) {
                    holder.upCountView.setVisibility(View.VISIBLE);
                    // The label shows the raw string, not the parsed number, so "007" appears as
                    // "007".
                    holder.upCountView.setText("赞 " + item.getGood_count());
                } else {
                    holder.upCountView.setVisibility(View.GONE);
                }
                if (commentCount > 0) {
                    holder.commentCountView.setVisibility(View.VISIBLE);
                    holder.commentCountView.setText("评论 " + item.getComment_count());

                } else {
                    holder.commentCountView.setVisibility(View.GONE);
                }
                // The tag carries the bean to the shared click listener, and each rebind
                // overwrites it, so a recycled row reports its current item.
                holder.itemView.setTag(item);
                holder.itemView.setOnClickListener(itemClickListener);
            }
        }

    }

    /**新闻列表项被点击*/
    public interface OnNewsClickListener {
        void onNewsClick(ColumnNewsBean news);
    }

    public OnNewsClickListener listener;

    /**
     * One instance serves every row. It takes the bean from the tapped view's tag and calls the
     * listener only when both the tag and the listener are non-null.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The enter and exit calls bracket the handler body for the NBS tracing agent, so new
            // handler code belongs between them.
            NBSEventTraceEngine.onClickEventEnter(v, this);
            ColumnNewsBean news = (ColumnNewsBean) v.getTag();
            if (null != news && null != listener) {
                listener.onNewsClick(news);
            }
            NBSEventTraceEngine.onClickEventExit();
        }
    };
}
