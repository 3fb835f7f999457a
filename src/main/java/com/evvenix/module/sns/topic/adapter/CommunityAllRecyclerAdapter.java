/*
 * Shows community groups in a RecyclerView. Each row has a game logo, a title, a header background
 * loaded asynchronously, and a nested two-column grid of circles fed by its own adapter. setmBeans
 * replaces the list and refreshes, and onBindViewHolder reads every field from the group at the
 * bound position. A tag on the header lets a late bitmap be applied only if the row is still bound
 * to the same URL.
 */
package com.evvenix.module.sns.topic.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvenix.module.sns.R;
import com.evvenix.module.sns.helper.ImageOptions;
import com.evvenix.module.sns.topic.bean.CommunityListBeans;
import com.evvenix.support.component.util.ToastUtil;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

public class CommunityAllRecyclerAdapter extends RecyclerView.Adapter<CommunityAllRecyclerAdapter.MyViewHolder> {
    private Context mContext;
    /**
     * Stored by reference; while null the adapter reports zero rows, so no binding happens.
     */
    private List<CommunityListBeans> mBeans;

    /**
     * Replaces the list and redraws every row.
     */
    public void setmBeans(List<CommunityListBeans> mBeans) {
        this.mBeans = mBeans;
        notifyDataSetChanged();
    }

    public CommunityAllRecyclerAdapter(Context context) {
        mContext = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_all_community, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // Reads mBeans directly. RecyclerView binds only positions below getItemCount, which keeps
        // the index in range.
        ImageLoader.getInstance().displayImage(mContext, mBeans.get(position).getGame_logo(), holder.img_header_icon,
                ImageOptions.columnLogoOptions);
        final String bgUrl = mBeans.get(position).getCircle_bg_url();
        // The URL is stored on the header before the load starts, so the callback can tell whether
        // the row has been rebound in the meantime.
        holder.header_layout.setTag(bgUrl);
        ImageLoader.getInstance().loadImage(mContext, bgUrl, ImageOptions.basicOptions, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bmp) {
                // Compares by reference, so only the same String object stored by this bind
                // passes. A bitmap that arrives after the row was rebound to another group is
                // dropped.
                if (holder.header_layout.getTag() != bgUrl) {
                    return;
                }
                // The loaded bitmap becomes the header background and replaces whatever background
                // the layout set.
                holder.header_layout.setBackgroundDrawable(
                        new BitmapDrawable(bmp));
            }
        });
        // A new nested adapter is built on every bind and receives only the group's circles.
        SubCommunityRecyclerAdapter adapter = new SubCommunityRecyclerAdapter(mContext);
        adapter.setmBeans(mBeans.get(position).getCircles());
        holder.tv_header_title.setText(mBeans.get(position).getGame_name());
        holder.recycler_item.setHasFixedSize(true);
        holder.recycler_item.setAdapter(adapter);
        // A new two-column grid manager replaces the previous one on each bind.
        GridLayoutManager layoutManager = new GridLayoutManager(mContext, 2);
        holder.recycler_item.setLayoutManager(layoutManager);
        // A tap on the row shows a short toast between the trace enter and exit calls.
        holder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                ToastUtil.showToast(mContext, "click title");
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

    @Override
    public int getItemCount() {
        return mBeans != null ? mBeans.size() : 0;
    }

    /**
     * Holds the row's views, found once when the holder is created.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private final RelativeLayout item;
        private final RelativeLayout header_layout;
        private final ImageView img_header_icon;
        private final TextView tv_header_title;
        private final RecyclerView recycler_item;

        public MyViewHolder(View itemView) {
            super(itemView);
            item = (RelativeLayout) itemView.findViewById(R.id.item);
            header_layout = (RelativeLayout) itemView.findViewById(R.id.header_layout);
            img_header_icon = (ImageView) itemView.findViewById(R.id.img_header_icon);
            tv_header_title = (TextView) itemView.findViewById(R.id.tv_header_title);
            recycler_item = (RecyclerView) itemView.findViewById(R.id.recycler_item);
        }
    }
}
