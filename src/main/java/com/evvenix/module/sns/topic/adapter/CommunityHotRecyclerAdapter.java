/*
 * Lists hot communities in a RecyclerView. Each row shows the first circle's cover and name
 * together with the group's game name. A tap packs the game fields and first-circle fields into a
 * Bundle and opens CommunityDetailActivity. Every group must have at least one circle, because
 * binding and clicking both read element 0, and the context must be an Activity for the launch
 * cast.
 */
package com.evvenix.module.sns.topic.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvenix.module.sns.R;
import com.evvenix.module.sns.helper.ImageOptions;
import com.evvenix.module.sns.topic.activity.CommunityDetailActivity;
import com.evvenix.module.sns.topic.bean.CommunityListBeans;
import com.evvenix.support.component.util.ActivityLauncher;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CommunityHotRecyclerAdapter extends RecyclerView.Adapter<CommunityHotRecyclerAdapter.MyViewHolder> {

    /**
     * Stored by reference; while null the adapter reports zero rows.
     */
    private List<CommunityListBeans> mBeans;
    private Context mContext;

    /**
     * Replaces the list and redraws every row.
     */
    public void setmBeans(List<CommunityListBeans> mBeans) {
        this.mBeans = mBeans;
        notifyDataSetChanged();
    }

    public CommunityHotRecyclerAdapter(Context context) {
        mContext = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.layout_hot_coom_item, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // get(0) throws if a group's circle list is empty, so each group needs at least one
        // circle.
        ImageLoader.getInstance().displayImage(mContext, mBeans.get(position).getCircles().get(0).getCover(),holder.img_comm, ImageOptions.emptyIconOptions);
        holder.tv_item_title.setText(mBeans.get(position).getCircles().get(0).getName());
        holder.tv_item_sub.setText(mBeans.get(position).getGame_name());
        // Values are read from mBeans when the tap happens, using the position captured at bind
        // time.
        holder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                Bundle bundle = new Bundle();
                // "game" and "gameLogo" come from the group itself; the topic, alias, cover and
                // circle name come from circle 0.
                bundle.putString("game", mBeans.get(position).getGame_name());
                bundle.putString("topicId", mBeans.get(position).getCircles().get(0).getDynamicTopicId());
                bundle.putString("gameLogo", mBeans.get(position).getGame_logo());
                bundle.putString("topicTitle", mBeans.get(position).getCircles().get(0).getDynamic_topic_title());
                bundle.putString("gameAlias", mBeans.get(position).getCircles().get(0).getGame_alias());
                bundle.putString("gameCover", mBeans.get(position).getCircles().get(0).getCover());
                bundle.putString("circleName",mBeans.get(position).getCircles().get(0).getName());
                // The cast requires the context given to the constructor to be an Activity.
                ActivityLauncher.startActivity((Activity) mContext, CommunityDetailActivity.class, bundle);
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

    @Override
    public int getItemCount() {
        return mBeans != null ? mBeans.size() : 0;
    }

    /**
     * Caches the row's container, image and two text views, found once when the holder is created.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private final RelativeLayout item;
        private final ImageView img_comm;
        private final TextView tv_item_title;
        private final TextView tv_item_sub;

        public MyViewHolder(View itemView) {
            super(itemView);
            item = (RelativeLayout) itemView.findViewById(R.id.item);
            img_comm = (ImageView) itemView.findViewById(R.id.img_comm);
            tv_item_title = (TextView) itemView.findViewById(R.id.tv_item_title);
            tv_item_sub = (TextView) itemView.findViewById(R.id.tv_item_sub);
        }
    }
}
