/*
 * Shows games as selectable rows, each with a logo, a name and a highlight for games whose fav is
 * "1". A tap flips the bean's fav between "1" and "0", redraws the highlight at once without
 * rebinding, and passes the changed bean to the GameClickListener. Bind and tap share two visual
 * states: a visible selected line on a #f6f6f6 background, or a hidden line with no background.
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
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class GameAdapter extends RecyclerView.Adapter {
    private List<GameListBean.GameItemBean> games;

    private Context context;
    private GameClickListener listener;


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindGameViewHolder((GameViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createGameViewHolder(parent, viewType);
    }


    public GameAdapter(Context context, GameClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Keeps the list by reference; null gives zero rows.
     */
    public void setGames(List<GameListBean.GameItemBean> games) {
        this.games = games;
        notifyDataSetChanged();
    }


    public GameViewHolder createGameViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_guide_game, parent, false);
        return new GameViewHolder(view);
    }


    public void bindGameViewHolder(final GameViewHolder holder, int position) {
        final GameListBean.GameItemBean game = getGame(position);
        if (game != null) {
            ImageLoader.getInstance().displayImage(game.getLogo(), holder.logoView, DisplayOptions.errorOptions);
            holder.nameView.setText(game.getFull_name() != null ? game.getFull_name() : "");
            // Comparing from the literal makes a null fav count as not favourite instead of
            // throwing.
            if ("1".equals(game.getFav())) {
                holder.selectedLineView.setVisibility(View.VISIBLE);
                holder.itemLayout.setBackgroundColor(Color.parseColor("#f6f6f6"));
            } else {
                holder.selectedLineView.setVisibility(View.GONE);
                // Clearing the drawable also removes a highlight that a recycled row kept from a
                // favourite bound earlier.
                holder.itemLayout.setBackgroundDrawable(null);
            }

            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    // Any fav other than "1", null included, becomes "1" on tap. For example, "0"
                    // becomes "1" and "1" becomes "0".
                    if ("1".equals(game.getFav())) {
                        game.setFav("0");
                        holder.selectedLineView.setVisibility(View.GONE);
                        holder.itemLayout.setBackgroundDrawable(null);
                    } else {
                        game.setFav("1");
                        holder.selectedLineView.setVisibility(View.VISIBLE);
                        holder.itemLayout.setBackgroundColor(Color.parseColor("#f6f6f6"));
                    }

                    if (listener != null) {
                        listener.onGameClick(game);
                    }
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        return games != null ? games.size() : 0;
    }

    /**
     * Returns null for a missing list or an index past the end, so bind skips that row.
     */
    private GameListBean.GameItemBean getGame(int position) {
        return (games != null && games.size() > position ? games.get(position) : null);

    }


    public static class GameViewHolder extends RecyclerView.ViewHolder {
        public final ImageView logoView;
        public final TextView nameView;
        public final View selectedLineView;
        public final View itemLayout;

        public GameViewHolder(View view) {
            super(view);
            itemLayout = view.findViewById(R.id.item_layout);
            logoView = (ImageView) view.findViewById(R.id.img_logo);
            nameView = (TextView) view.findViewById(R.id.tv_name);
            selectedLineView = view.findViewById(R.id.selected_line);
        }

    }

    /**
     * Receives the game bean with its fav value already flipped.
     */
    public interface GameClickListener {
        void onGameClick(GameListBean.GameItemBean game);
    }
}
