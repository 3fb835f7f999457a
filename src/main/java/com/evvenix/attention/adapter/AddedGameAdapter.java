/*
 * Binds the list of games already added inside the drag-enabled list built on BaseListAdapter,
 * using that base's items, clickListener and holderListener fields. Binding fills in name and logo
 * and wires three gestures. A tap on the delete icon forwards an item-child click tagged with
 * sourceType, a tap on the row forwards a view click, and a long press hands the holder to
 * holderListener. The holder marks drag state by swapping its background and divider.
 */
package com.evvenix.attention.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvenix.attention.R;
import com.evvenix.attention.DisplayOptions;
import com.evvenix.attention.bean.GameListBean;
import com.evvenix.attention.widget.draglist.adapter.BaseListAdapter;
import com.evvenix.attention.widget.draglist.helper.ItemActionListener;
import com.evvenix.attention.widget.draglist.helper.ItemStateListener;
import com.evvenix.attention.widget.draglist.helper.MeasuredViewHolder;
import com.evvenix.attention.widget.draglist.helper.ViewHolderListener;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class AddedGameAdapter  extends BaseListAdapter<GameListBean.GameItemBean> {
    private int sourceType;

    /**
     * This hook and onCreateViewHolder build the same holder type from the same layout, so rows
     * match whichever path creates them.
     */
    @Override
    public MeasuredViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return createAddedViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemHolder((MeasuredViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createAddedViewHolder(parent, viewType);
    }

    public AddedGameAdapter(Context context, List dataSet) {
        super(context, dataSet);
    }

    public AddedGameAdapter(Context context, ViewHolderListener holderListener, ItemActionListener clickListener) {
        super(context, holderListener, clickListener);
    }

    public AddedGameAdapter(Context context, ViewHolderListener holderListener, ItemActionListener clickListener, List dataSet) {
        super(context, holderListener, clickListener, dataSet);
    }

    /**
     * A null list is ignored and the current rows stay. Otherwise the given list object itself
     * becomes the backing list, so later changes to it show only after another notify.
     */
    public void setGames(List<GameListBean.GameItemBean> games) {
        if (games != null) {
            items = games;
            notifyDataSetChanged();
        }

    }

    /**
     * Passed back unchanged as the third argument of onItemChildClick with each delete tap.
     */
    public void setSourceType(int type) {
        sourceType = type;
    }

    public AddedGameViewHolder createAddedViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.game_added_layout, parent, false);
        return new AddedGameViewHolder(view);
    }


    /**
     * Handlers are reattached on every bind because holders are recycled across positions. They
     * read getLayoutPosition at click time rather than capturing the bound position, so a row
     * moved by dragging reports its current slot.
     */
    @Override
    public void bindItemHolder(MeasuredViewHolder holder, int position) {
        final AddedGameViewHolder viewHolder = (AddedGameViewHolder) holder;
        viewHolder.nameView.setText(items.get(position).getFull_name());
        ImageLoader.getInstance().displayImage(items.get(position).getLogo(), viewHolder.logoView, DisplayOptions.avatarOptions);

        if (clickListener != null) {
            viewHolder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    // 至少保留一个已添加的游戏
                    if (items.size() > 1) {
                        clickListener.onItemChildClick(viewHolder, viewHolder.getLayoutPosition(), sourceType);
                    }
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    int adapterPosition = viewHolder.getLayoutPosition();

                    clickListener.onViewClick(viewHolder.itemView, adapterPosition);
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        }

        if (holderListener != null) {
            viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returning false reports the long press as not consumed.
                    holderListener.onViewHolderAction(viewHolder);
                    return false;
                }
            });
        }
    }

    /**
     * While selected for dragging the divider is hidden and the drag background is shown. Clearing
     * brings back the divider and a transparent background.
     */
    public static class AddedGameViewHolder extends MeasuredViewHolder implements ItemStateListener {
        public final TextView nameView;
        public final View dividerView;

        public final ImageView deleteView;
        public final ImageView logoView;


        public AddedGameViewHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.tv_game_name);
            deleteView = (ImageView) view.findViewById(R.id.img_delete);
            logoView = (ImageView) view.findViewById(R.id.img_game);
            dividerView = view.findViewById(R.id.item_divider);

        }

        @Override
        public void onItemSelected() {
            dividerView.setVisibility(View.GONE);
            itemView.setBackgroundResource(R.drawable.addesports_drag_bg);
        }

        @Override
        public void onItemCleared() {
            dividerView.setVisibility(View.VISIBLE);
            itemView.setBackgroundColor(Color.TRANSPARENT);
        }
    }
}
