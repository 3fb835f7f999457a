/*
 * Shows a match's videos, and stays hidden until setVideos gets a non-empty list. A single video
 * goes into a large fixed container; two or more go into a two-column RecyclerView grid whose cell
 * and total heights bindVideoList computes from the screen width. The computed itemWidth,
 * itemHeight and cellHeight fields are then read by every VideoViewHolder the grid creates.
 * Tapping any video passes its source URL to the account page router.
 */
package com.evvenix.module.sns.esports.widget;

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

import com.evvenix.account.AccountManager;
import com.evvenix.image.ImageLoader;
import com.evvenix.EsportsConfig;
import com.evvenix.module.sns.R;
import com.evvenix.module.sns.esports.bean.MatchDetailBean;
import com.evvenix.support.component.util.DisplayUtil;
import com.evvenix.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频
 */
public class MatchVideos extends LinearLayout {
    private RelativeLayout videoContainer;
    private RecyclerView videoList;
    private String game;
    private VideoAdapter adapter;
    /**
     * Width of one grid cell in pixels, set by bindVideoList before any holder reads it.
     */
    private int itemWidth;
    private int itemHeight;
    private int cellHeight;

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
        this.setOrientation(LinearLayout.VERTICAL);

        this.setVisibility(GONE);

        videoContainer = (RelativeLayout) findViewById(R.id.video);
        videoList = (RecyclerView) findViewById(R.id.videos);
    }

    /**
     * An empty list leaves visibility as it was, which is hidden on first use; a null list throws
     * inside the try and is only printed.
     */
    public void setVideos(String game, List<MatchDetailBean.MatchDetailDataBean.VideoUrlBean> list) {
        try {
            this.game = game;

            if (list.size() != 0) {
                this.setVisibility(VISIBLE);

                // Exactly one video uses the large container and hides the grid; every larger list
                // uses the grid.
                if (list.size() == 1) {
                    videoContainer.setVisibility(VISIBLE);
                    videoList.setVisibility(GONE);

                    this.bindSingleVideo(list.get(0));
                } else {
                    videoContainer.setVisibility(GONE);
                    videoList.setVisibility(VISIBLE);

                    bindVideoList(list);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindSingleVideo(MatchDetailBean.MatchDetailDataBean.VideoUrlBean videoUrlBean) {
        ImageView cover = (ImageView) videoContainer.findViewById(R.id.cover);
        TextView textLabel = (TextView) videoContainer.findViewById(R.id.label);
        TextView textTitle = (TextView) videoContainer.findViewById(R.id.title);

        ImageLoader.getInstance().displayImage(videoUrlBean.getCover_url(), cover, EsportsConfig.defaultoOptions);
        textLabel.setText(videoUrlBean.getTab_name());
        textTitle.setText(videoUrlBean.getVideo_title());

        // Replaces any listener set by an earlier call.
        videoContainer.setOnClickListener(createClickListener(videoUrlBean));
    }

    /**
     * Sizes the grid before attaching a fresh adapter, so holders created during the next layout
     * already see the final dimensions.
     */
    private void bindVideoList(List<MatchDetailBean.MatchDetailDataBean.VideoUrlBean> list) {
        int itemSpan = DisplayUtil.dpToPx(getContext(), 10);
        int paddingVertical = DisplayUtil.dpToPx(getContext(), 5);
        // Three itemSpan gaps are subtracted before splitting into two columns. Example at 1080px
        // and 3px per dp: itemSpan 30, itemWidth (1080 - 90) / 2 = 495, itemHeight (int)(495 /
        // 1.77) = 279, cellHeight 90 + 279 + 30 = 399.
        itemWidth = (DisplayUtil.getScreenWidth(BaseActivity.getCurrentActivity()) - itemSpan * 3) / 2;
        itemHeight = (int) (itemWidth / 1.77);
        // A cell is the cover height plus 30dp plus the vertical padding twice.
        cellHeight = DisplayUtil.dpToPx(getContext(), 30) + itemHeight + paddingVertical * 2;

        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        videoList.setLayoutManager(layoutManager);
        adapter = new VideoAdapter(getContext());
        videoList.setAdapter(adapter);

        adapter.setVideos(list);

        // The grid is never shorter than 195dp; otherwise its height covers every row plus padding
        // between and around rows. Example: 5 videos give ceil(2.5) = 3 rows, so 15 * 4 + 399 * 3
        // = 1257px, above the 585px minimum.
        int height = DisplayUtil.dpToPx(getContext(), 195);
        int rows = ((int) Math.ceil(list.size() / 2.0));
        height = Math.max(paddingVertical * (rows + 1) + cellHeight * rows, height);
        videoList.getLayoutParams().height = height;
    }

    private class VideoAdapter extends RecyclerView.Adapter {
        private List<MatchDetailBean.MatchDetailDataBean.VideoUrlBean> videos = new ArrayList<>();

        /**
         * Null is ignored and the current list kept; otherwise the given list object itself is
         * stored and the grid rebinds.
         */
        public void setVideos(List<MatchDetailBean.MatchDetailDataBean.VideoUrlBean> videos) {
            if (videos != null) {
                this.videos = videos;

                notifyDataSetChanged();
            }
        }

        /**
         * The context argument is not used.
         */
        public VideoAdapter(Context context) {
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createVideoViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because createVideoViewHolder is the only source of holders for this
            // adapter.
            bindVideoViewHolder((VideoViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            return videos.size();
        }

        public VideoViewHolder createVideoViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(MatchVideos.this.getContext()).inflate(R.layout.widget_match_video_item, parent, false);
            return new VideoViewHolder(view);
        }

        /**
         * A failing entry is printed and leaves the holder with whatever was bound to it before.
         */
        public void bindVideoViewHolder(VideoViewHolder holder, int position) {
            try {
                MatchDetailBean.MatchDetailDataBean.VideoUrlBean videoUrlBean = videos.get(position);
                ImageLoader.getInstance().displayImage(videoUrlBean.getCover_url(), holder.cover, EsportsConfig.defaultoOptions);
                holder.label.setText(videoUrlBean.getTab_name());
                holder.title.setText(videoUrlBean.getVideo_title());

                holder.root.setOnClickListener(createClickListener(videoUrlBean));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        public class VideoViewHolder extends RecyclerView.ViewHolder {
            ImageView cover;
            RelativeLayout root;
            TextView label;
            TextView title;

            public VideoViewHolder(View itemView) {
                super(itemView);

                cover = (ImageView) itemView.findViewById(R.id.cover);
                root = (RelativeLayout) itemView.findViewById(R.id.root);
                label = (TextView) itemView.findViewById(R.id.label);
                title = (TextView) itemView.findViewById(R.id.title);

                // Fixes the cover and cell size from the outer fields, overriding the sizes in the
                // item layout.
                cover.getLayoutParams().width = itemWidth;
                cover.getLayoutParams().height = itemHeight;

                itemView.getLayoutParams().width = itemWidth;
                itemView.getLayoutParams().height = cellHeight;
            }
        }
    }

    /**
     * Builds a listener that, on click, puts the video's source URL under "url" and asks the page
     * router to start page 2 from the current activity.
     */
    private OnClickListener createClickListener(final MatchDetailBean.MatchDetailDataBean.VideoUrlBean videoUrlBean) {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("url", videoUrlBean.getSource_url());

                AccountManager.getInstance().getPageRouter().startPage(BaseActivity.getCurrentActivity(), 2, bundle);
            }
        };
    }
}
