/*
 * Binds the list of games not yet added, inside the same drag-enabled list base as the added-games
 * list, using the base's items and clickListener. Binding fills in name and logo. When a click
 * listener is set, a tap on the add icon is forwarded as an item-child click tagged with
 * sourceType, and a tap on the row as a view click. Unlike the delete icon of the added list, the
 * add icon forwards every tap with no minimum-count check. The holder changes background with drag
 * state.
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
import com.evvenix.custom.widget.CircleImageView;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class NotAddedGameAdapter extends BaseListAdapter<GameListBean.GameItemBean> {
    private int sourceType;

    /**
     * This hook and onCreateViewHolder inflate the same row layout, so the holder type is the same
     * whichever path the list uses.
     */
    @Override
    public MeasuredViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return createNotAddedViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemHolder((MeasuredViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createNotAddedViewHolder(parent, viewType);
    }
    public NotAddedGameAdapter(Context context, List dataSet) {
        super(context, dataSet);
    }

    public NotAddedGameAdapter(Context context, ViewHolderListener holderListener, ItemActionListener clickListener) {
        super(context, holderListener, clickListener);
    }

    public NotAddedGameAdapter(Context context, ViewHolderListener holderListener, ItemActionListener clickListener, List dataSet) {
        super(context, holderListener, clickListener, dataSet);
    }

    /**
     * Null is ignored so the current rows stay. Otherwise the given list object is used directly
     * as the backing items.
     */
    public void setGames(List<GameListBean.GameItemBean> games) {
        if (games != null) {
            items = games;
            notifyDataSetChanged();
        }

    }

    /**
     * Returned unchanged as the third argument of onItemChildClick for add taps.
     */
    public void setSourceType(int type) {
        sourceType = type;
    }

    public NotAddedGameViewHolder createNotAddedViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.game_not_added_layout, parent, false);
        return new NotAddedGameViewHolder(view);
    }


    /**
     * The cast assumes every holder came from createNotAddedViewHolder. Positions are read with
     * getLayoutPosition at tap time, not captured at bind, so taps after rows shift still report
     * the current slot.
     */
    @Override
    public void bindItemHolder(MeasuredViewHolder holder, int position) {
        final NotAddedGameViewHolder viewHolder = (NotAddedGameViewHolder) holder;
        viewHolder.nameView.setText(items.get(position).getFull_name());
        ImageLoader.getInstance().displayImage(items.get(position).getLogo(), viewHolder.logoView, DisplayOptions.avatarOptions);

        // With no click listener, neither the add icon nor the row gets a handler here.
        if (clickListener != null) {
            viewHolder.addView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    clickListener.onItemChildClick(viewHolder, viewHolder.getLayoutPosition(),sourceType);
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

    }

    /**
     * Selected rows show a light grey background and cleared rows go transparent. This row has no
     * divider to toggle.
     */
    public static class NotAddedGameViewHolder extends MeasuredViewHolder implements ItemStateListener {
        public final TextView nameView;


        public final ImageView addView;
        public final CircleImageView logoView;


        public NotAddedGameViewHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.tv_game_name);
            addView = (ImageView) view.findViewById(R.id.img_add);
            logoView = (CircleImageView) view.findViewById(R.id.img_game);

        }

        @Override
        public void onItemSelected() {
            itemView.setBackgroundColor(Color.LTGRAY);
        }

        @Override
        public void onItemCleared() {
            itemView.setBackgroundColor(Color.TRANSPARENT);
        }
    }
}
