/*
 * Renders each community group, meaning one game with its circles, as a list row with a logo, a
 * background image, a title and a nested two-column grid of circles. It extends a shared list
 * adapter and relies on that base class's list field, inflater, getList and getView. setDataList
 * swaps the list, addDataList appends to it, and each one then refreshes. getView builds or reuses
 * a holder, binds the group at that position, and returns the base class's getView result for the
 * filled row.
 */
package com.evvenix.module.sns.topic.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvenix.module.sns.R;
import com.evvenix.module.sns.helper.ImageOptions;
import com.evvenix.module.sns.topic.bean.CommunityListBeans;
import com.evvenix.support.lib.pullToRefresh.ui.AbstractAppListAdapter;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class CommunityAllListAdapter extends AbstractAppListAdapter<CommunityListBeans> {
    private Context mContext;

    public CommunityAllListAdapter(Context mContext) {
        // Starts with an empty list, so addDataList can append before any call to setDataList.
        super(mContext, new ArrayList<CommunityListBeans>());
        this.mContext = mContext;
    }

    /**
     * Null input is ignored and the current list stays. Otherwise the list is stored by reference,
     * so later appends also change the caller's list.
     */
    public void setDataList(List<CommunityListBeans> mBeans) {
        if (mBeans != null) {
            this.bean = mBeans;
            notifyDataSetChanged();
        }
    }
    /**
     * Appends to whichever list is current at the time; null input is ignored.
     */
    public void addDataList(List<CommunityListBeans> mBeans) {
        if (mBeans != null) {
            this.bean.addAll(mBeans);
            notifyDataSetChanged();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        CommunityViewHolder viewHolder;
        // Views are looked up once per inflated row and kept in its tag; reused rows read the
        // holder back from the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_all_community, parent, false);
            viewHolder = new CommunityViewHolder();
            viewHolder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.item);
            viewHolder.headerLayout = (RelativeLayout) convertView.findViewById(R.id.header_layout);
            viewHolder.headerIcon = (ImageView) convertView.findViewById(R.id.img_header_icon);
            viewHolder.bgImage = (ImageView) convertView.findViewById(R.id.img_bg_right);
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.tv_header_title);
            viewHolder.recyclerView = (RecyclerView) convertView.findViewById(R.id.recycler_item);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CommunityViewHolder) convertView.getTag();
        }

        // The position must fall within the list that getList returns.
        CommunityListBeans communityItem = getList().get(position);
        bindDataToView(viewHolder, communityItem);
        // The filled convertView goes to the base class, and its result is what the list displays.
        return super.getView(position, convertView, parent);
    }

    private void bindDataToView(final CommunityViewHolder holder, CommunityListBeans beans) {
        // A null group leaves the recycled row's earlier content unchanged.
        if (beans != null) {
            ImageLoader.getInstance().displayImage(mContext, beans.getGame_logo(), holder.headerIcon,
                    ImageOptions.columnLogoOptions);
            ImageLoader.getInstance().displayImage(mContext, beans.getCircle_bg_url(),
                    holder.bgImage,ImageOptions.noPlaceholderOptions);
            // A new nested adapter is built on every bind. It receives the group's circles plus
            // the game name, logo and background URL.
            SubCommunityRecyclerAdapter adapter = new SubCommunityRecyclerAdapter(mContext);
            adapter.setmBeans(beans.getCircles());
            adapter.setDaraParams(beans.getGame_name(), beans.getGame_logo(), beans.getCircle_bg_url());
            holder.titleView.setText(beans.getGame_name());
            // Tells the nested grid that its own size does not change when its adapter content
            // changes.
            holder.recyclerView.setHasFixedSize(true);
            holder.recyclerView.setAdapter(adapter);
            // A new two-column grid manager replaces the previous one each time the row is bound.
            GridLayoutManager layoutManager = new GridLayoutManager(mContext, 2);
            holder.recyclerView.setLayoutManager(layoutManager);
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        }
    }

    /**
     * Holds the row's views so that findViewById runs only when a row is inflated.
     */
    static class CommunityViewHolder {
        RelativeLayout itemLayout;
        RelativeLayout headerLayout;
        ImageView headerIcon;
        ImageView bgImage;
        TextView titleView;
        RecyclerView recyclerView;
    }
}
