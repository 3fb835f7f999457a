/*
 * Feeds a ListView with news rows built from TopicBean items. setTopics replaces the list and
 * appendTopics extends it, and both refresh the view. getView inflates a new row or reuses a
 * recycled one, caching its child views in an ItemHolder, and bindItem then fills those views.
 * Each row shows a cover image (with a play marker for video topics), the title, the recommend
 * time and the column name, while the status, content and up-count views stay hidden. The
 * OnNewsClickListener passed to the constructor is kept in a public field.
 */
package com.evvenix.module.sns.news.column.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvenix.attention.bean.ColumnNewsBean;
import com.evvenix.module.sns.R;
import com.evvenix.module.sns.helper.ImageOptions;
import com.evvenix.module.sns.topic.bean.TopicBean;
import com.evvenix.support.component.util.TimeUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 资讯列表适配器
 */
public class ColumnNewsAdapter extends BaseAdapter {
    private Context context;
    /**
     * Null until setTopics or appendTopics supplies data; getCount and getItem treat null as an
     * empty list.
     */
    private List<TopicBean> topics;

    public ColumnNewsAdapter(Context context, OnNewsClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * A null argument is ignored, so the current rows stay on screen. Otherwise the caller's list
     * object itself is kept rather than copied.
     */
    public void setTopics(List<TopicBean> topics) {
        if (null != topics) {
            this.topics = topics;
            notifyDataSetChanged();
        }
    }

    /**
     * Creates the backing list on first use, so appending works before any setTopics call. After
     * setTopics, addAll writes into the caller's list.
     */
    public void appendTopics(List<TopicBean> topics) {
        if (null != topics) {
            if (null == this.topics) {
                this.topics = new ArrayList<>();
            }
            this.topics.addAll(topics);
            notifyDataSetChanged();
        }
    }


    @Override
    public int getCount() {
        return null != topics ? topics.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null instead of throwing for a position past the end, and bindItem then leaves
        // that row untouched.
        return null != topics && position < topics.size() ? topics.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids move when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder holder;
        // findViewById runs only when a fresh row is inflated; recycled rows recover their views
        // from the tag set below.
        if (null == convertView) {
            holder = new ItemHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.recommend_listview_item, null);
            holder.coverView = (ImageView) convertView.findViewById(R.id.cover);
            holder.videoFlagView = (ImageView) convertView.findViewById(R.id.videoFlag);
            holder.statusView = convertView.findViewById(R.id.status);
            holder.titleView = (TextView) convertView.findViewById(R.id.title);
            holder.contentView = (TextView) convertView.findViewById(R.id.content);
            holder.timeView = (TextView) convertView.findViewById(R.id.time);
            holder.commentCountView = (TextView) convertView.findViewById(R.id.comment_count);
            holder.upCountView = (TextView) convertView.findViewById(R.id.up_count);
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }
        bindItem((TopicBean) getItem(position), holder);
        return convertView;
    }

    private void bindItem(TopicBean item, ItemHolder holder) {
        if (null != item && null != holder) {
            String url = null;
            // Recommended cover wins over cover_url. For example, an empty recommendCover with
            // cover_url "a.jpg" loads a.jpg. With neither set, both the cover and the video marker
            // are hidden.
            if (TextUtils.isEmpty(item.getRecommendCover()) && TextUtils.isEmpty(item.getCover_url())) {
                holder.coverView.setVisibility(View.GONE);
                holder.videoFlagView.setVisibility(View.GONE);
            } else {
                if (!TextUtils.isEmpty(item.getRecommendCover())) {
                    url = item.getRecommendCover();
                } else {
                    url = item.getCover_url();
                }
                holder.coverView.setVisibility(View.VISIBLE);
                // Clearing the bitmap first stops a recycled row from showing the previous topic's
                // picture while the new one loads.
                holder.coverView.setImageBitmap(null);
                // A topic counts as video when its videos list is non-empty or has_video equals
                // "1". Because && binds tighter than ||, the null check guards only getVideos.
                // Video rows use the video display listener; all others use the default one.
                if (null != item.getVideos() && !item.getVideos().isEmpty() ||
                        "1".equals(item.getHas_video())) {
                    holder.videoFlagView.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage(context, url,
                            holder.coverView,
                            ImageOptions.basicOptions,
                            ImageOptions.videoDisplayListener());
                } else {
                    holder.videoFlagView.setVisibility(View.GONE);
                    ImageLoader.getInstance().displayImage(context, url,
                            holder.coverView,
                            ImageOptions.basicOptions,
                            ImageOptions.defaultDisplayListener());
                }
            }
            // Status, content and up-count are hidden on every bind, so recycled rows never keep
            // them visible.
            holder.statusView.setVisibility(View.GONE);
            holder.titleView.setText(TextUtils.isEmpty(item.getTitle()) ? "" : item.getTitle());
            holder.contentView.setVisibility(View.GONE);
            holder.timeView.setText(TimeUtils.formatTime(item.getRecommend_time()));
            holder.upCountView.setVisibility(View.GONE);
            holder.commentCountView.setVisibility(View.VISIBLE);
            // The comment-count view is reused here to show the column name.
            holder.commentCountView.setText(item.getColumn_name());
        }
    }

    static class ItemHolder {
        ImageView coverView;
        ImageView videoFlagView;
        View statusView;
        TextView titleView;
        TextView contentView;
        TextView timeView;
        TextView commentCountView;
        TextView upCountView;
    }

    /**新闻列表项被点击*/
    public interface OnNewsClickListener {
        void onNewsClick(ColumnNewsBean news);
    }

    public OnNewsClickListener listener;
}
