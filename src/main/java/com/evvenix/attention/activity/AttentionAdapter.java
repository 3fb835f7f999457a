/*
 * Shows a list of attention entries, each row with a logo loaded through Universal Image Loader, a
 * name, and an icon whose background depends on the entry's focus flag. The caller supplies the
 * list through setData, which keeps that list and refreshes every row; until a non-null list
 * arrives the adapter reports no rows. A click on a row's frame goes to the
 * OnAttentionClickListener with the holder and the position the row was bound at, wrapped in the
 * enter and exit calls of a click tracing engine.
 */
package com.evvenix.attention.activity;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvenix.attention.R;
import com.evvenix.attention.DisplayOptions;
import com.evvenix.attention.bean.AttentionDataBean;
import com.evvenix.attention.widget.RoundRectLayout;
import com.evvenix.base.AppContext;
import com.evvenix.support.component.util.DensityUtils;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.List;

public class AttentionAdapter extends RecyclerView.Adapter<AttentionAdapter.AttentionViewHolder> {

    private Context context;
    private List<AttentionDataBean> data;
    private OnAttentionClickListener listener;

    public AttentionAdapter(Context context, OnAttentionClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * A null argument is ignored, so the previous list and row count stay in place; the list is
     * kept by reference, so later changes the caller makes to it show up on the next bind.
     */
    public void setData(List<AttentionDataBean> data) {
        if (data != null) {
            this.data = data;
            notifyDataSetChanged();
        }
    }

    @Override
    public AttentionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.guide_attention_item_layout, parent, false);
        return new AttentionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final AttentionViewHolder holder, final int position) {
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(data.get(position).getLogo(), holder.logoView, DisplayOptions.errorOptions);
        holder.nameView.setText(data.get(position).getName());
        // Only an is_focus of exactly 1 picks guide_attention_added_normal; 0 or any other value
        // picks guide_attention_added_pressed.
        if (data.get(position).getIs_focus() == 1) {
            holder.addedIcon.setBackgroundResource(R.drawable.guide_attention_added_normal);
        } else {
            holder.addedIcon.setBackgroundResource(R.drawable.guide_attention_added_pressed);
        }
        // Each bind installs a new click listener, so a recycled row reports the position of its
        // latest bind, not its first one.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                if (listener != null) {
                    listener.onAttentionClick(holder, position);
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

    @Override
    public int getItemCount() {
        // Stays 0 until setData has received a non-null list.
        return data == null ? 0 : data.size();
    }

    public static class AttentionViewHolder extends RecyclerView.ViewHolder {

        public final FrameLayout itemLayout;
        public final RoundRectLayout roundLayout;
        public final ImageView logoView;
        public final TextView nameView;
        public final ImageView addedIcon;

        public AttentionViewHolder(View itemView) {
            super(itemView);
            this.itemLayout = (FrameLayout) itemView.findViewById(R.id.attention_item);
            this.roundLayout = (RoundRectLayout) itemView.findViewById(R.id.layout_round_item);
            this.logoView = (ImageView) itemView.findViewById(R.id.img_logo);
            this.nameView = (TextView) itemView.findViewById(R.id.tv_attention_name);
            this.addedIcon = (ImageView) itemView.findViewById(R.id.img_added);
            // The radius is whatever DensityUtils.dip2px returns for 5 with the application-wide
            // context, and it is set once per holder, not on each bind.
            roundLayout.setCornerRadius(DensityUtils.dip2px(AppContext.getInstance().getContext(), 5));
        }
    }

    /**
     * Replaces the listener given to the constructor; with null, clicks only run the tracing
     * calls.
     */
    public void setOnItemClickListener(OnAttentionClickListener listener) {
        this.listener = listener;
    }

    public static interface OnAttentionClickListener {

        public void onAttentionClick(AttentionViewHolder holder, int position);
    }
}
