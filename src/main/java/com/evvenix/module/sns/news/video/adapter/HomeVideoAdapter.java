/*
 * Renders one card per game from a HomeVideoBean, showing the game's icon and name, up to four
 * video topic tiles, up to four category buttons and links to the full video list.
 * onCreateViewHolder inflates a single row layout, and HomeVideoViewHolder looks up its views
 * once. onBindViewHolder then sets the visibility of those views, hands the topic and category
 * contents to VideoListBinder, and attaches click listeners that forward to the VideoNavigator
 * given at construction. The bean passed to setVideoBean is the only data source for both the item
 * count and the binding.
 */
package com.evvenix.module.sns.news.video.adapter;

import android.content.Context;
import android.support.percent.PercentRelativeLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvenix.module.sns.helper.ImageOptions;
import com.evvenix.module.sns.helper.VideoListBinder;
import com.evvenix.module.sns.R;
import com.evvenix.module.sns.homepage.bean.HomeVideoBean;
import com.evvenix.module.sns.news.video.VideoNavigator;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 *
 * *首页视频vp
 * *
 */
public class HomeVideoAdapter extends RecyclerView.Adapter {

    /**
     * Used only to inflate the row layout.
     */
    private Context context;
    private HomeVideoBean videoBean;
    /**
     * Receives every tap from the bound rows. The handlers call it without a null check, so it
     * must be non-null by the time a tile, category or link is tapped.
     */
    private VideoNavigator listener;
    /**
     * Created in the constructor from the same context and shared by all rows to fill in topic
     * tiles and category buttons.
     */
    private VideoListBinder helper;

    public HomeVideoAdapter(Context mContext, VideoNavigator mListener) {
        context = mContext;
        listener = mListener;
        helper = new VideoListBinder(mContext);
    }

    /**
     * Replaces the data without notifying the RecyclerView, so the caller must trigger a refresh
     * (for example notifyDataSetChanged) for the new rows to appear. Rows already bound keep their
     * old contents and click targets until they are rebound.
     */
    public void setVideoBean(HomeVideoBean videoBean) {
        this.videoBean = videoBean;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * The viewType argument is ignored and every row uses the same layout, which matches the
     * adapter never overriding getItemViewType.
     */
    public HomeVideoViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_index_video_recyclerview, parent, false);
        HomeVideoViewHolder mHolder = new HomeVideoViewHolder(view);
        return mHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((HomeVideoViewHolder) holder, position);
    }

    /**
     * The position indexes videoBean.getData() directly, so its range is exactly the one
     * getItemCount() reports. Holders are recycled, so visibility is set explicitly on every bind:
     * the no-data view is hidden first and shown again only for an entry without topics. Any
     * exception thrown while binding, for example from calling size() on a null topics list, is
     * logged and ends the bind early. The category section and click listeners are then left as
     * they were from the holder's previous position.
     */
    public void bindViewHolder(HomeVideoViewHolder holder, int position) {
        try {
            //设置去掉无数据提示
            holder.noDataLayout.setVisibility(View.GONE);
            //游戏头像
            ImageLoader.getInstance().displayImage(videoBean.getData().get(position).getGame_icon(), holder.icon, ImageOptions.columnLogoOptions);
            //游戏名称
            holder.name.setText(videoBean.getData().get(position).getGame());

            //视频的显示
            if (videoBean.getData().get(position).getVideo_topics().size() > 0) {
                // The shared binder receives the whole bean plus the position rather than the
                // single entry.
                helper.bindVideoTopics(holder, position, videoBean);
            } else {
                // With an empty topic list, all four tiles, the full-video row and the divider are
                // hidden, and the no-data view takes their place.
                holder.videoLayout1.setVisibility(View.GONE);
                holder.videoLayout2.setVisibility(View.GONE);
                holder.videoLayout3.setVisibility(View.GONE);
                holder.videoLayout4.setVisibility(View.GONE);
                holder.allVideoLayout.setVisibility(View.GONE);
                holder.lineView.setVisibility(View.GONE);
                holder.noDataLayout.setVisibility(View.VISIBLE);
            }

            //视频分类的显示
            if (videoBean.getData().get(position).getVideo_cats() != null && videoBean.getData().get(position).getVideo_cats().size() > 0) {
                // Set visible explicitly because a recycled holder may have been hidden by an
                // earlier entry that had no categories.
                holder.itemLayout.setVisibility(View.VISIBLE);
                helper.bindVideoCats(holder, position, videoBean);
            } else {
                holder.itemLayout.setVisibility(View.GONE);
            }

            // Listeners are reattached on every bind so that each one captures this position's
            // entry, replacing the listeners left from the holder's previous position.
            bindClickListeners(holder, position);
        } catch (Exception e) {
            // The row stays partly bound instead of the exception propagating out of the
            // RecyclerView's bind call.
            Log.e("wtu", "异常====" + e.toString());
        }

    }

    @Override
    public int getItemCount() {
        // Returns 0 while no bean or no data list is set, for example before setVideoBean, so the
        // list renders empty. A data list of 3 games gives 3 rows.
        return videoBean != null && videoBean.getData() != null ? videoBean.getData().size() : 0;
    }

    /**
     * Caches every view of one game card so that binding avoids repeated findViewById. The fields
     * are public, and the whole holder is handed to VideoListBinder.
     */
    public static class HomeVideoViewHolder extends RecyclerView.ViewHolder {
        //游戏图标
        public ImageView icon;
        //游戏名字
        public TextView name;
        //全部视频
        public TextView allVideo;
        //左上
        public RelativeLayout videoLayout1;
        //右上
        public RelativeLayout videoLayout2;
        //左下
        public RelativeLayout videoLayout3;
        //右下
        public RelativeLayout videoLayout4;
        //左上video缩略图
        public ImageView videoImg1;
        //右上video缩略图
        public ImageView videoImg2;
        //左下video缩略图
        public ImageView videoImg3;
        //右下video缩略图
        public ImageView videoImg4;
        public TextView videoTextUp1;
        public TextView videoTextUp2;
        public TextView videoTextUp3;
        public TextView videoTextUp4;
        public TextView videoComment1;
        public TextView videoComment2;
        public TextView videoComment3;
        public TextView videoComment4;
        //左上视频标题
        public TextView videoTitle1;
        //右上视频标题
        public TextView videoTitle2;
        //左下视频标题
        public TextView videoTitle3;
        //右下视频标题
        public TextView videoTitle4;
        //最下放视频分类title
        public TextView videoTypeText1;
        public TextView videoTypeText2;
        public TextView videoTypeText3;
        public TextView videoTypeText4;
        //最下放视频分类图标
        public ImageView videoTypeImg1;
        public ImageView videoTypeImg2;
        public ImageView videoTypeImg3;
        public ImageView videoTypeImg4;
        //最下放视频分类
        public RelativeLayout videoTypeLayout1;
        public RelativeLayout videoTypeLayout2;
        public RelativeLayout videoTypeLayout3;
        public RelativeLayout videoTypeLayout4;
        //刷新视频分类隐藏或显示
        public PercentRelativeLayout itemLayout;
        //无视频时显示的view
        public RelativeLayout noDataLayout;
        //所有视频
        public TextView allVideoText;
        public RelativeLayout allVideoLayout;
        public View lineView;

        /**
         * Each cast assumes the view type declared for that id in item_index_video_recyclerview,
         * and a mismatch throws ClassCastException when the holder is created. The suffixes 1 to 4
         * mark the same slot across tiles, thumbnails, texts and category views.
         */
        public HomeVideoViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.item_icon);
            name = (TextView) itemView.findViewById(R.id.item_name);
            allVideo = (TextView) itemView.findViewById(R.id.item_allVideo);

            videoLayout1 = (RelativeLayout) itemView.findViewById(R.id.item_video_ralyout_1);
            videoLayout2 = (RelativeLayout) itemView.findViewById(R.id.item_video_ralyout_2);
            videoLayout3 = (RelativeLayout) itemView.findViewById(R.id.item_video_ralyout_3);
            videoLayout4 = (RelativeLayout) itemView.findViewById(R.id.item_video_ralyout_4);

            videoImg1 = (ImageView) itemView.findViewById(R.id.item_video_img_1);
            videoImg2 = (ImageView) itemView.findViewById(R.id.item_video_img_2);
            videoImg3 = (ImageView) itemView.findViewById(R.id.item_video_img_3);
            videoImg4 = (ImageView) itemView.findViewById(R.id.item_video_img_4);

            videoTextUp1 = (TextView) itemView.findViewById(R.id.itemTextUp_1);
            videoTextUp2 = (TextView) itemView.findViewById(R.id.itemTextUp_2);
            videoTextUp3 = (TextView) itemView.findViewById(R.id.itemTextUp_3);
            videoTextUp4 = (TextView) itemView.findViewById(R.id.itemTextUp_4);

            videoComment1 = (TextView) itemView.findViewById(R.id.ItemComment_1);
            videoComment2 = (TextView) itemView.findViewById(R.id.ItemComment_2);
            videoComment3 = (TextView) itemView.findViewById(R.id.ItemComment_3);
            videoComment4 = (TextView) itemView.findViewById(R.id.ItemComment_4);

            videoTitle1 = (TextView) itemView.findViewById(R.id.itemVideoTitle_1);
            videoTitle2 = (TextView) itemView.findViewById(R.id.itemVideoTitle_2);
            videoTitle3 = (TextView) itemView.findViewById(R.id.itemVideoTitle_3);
            videoTitle4 = (TextView) itemView.findViewById(R.id.itemVideoTitle_4);

            videoTypeText1 = (TextView) itemView.findViewById(R.id.itemTypeText_1);
            videoTypeText2 = (TextView) itemView.findViewById(R.id.itemTypeText_2);
            videoTypeText3 = (TextView) itemView.findViewById(R.id.itemTypeText_3);
            videoTypeText4 = (TextView) itemView.findViewById(R.id.itemTypeText_4);

            videoTypeImg1 = (ImageView) itemView.findViewById(R.id.itemTypeImg_1);
            videoTypeImg2 = (ImageView) itemView.findViewById(R.id.itemTypeImg_2);
            videoTypeImg3 = (ImageView) itemView.findViewById(R.id.itemTypeImg_3);
            videoTypeImg4 = (ImageView) itemView.findViewById(R.id.itemTypeImg_4);

            videoTypeLayout1 = (RelativeLayout) itemView.findViewById(R.id.itemRlayoutType_1);
            videoTypeLayout2 = (RelativeLayout) itemView.findViewById(R.id.itemRlayoutType_2);
            videoTypeLayout3 = (RelativeLayout) itemView.findViewById(R.id.itemRlayoutType_3);
            videoTypeLayout4 = (RelativeLayout) itemView.findViewById(R.id.itemRlayoutType_4);

            itemLayout = (PercentRelativeLayout) itemView.findViewById(R.id.item_layout);

            noDataLayout = (RelativeLayout) itemView.findViewById(R.id.itemNotData);
            allVideoText = (TextView) itemView.findViewById(R.id.itemAllVideo);
            allVideoLayout = (RelativeLayout) itemView.findViewById(R.id.itemAllvideolayout);
            lineView = itemView.findViewById(R.id.itemLineView);
        }
    }

    /**
     * Each of the four category buttons and four topic tiles is tied to a fixed index into the
     * entry's list and checks the list size before calling get, so a tap on a slot beyond the list
     * does nothing. For example, with two categories, taps on the third and fourth category
     * buttons are ignored. Every handler brackets its work with the tracing engine's enter and
     * exit calls.
     */
    private void bindClickListeners(final HomeVideoViewHolder holder, final int position) {
        try {
            // Captured once so that every handler refers to the entry bound now, not to whatever
            // occupies this position when the tap happens.
            final HomeVideoBean.HomeVideo video = videoBean.getData().get(position);
            holder.videoTypeLayout1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    // Passes the first category together with the game's name and alias.
                    if (video != null && video.getVideo_cats() != null && video.getVideo_cats().size() > 0)
                        listener.openVideoCat(video.getVideo_cats().get(0), video.getGame(), video.getGame_alias());
                    NBSEventTraceEngine.onClickEventExit();
                }
            });

            holder.videoTypeLayout2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    if (video != null && video.getVideo_cats() != null && video.getVideo_cats().size() > 1)
                        listener.openVideoCat(video.getVideo_cats().get(1), video.getGame(), video.getGame_alias());
                    NBSEventTraceEngine.onClickEventExit();
                }
            });

            holder.videoTypeLayout3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    if (video != null && video.getVideo_cats() != null && video.getVideo_cats().size() > 2)
                        listener.openVideoCat(video.getVideo_cats().get(2), video.getGame(), video.getGame_alias());
                    NBSEventTraceEngine.onClickEventExit();
                }
            });

            holder.videoTypeLayout4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    if (video != null && video.getVideo_cats() != null && video.getVideo_cats().size() > 3)
                        listener.openVideoCat(video.getVideo_cats().get(3), video.getGame(), video.getGame_alias());
                    NBSEventTraceEngine.onClickEventExit();
                }
            });

            // allVideo and allVideoText both open the game-wide video list, and each checks only
            // that the entry exists.
            holder.allVideo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    if (video != null)
                        listener.openVideo(video.getGame(), video.getGame_alias());
                    NBSEventTraceEngine.onClickEventExit();
                }
            });

            holder.allVideoText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    if (video != null)
                        listener.openVideo(video.getGame(), video.getGame_alias());
                    NBSEventTraceEngine.onClickEventExit();
                }
            });

            // Tiles open a topic's detail by its id, paired with the game alias rather than the
            // game name.
            holder.videoLayout1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    if (video != null && video.getVideo_topics() != null && video.getVideo_topics().size() > 0)
                        listener.openNewsDetail(video.getVideo_topics().get(0).getId(), video.getGame_alias());
                    NBSEventTraceEngine.onClickEventExit();
                }
            });

            holder.videoLayout2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    if (video != null && video.getVideo_topics() != null && video.getVideo_topics().size() > 1)
                        listener.openNewsDetail(video.getVideo_topics().get(1).getId(), video.getGame_alias());
                    NBSEventTraceEngine.onClickEventExit();
                }
            });


            holder.videoLayout3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    if (video != null && video.getVideo_topics() != null && video.getVideo_topics().size() > 2)
                        listener.openNewsDetail(video.getVideo_topics().get(2).getId(), video.getGame_alias());
                    NBSEventTraceEngine.onClickEventExit();
                }
            });

            holder.videoLayout4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    if (video != null && video.getVideo_topics() != null && video.getVideo_topics().size() > 3)
                        listener.openNewsDetail(video.getVideo_topics().get(3).getId(), video.getGame_alias());
                    NBSEventTraceEngine.onClickEventExit();
                }
            });

        } catch (Exception e) {

        }

    }

}
