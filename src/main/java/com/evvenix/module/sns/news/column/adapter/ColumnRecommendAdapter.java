/*
 * Fills a fixed four-slot grid of recommended columns, each with a cover, a title and a game logo.
 * Tapping a slot opens ColumnDetailActivity. The constructor computes slot sizes from the screen
 * width into static fields, and each RecommendViewHolder applies those sizes when it is created.
 * As a result, the constructor must run before any holder is inflated. setColumns swaps in the
 * data and refreshes, and bindViewHolder clears a slot before filling it.
 */
package com.evvenix.module.sns.news.column.adapter;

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

import com.evvenix.attention.bean.ColumnSubcribedBean;
import com.evvenix.module.sns.R;
import com.evvenix.module.sns.helper.ImageOptions;
import com.evvenix.module.sns.news.column.activity.ColumnDetailActivity;
import com.evvenix.support.component.util.ActivityLauncher;
import com.evvenix.support.component.util.DensityUtils;
import com.evvenix.support.lib.roundedimageview.RoundedImageView;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ColumnRecommendAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<ColumnSubcribedBean.Columns> columns;
    /**
     * These sizes are static, so every instance shares them and the most recently constructed
     * adapter's values apply to all holders created afterwards.
     */
    private static int itemWidth;
    private static int itemHeight;
    private static int logoMargin;

    public ColumnRecommendAdapter(Context context) {
        this.context = context;
        // Splits the screen into four slots with five 10dp gaps. For example, a 1080 px screen at
        // density 3 gives (1080 - 5*30) / 4 = 232 px. The context must be an Activity because of
        // the cast.
        itemWidth = (DensityUtils.getScreenWidth((Activity) context) - DensityUtils.dip2px(context, 10.0f) * 5) / 4;
        // Keeps a 168:230 width-to-height ratio; with a width of 232, the integer arithmetic gives
        // 53360 / 168 = 317 px.
        itemHeight = itemWidth * 230 / 168;
        logoMargin = DensityUtils.dip2px(context, 7.0f);
    }

    public void setColumns(List<ColumnSubcribedBean.Columns> columns) {
        this.columns = columns;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((RecommendViewHolder) holder, position);
    }

    public RecommendViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_column_recommend_layout, parent, false);
        RecommendViewHolder holder = new RecommendViewHolder(view);
        return holder;
    }
    public void bindViewHolder(RecommendViewHolder holder, int position) {
        // Cancels pending image loads on the recycled views first, so an image still loading for a
        // previous position cannot land in this slot.
        ImageLoader.getInstance().cancelDisplayTask(holder.coverView);
        ImageLoader.getInstance().cancelDisplayTask(holder.logoView);
        holder.coverView.setImageDrawable(null);
        holder.titleView.setText("");
        holder.logoView.setImageDrawable(null);
        // Resets the text, images and listener so that a slot without data shows blank and does
        // not react to taps.
        holder.itemView.setOnClickListener(null);
        // getItemCount is fixed at four, so positions beyond the list, or a null list, stay in the
        // cleared state.
        if(columns != null && position < columns.size()) {
            final ColumnSubcribedBean.Columns column = columns.get(position);
            if(column != null) {
                ImageLoader.getInstance().displayImage(context, column.getCover_url(), holder.coverView, ImageOptions.gameErrorOptions);
                holder.titleView.setText(column.getTitle() != null ? column.getTitle() : "");
                ImageLoader.getInstance().displayImage(context, column.getGame_logo(), holder.logoView, ImageOptions.basicOptions);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        Bundle bundle = new Bundle();
                        bundle.putString("game", column.getGame());
                        bundle.putString("column_id", column.getColumn_id());

                        // The receiving screen reads the game and column_id strings from the
                        // bundle; the cast again requires an Activity context.
                        ActivityLauncher.startActivity((Activity) context, ColumnDetailActivity.class, bundle);
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
            }
        }

    }

    @Override
    public int getItemCount() {
        // Always reports four slots, whatever the size of the list.
        return 4;
    }

    public static class RecommendViewHolder extends RecyclerView.ViewHolder {

        RoundedImageView coverView;
        TextView titleView;
        ImageView logoView;

        public RecommendViewHolder(View itemView) {
            super(itemView);
            coverView = (RoundedImageView) itemView.findViewById(R.id.cover);
            titleView = (TextView) itemView.findViewById(R.id.title);
            logoView = (ImageView) itemView.findViewById(R.id.logo);

            // The row height is itemHeight, and the square cover takes itemWidth of it. The title
            // fills the rest: with the sizes above, 317 - 232 = 85 px.
            ViewGroup.LayoutParams params = itemView.getLayoutParams();
            params.height = itemHeight;

            params = coverView.getLayoutParams();
            params.height = itemWidth;

            params = titleView.getLayoutParams();
            params.height = itemHeight - itemWidth;

            RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams)logoView.getLayoutParams();
            // The negative bottom margin, 7dp (21 px at density 3), pushes the logo below its
            // normal bottom edge.
            params1.setMargins(0, 0, 0, -logoMargin);

        }
    }

}
