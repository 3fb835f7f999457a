/*
 * Shows community items in a RecyclerView, each row with a logo loaded through ImageLoader, a name
 * and a description, and opens CommunityDetailActivity when a row is tapped. setmBeans supplies
 * the rows and triggers a full refresh. setDaraParams supplies game-wide values that each row's
 * click copies into the launch Bundle alongside that row's own fields. The constructor's context
 * both inflates rows and launches the activity, so it must be an Activity.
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

public class SubCommunityRecyclerAdapter extends RecyclerView.Adapter<SubCommunityRecyclerAdapter.MyViewHolder> {
    private Context mContext;
    private List<CommunityListBeans.CommunityItemBean> mBeans;
    private String mGame;
    private String mGameLogo;
    private String mCover;

    /**
     * These values are read only when a row is clicked, so calling this after binding still
     * affects later clicks; until it is called, the "game" and "gameLogo" extras are null.
     */
    public void setDaraParams(String game, String gameLogo, String cover) {
        this.mGame = game;
        this.mGameLogo = gameLogo;
        this.mCover = cover;
    }


    /**
     * Keeps the caller's list reference rather than a copy and redraws every row; passing null
     * empties the list because getItemCount then reports 0.
     */
    public void setmBeans(List<CommunityListBeans.CommunityItemBean> beans) {
        this.mBeans = beans;
        notifyDataSetChanged();
    }

    public SubCommunityRecyclerAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(mContext).inflate(R.layout.item_content_all_community, parent, false);
        return new MyViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        ImageLoader.getInstance().displayImage(mContext, mBeans.get(position).getLogo(), holder.img_logo, ImageOptions.columnLogoOptions);
        holder.tv_title.setText(mBeans.get(position).getName());
        holder.tv_desc.setText(mBeans.get(position).getDesc());

        // The listener reads mBeans at click time with the position captured during binding, so it
        // uses whatever list is set when the tap happens.
        holder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                Bundle bundle = new Bundle();
                bundle.putString("game", mGame);
                bundle.putString("topicId", mBeans.get(position).getDynamicTopicId());
                bundle.putString("gameLogo", mGameLogo);
                bundle.putString("topicTitle", mBeans.get(position).getDynamic_topic_title());
                bundle.putString("gameAlias", mBeans.get(position).getGame_alias());
                bundle.putString("gameCover", mBeans.get(position).getCover());
                bundle.putString("circleName", mBeans.get(position).getName());
                // The cast throws ClassCastException if the adapter was built with a non-Activity
                // context such as the application context.
                ActivityLauncher.startActivity((Activity) mContext,CommunityDetailActivity.class,bundle);
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list, as before setmBeans is first called, yields zero rows, so onBindViewHolder
        // never indexes into it.
        return mBeans != null ? mBeans.size() : 0;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private final RelativeLayout item;
        private final ImageView img_logo;
        private final TextView tv_title;
        private final TextView tv_desc;

        public MyViewHolder(View itemView) {
            super(itemView);
            item = (RelativeLayout) itemView.findViewById(R.id.item);
            img_logo = (ImageView) itemView.findViewById(R.id.img_logo);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            tv_desc = (TextView) itemView.findViewById(R.id.tv_desc);
        }
    }
}
