/*
 * Shows match news items in a RecyclerView, one row per item, or one empty-state row when the list
 * is null or empty. getItemViewType picks a text row or an image row depending on whether the
 * item's logo is empty, and createMatchViewHolder inflates the matching layout. bindMatchNews
 * fills the title, subtitle, time and comment count, plus the logo and video icon for image rows.
 * Each bound row stores its bean as the itemView tag; one shared clickListener reads it back and
 * forwards it to the OnMatchNewsClickListener.
 */
package com.evvenix.module.sns.homepage.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvenix.module.sns.R;
import com.evvenix.module.sns.helper.ImageOptions;
import com.evvenix.module.sns.homepage.bean.MatchMainNewsBean;
import com.evvenix.support.component.util.TimeUtils;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class MatchNewsAdapter extends RecyclerView.Adapter {
    private ArrayList<MatchMainNewsBean.MatchNewsBean> matchNews;

    public MatchNewsAdapter(ArrayList<MatchMainNewsBean.MatchNewsBean> matchNews) {
        // The list is kept by reference, not copied.
        this.matchNews = matchNews;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindMatchNews((MatchBaseViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createMatchViewHolder(parent, viewType);
    }

    public MatchBaseViewHolder createMatchViewHolder(ViewGroup parent, int viewType) {
        // The three types are distinct (image 1, text 0, empty 2). Any other value falls through
        // to the empty layout.
        if (viewType == MatchNewsViewHolder.TYPE_IMAGE) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fragment_match_infor_with_image, parent, false);
            return new MatchNewsViewHolder(itemView);
        } else if (viewType == MatchNewsViewHolder.TYPE_TEXT) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fragment_match_infor_no_image, parent, false);
            return new MatchNewsViewHolder(itemView);
        }
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.global_empty_view, parent, false);
        return new MatchEmptyViewHolder(itemView);

    }

    public void bindMatchNews(MatchBaseViewHolder holder, final int position) {


        try {

            // For the empty type there is no bean to read, so binding stops after showing the
            // placeholder.
            int type = getItemViewType(position);
            //if no match news
            if (MatchEmptyViewHolder.TYPE == type) {
                ((MatchEmptyViewHolder) holder).emptyView.setVisibility(View.VISIBLE);
                return;
            }

            final MatchMainNewsBean.MatchNewsBean matchNewsItem = matchNews.get(position);
            MatchNewsViewHolder matchNewsViewHolder = (MatchNewsViewHolder) holder;
            // Only image rows touch thumbnail and videoIcon.
            if (MatchNewsViewHolder.TYPE_IMAGE == getItemViewType(position)) {
                //当为图文新闻的时候
                //加载图片
                ImageLoader.getInstance().displayImage(((MatchNewsViewHolder) holder).itemView.getContext(), matchNewsItem.getLogo(), matchNewsViewHolder.thumbnail, ImageOptions.gameErrorOptions, ImageOptions.defaultDisplayListener());
                // A has_video of 0 hides the icon, and any other value shows it. Setting GONE
                // explicitly also resets recycled rows.
                if (matchNewsItem.getHas_video() == 0) {
                    matchNewsViewHolder.videoIcon.setVisibility(View.GONE);
                } else {
                    matchNewsViewHolder.videoIcon.setVisibility(View.VISIBLE);
                }
            }
            matchNewsViewHolder.time.setText(TimeUtils.formatTime(matchNewsItem.getPublish_time()));
            matchNewsViewHolder.comments.setText(matchNewsItem.getComments());
            matchNewsViewHolder.summary.setText(matchNewsItem.getSubtitle());
            matchNewsViewHolder.title.setText(matchNewsItem.getTitle());
            // The bean is stored on the view tag so one shared clickListener can tell which item
            // was tapped, without creating a listener per row.
            matchNewsViewHolder.itemView.setTag(matchNewsItem);
            matchNewsViewHolder.itemView.setOnClickListener(clickListener);

        } catch (Exception e) {
            // Binding errors are only logged, leaving the row partly filled.
            e.printStackTrace();
        }

    }


    @Override
    public int getItemCount() {
        // A null or empty list still reports one row, so the empty-state layout appears.
        return matchNews == null || matchNews.size() == 0 ? 1 : matchNews.size();
    }

    /**
     * Return the view type of the item at <code>position</code> for the purposes
     * of view recycling.
     *
     * @param position position to query
     * @return integer value identifying the type of the view needed to represent the item at
     * <code>position</code>.
     */
    @Override
    public int getItemViewType(int position) {
        // Logo emptiness picks the layout. For example, an item whose logo is "" or null gets
        // TYPE_TEXT (0), and one with a URL gets TYPE_IMAGE (1).
        return matchNews == null || matchNews.size() == 0 ? MatchEmptyViewHolder.TYPE : (TextUtils.isEmpty(matchNews.get(position).getLogo()) ?
                MatchNewsViewHolder.TYPE_TEXT : MatchNewsViewHolder.TYPE_IMAGE);
    }

    public static class MatchNewsViewHolder extends MatchBaseViewHolder {

        public static final int TYPE_IMAGE = 1;
        public static final int TYPE_TEXT = 0;

        private ImageView thumbnail;
        private TextView title;
        private TextView summary;
        private TextView comments;
        private ImageView videoIcon;
        private TextView time;

        public MatchNewsViewHolder(View convertView) {
            super(convertView);
            thumbnail = (ImageView) convertView.findViewById(R.id.item_frag_match_infor_imageview);
            title = (TextView) convertView.findViewById(R.id.item_frag_match_infor_title);
            summary = (TextView) convertView.findViewById(R.id.item_frag_match_infor_summary);
            comments = (TextView) convertView.findViewById(R.id.item_frag_match_infor_comments);
            videoIcon = (ImageView) convertView.findViewById(R.id.item_frag_match_infor_video);
            time = (TextView) convertView.findViewById(R.id.item_frag_match_infor_time);
        }
    }

    public static class MatchEmptyViewHolder extends MatchBaseViewHolder {
        public static final int TYPE = 2;
        RelativeLayout emptyView;

        public MatchEmptyViewHolder(View convertView) {
            super(convertView);
            emptyView = (RelativeLayout) convertView.findViewById(R.id.global_empty_view);
        }

    }

    public static class MatchBaseViewHolder extends RecyclerView.ViewHolder {

        public MatchBaseViewHolder(View convertView) {
            super(convertView);
        }
    }

    /**
     * Optional: clicks are ignored while this is null.
     */
    public MatchNewsAdapter.OnMatchNewsClickListener listener;

    public void setOnMatchNewsClickListener(MatchNewsAdapter.OnMatchNewsClickListener listener) {
        this.listener = listener;
    }

    /**
     * A single instance serves all rows and is created with the adapter.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            MatchMainNewsBean.MatchNewsBean bean = (MatchMainNewsBean.MatchNewsBean) v.getTag();
            // Nothing happens when the tag is unset or no listener is registered.
            if (bean != null && listener != null) {
                listener.onMatchNewsClick(bean);
            }
            NBSEventTraceEngine.onClickEventExit();
        }
    };

    public interface OnMatchNewsClickListener {
        void onMatchNewsClick(MatchMainNewsBean.MatchNewsBean bean);
    }

}
