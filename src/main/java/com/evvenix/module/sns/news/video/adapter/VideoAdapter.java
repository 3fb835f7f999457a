/*
 * RecyclerView adapter that shows the topics of a VideoInfoBean as cards with a cover image,
 * title, like count and comment count. The caller supplies data through setVideoInfo and receives
 * the clicked topic's id through ItemClickListener. There is a single view type, so every holder
 * is a VideoViewHolder.
 */
package com.evvenix.module.sns.news.video.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvenix.module.sns.R;
import com.evvenix.module.sns.helper.ImageOptions;
import com.evvenix.module.sns.homepage.bean.HomeVideoBean;
import com.evvenix.module.sns.news.video.bean.VideoInfoBean;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * <p/>
 * 首页接口的视频列表,主要是给recyclerview使用
 *
 */
public class VideoAdapter extends RecyclerView.Adapter{

    private VideoInfoBean videoInfo;
    private Context context;
    public ItemClickListener itemClickListener;



    public VideoAdapter(Context context) {
        this.context = context;
    }


    /**
     * Only stores the reference; the caller must call notifyDataSetChanged for the RecyclerView to
     * pick up the new data.
     */
    public void setVideoInfo(VideoInfoBean videoInfo) {
        this.videoInfo = videoInfo;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createVideoHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder only ever creates VideoViewHolder.
        bindVideoHolder((VideoViewHolder) holder,position);
    }


    @Override
    public int getItemCount() {
        // Returns zero rows until setVideoInfo is given a non-null bean; getData() itself is
        // expected to be non-null.
        return videoInfo!=null?videoInfo.getData().size():0;
    }

    public VideoViewHolder createVideoHolder(ViewGroup paddent, int sortId) {
        return new VideoViewHolder(LayoutInflater.from(context).inflate(R.layout.video_adpter_item,paddent,false));
    }

    public void bindVideoHolder(VideoViewHolder holder, int sortId) {
        try {
            // The bounds check skips positions beyond the current data, which can happen if data
            // shrinks without a notify; such a holder keeps its old content.
            if ((videoInfo != null ? videoInfo.getData().size() : 0) > sortId) {
                final HomeVideoBean.VideoTopics videoTopics = videoInfo.getData().get(sortId);
                // A new listener is attached on every bind so that it captures this position's
                // topic; the adapter's listener is looked up at click time, so setting it later
                // also reaches cards that are already bound.
                holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        if (itemClickListener != null) {
                            itemClickListener.onItemClick(videoTopics.getId());
                        }
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
                holder.likeCountView.setText(videoTopics.getGood_count());
                // The concatenation turns the count into a String before it is passed to setText.
                holder.commentCountView.setText("" + videoTopics.getComment_count());
                holder.titleView.setText(videoTopics.getTitle());
                //加载视频图片
                ImageLoader.getInstance().displayImage(context, videoTopics.getCover_image(), holder.thumbnail, ImageOptions.basicOptions, ImageOptions.cornerDisplayListener());
            }
        } catch (Exception ex) {
            // On any failure the holder is blanked and its click listener removed, so a recycled
            // view does not show or open another item's content.
            Log.e("视频情况", "异常===" + ex.toString());
            holder.itemLayout.setOnClickListener(null);
            holder.likeCountView.setText("");
            holder.commentCountView.setText("");
            holder.titleView.setText("");
            holder.thumbnail.setImageDrawable(null);
        }
    }




    /**
     * Caches the card's child views once per inflated item so that binding does no findViewById
     * lookups.
     */
    public static class VideoViewHolder extends RecyclerView.ViewHolder {

        ImageView thumbnail; //封面
        TextView likeCountView;//喜欢
        TextView titleView;//标题
        TextView commentCountView;//评论
        RelativeLayout itemLayout;

        public VideoViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.item_video_img);
            titleView=(TextView) itemView.findViewById(R.id.videItemTitle);
            likeCountView=(TextView) itemView.findViewById(R.id.videItemUP);
            commentCountView= (TextView) itemView.findViewById(R.id.videItemComment);
            itemLayout= (RelativeLayout) itemView.findViewById(R.id.itemRlayout);
        }
    }


    /**
     * 监听点击
     */
    public interface ItemClickListener{
        /**
         * Receives the id of the clicked topic, as taken from the bound VideoTopics.
         */
        void onItemClick(String topic_id);
    }

    /**
     * 监听点击
     */
    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }



}
