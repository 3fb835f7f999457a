/*
 * Shows a match's videos in one of two modes: one video fills a fixed card, and two or more go
 * into a two-column grid whose height is set from the row count. Both modes open a video through
 * the same listener, which passes its source URL to the app's activity router. VideoAdapter's
 * holders read the cell sizes that bindVideoList computes, and bindVideoList sets them before it
 * attaches the adapter.
 */
package com.evvenix.module.sns.widget;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvenix.AppConfig;
import com.evvenix.base.AppContext;
import com.evvenix.module.sns.R;
import com.evvenix.module.sns.match.bean.MatchDetailBean;
import com.evvenix.support.component.util.DensityUtils;
import com.evvenix.ui.BaseActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MatchVideos extends LinearLayout {

    private RelativeLayout videoContainer;

    private RecyclerView videoList;

    private VideoAdapter adapter;

    /**
     * Cell sizes in pixels, computed in bindVideoList and applied to each cell a holder creates.
     */
    private int itemWidth;

    private int itemHeight;

    private int itemImageHeight;

    private String gameName;

    public MatchVideos(Context context) {
        super(context);
        initView();
    }

    public MatchVideos(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.widget_match_videos, this);
        setOrientation(VERTICAL);
        setVisibility(GONE);
        videoContainer = (RelativeLayout) findViewById(R.id.video);
        videoList = (RecyclerView) findViewById(R.id.videos);
    }

    /**
     * An empty list leaves both child views as they were. A single video shows the card and hides
     * the grid; more than one does the reverse. Any exception, such as from a null list, is
     * printed and ignored.
     */
    public void setVideos(String gameName, List<MatchDetailBean.MatchDetailDataBean.VideoUrlBean> video) {
        try {
            this.gameName = gameName;
            if (video.size() != 0) {
                if (video.size() == 1) {
                    videoContainer.setVisibility(View.VISIBLE);
                    videoList.setVisibility(GONE);
                    bindSingleVideo(video.get(0));
                } else {
                    videoContainer.setVisibility(GONE);
                    videoList.setVisibility(VISIBLE);
                    bindVideoList(video);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindSingleVideo(MatchDetailBean.MatchDetailDataBean.VideoUrlBean video) {
        ImageView coverImageView = (ImageView) videoContainer.findViewById(R.id.cover);
        TextView labelTextView = (TextView) videoContainer.findViewById(R.id.label);
        TextView titleTextView = (TextView) videoContainer.findViewById(R.id.title);
        ImageLoader.getInstance().displayImage(video.getCover_url(), coverImageView, AppConfig.BASIC_OPTIONS_A);
        labelTextView.setText(video.getTab_name());
        titleTextView.setText(video.getVideo_title());
        videoContainer.setOnClickListener(createClickListener(video));
    }

    private void bindVideoList(List<MatchDetailBean.MatchDetailDataBean.VideoUrlBean> video) {
        // The two columns share the screen width minus three 10dp margins, and each image keeps a
        // 1.77:1 width-to-height ratio. The cell height adds 30dp for text and 5dp above and
        // below. With 1080px and dip2px giving 30, 15 and 90: 1080-90=990, width 495, image 279,
        // cell 279+90+30=399.
        int pageDecorationMargin = DensityUtils.dip2px(getContext(), 10);
        int mSpacing = DensityUtils.dip2px(getContext(), 5);
        int mWidth = DensityUtils.getScreenWidth(BaseActivity.getCurrentActivity()) - pageDecorationMargin * 3;
        int redundantHeight = DensityUtils.dip2px(getContext(), 30);
        itemWidth = mWidth / 2;
        itemImageHeight = (int) (itemWidth / 1.77);
        itemHeight = itemImageHeight + redundantHeight + mSpacing * 2;
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        videoList.setLayoutManager(layoutManager);
        // The sizes above must be set before this point, because each VideoViewHolder copies them
        // into its cell when it is created.
        adapter = new VideoAdapter(getContext());
        videoList.setAdapter(adapter);
        adapter.setData(video);
        int minHeight = DensityUtils.dip2px(getContext(), 195);
        // rows = ceil(n/2), each one cell high, plus one spacing per row and one extra, never
        // below 195dp. Three videos give 2 rows: 2*399 + 15*3 = 843px.
        int row = (int) Math.ceil(video.size() / 2.0);
        int height = row * itemHeight + mSpacing * (row + 1);
        height = Math.max(height, minHeight);
        videoList.getLayoutParams().height = height;
    }

    /**
     * The bundle carries the source URL and isOnlyShareUrl=true. It goes to the router with 2 as
     * its second argument, over the activity current at click time.
     */
    private OnClickListener createClickListener(final MatchDetailBean.MatchDetailDataBean.VideoUrlBean video) {
        return new OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("url", video.getSource_url());
                bundle.putBoolean("isOnlyShareUrl", true);
                AppContext.getInstance().getActivityRouter().openUserPage(BaseActivity.getCurrentActivity(), 2, bundle);
            }
        };
    }

    /**
     * setData keeps the given list itself, and a null list keeps the previous data.
     */
    private class VideoAdapter extends RecyclerView.Adapter {

        private List<MatchDetailBean.MatchDetailDataBean.VideoUrlBean> videos;

        public VideoAdapter(Context context) {
            videos = new ArrayList<MatchDetailBean.MatchDetailDataBean.VideoUrlBean>();
        }

        public void setData(List<MatchDetailBean.MatchDetailDataBean.VideoUrlBean> items) {
            if (items != null) {
                this.videos = items;
                notifyDataSetChanged();
            }
        }


        @Override
        public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((VideoViewHolder) holder, position);
        }

        public VideoViewHolder createHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.widget_match_video_item, parent, false);

            return new VideoViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return videos.size();
        }

        /**
         * On failure, for example a null video, the error is printed and a recycled cell keeps its
         * old content.
         */
        public void bindItem(VideoViewHolder holder, int position) {
            try {
                final MatchDetailBean.MatchDetailDataBean.VideoUrlBean video = videos.get(position);
                ImageLoader.getInstance().displayImage(video.getCover_url(), holder.coverView, AppConfig.BASIC_OPTIONS_A);
                holder.labelView.setText(video.getTab_name());
                holder.titleView.setText(video.getVideo_title());
                holder.rootView.setOnClickListener(createClickListener(video));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public class VideoViewHolder extends RecyclerView.ViewHolder {

            public ImageView coverView;

            public RelativeLayout rootView;

            public TextView labelView;

            public TextView titleView;

            /**
             * Inflating with the parent but not attaching gives itemView layout params, which
             * these lines overwrite with the computed sizes.
             */
            public VideoViewHolder(View itemView) {
                super(itemView);
                coverView = (ImageView) itemView.findViewById(R.id.cover);
                rootView = (RelativeLayout) itemView.findViewById(R.id.root);
                labelView = (TextView) itemView.findViewById(R.id.label);
                titleView = (TextView) itemView.findViewById(R.id.title);
                coverView.getLayoutParams().width = itemWidth;
                coverView.getLayoutParams().height = itemImageHeight;
                itemView.getLayoutParams().width = itemWidth;
                itemView.getLayoutParams().height = itemHeight;
            }
        }
    }
}
