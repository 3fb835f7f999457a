/*
 * Lists video posts with a title, formatted publish time, summary, comment count and thumbnail, or
 * one placeholder row when the list is null or empty. The Activity passed in is used on each bind
 * to read the screen width, which decides the summary text size. Each bound row tags its layout
 * with the post, and a shared click listener hands that post to the VideoClickListener set through
 * setListener.
 */
package com.evvenix.module.sns.homepage.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvenix.module.sns.R;
import com.evvenix.module.sns.helper.ImageOptions;
import com.evvenix.module.sns.homepage.bean.VideoBean;
import com.evvenix.support.component.util.DensityUtils;
import com.evvenix.support.component.util.Logger;
import com.evvenix.support.component.util.TimeUtils;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class VideoAdapter extends RecyclerView.Adapter {

    public VideoClickListener listener;
    private ArrayList<VideoBean.Videos> videos;
    /**
     * Kept for DensityUtils.getScreenWidth on every bind; the adapter holds this reference for as
     * long as it lives.
     */
    private Activity activity;

    public VideoAdapter(Activity activity, ArrayList<VideoBean.Videos> items) {
        this.activity = activity;
        this.videos = items;
    }

    public void setListener(VideoClickListener listener) {
        this.listener = listener;
    }

    /**
     * The local variable named videos holds the single tagged post, not the list field; nothing is
     * sent when the tag or the listener is null.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            NBSEventTraceEngine.onClickEventEnter(view, this);
            VideoBean.Videos videos = (VideoBean.Videos) view.getTag();
            if (videos != null && listener != null) {
                listener.onVideoClick(videos);
            }
            NBSEventTraceEngine.onClickEventExit();
        }
    };

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder;
        // Type 1 inflates the image-and-text layout; any other type, in practice 0, inflates the
        // shared empty view.
        if (1 == viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_fragment_match_infor_with_image, parent, false);
            holder = new VideoViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.global_empty_view, parent, false);
            holder = new EmptyViewHolder(v);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemViewHolder((BaseViewHolder) holder, position);
    }

    public void bindItemViewHolder(BaseViewHolder holder, int position) {
        // Any exception during binding is caught and printed, so a row that fails partway keeps
        // the values set up to that point.
        try {
            if (1 == getItemViewType(position)) {
                VideoBean.Videos video = videos.get(position);
                VideoViewHolder viewHolder = (VideoViewHolder) holder;
                // The width is looked up again for every row; it is the same for all rows, so the
                // size rule below treats them alike.
                int viewWidth = DensityUtils.getScreenWidth(activity);
                Logger.log("width", "" + viewWidth);
                // smaller summary text on narrow screens
                if (viewWidth <= 720) {
                    // Wider screens never set the size here, so their summary keeps the size from
                    // the layout.
                    viewHolder.summaryView.setTextSize(10);
                }
                // The video marker is shown for every row, not chosen per post.
                viewHolder.videoView.setVisibility(View.VISIBLE);
                viewHolder.titleView.setText(video.getTitle());
                viewHolder.timeView.setText(TimeUtils.formatTime(video.getPublish_time()));
                viewHolder.summaryView.setText(video.getContent());
                // Prefixing an empty string turns the int count into text; TextView.setText with a
                // bare int would treat it as a string resource id.
                viewHolder.commentsView.setText("" + video.getComment_count());
                // Only the first entry supplies the thumbnail. A missing first entry clears the
                // image.
                VideoBean.Videos.Video video1 = video.getVideos() != null && !video.getVideos().isEmpty()
                        ? video.getVideos().get(0) : null;
                ImageLoader.getInstance().displayImage(video1 != null ? video1.getImage_url() : null,
                        viewHolder.imageView, ImageOptions.gameErrorOptions);
                // The tag and click listener sit on the inner layout, so clicks are taken there
                // rather than on the whole item view.
                viewHolder.videoLayout.setTag(video);
                viewHolder.videoLayout.setOnClickListener(clickListener);
            } else {
                EmptyViewHolder viewHolder = (EmptyViewHolder) holder;
                viewHolder.emptyView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        // A null or empty list still gives one row so the placeholder shows; five posts give 5.
        return videos == null || videos.size() == 0 ? 1 : videos.size();
    }

    // 1 = video item, 0 = empty placeholder
    @Override
    public int getItemViewType(int position) {
        // Every position gets the same type: 1 when posts exist and 0 for the single placeholder.
        return videos == null || videos.size() == 0 ? 0 : 1;
    }


    public interface VideoClickListener {
        void onVideoClick(VideoBean.Videos video);
    }

    public static class BaseViewHolder extends RecyclerView.ViewHolder {
        public BaseViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holds the views found by findViewById once per inflated row, so binding reuses them without
     * repeated lookups.
     */
    public static class VideoViewHolder extends BaseViewHolder {
        private TextView titleView, timeView, summaryView, commentsView;
        private ImageView imageView;
        private View videoView;
        private LinearLayout videoLayout;

        public VideoViewHolder(View itemView) {
            super(itemView);
            commentsView = (TextView) itemView.findViewById(R.id.item_frag_match_infor_comments);
            summaryView = (TextView) itemView.findViewById(R.id.item_frag_match_infor_summary);
            imageView = (ImageView) itemView.findViewById(R.id.item_frag_match_infor_imageview);
            videoLayout = (LinearLayout) itemView.findViewById(R.id.item_video_layout);
            titleView = (TextView) itemView.findViewById(R.id.item_frag_match_infor_title);
            timeView = (TextView) itemView.findViewById(R.id.item_frag_match_infor_time);
            videoView = itemView.findViewById(R.id.item_frag_match_infor_video);
        }
    }

    public static class EmptyViewHolder extends BaseViewHolder {
        RelativeLayout emptyView;

        public EmptyViewHolder(View v) {
            super(v);
            emptyView = (RelativeLayout) v.findViewById(R.id.global_empty_view);
        }
    }

}
