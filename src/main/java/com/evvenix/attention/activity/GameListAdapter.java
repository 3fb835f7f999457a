/*
 * Lists games with a logo, full name, description and an add button whose background reflects
 * whether fav is "1". A click on the add button goes to the OnGameClickListener with the holder
 * and the position the row was bound at. On each bind a row either slides in from the right,
 * delayed 100 ms per position, or has any running animation cleared. A game item slides in only
 * until its is_showed_animated flag is set. selectedPosition, -1 by default, is read only during
 * binding: a positive value makes rows after it skip the slide-in.
 */
package com.evvenix.attention.activity;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvenix.attention.R;
import com.evvenix.attention.DisplayOptions;
import com.evvenix.attention.bean.GameListBean;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.List;

public class GameListAdapter extends RecyclerView.Adapter<GameListAdapter.GameViewHolder> {

    private List<GameListBean.GameItemBean> games;
    private Context context;
    private OnGameClickListener listener;
    /**
     * -1 means no selection; setSelectedPosition does not notify the adapter, so a new value only
     * affects rows bound afterwards.
     */
    private int selectedPosition = -1;

    public GameListAdapter(Context context, OnGameClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * This constructor leaves the listener null until setOnGameClickListener is called, while the
     * other one leaves games null until setGames, so getItemCount returns 0 until then.
     */
    public GameListAdapter(Context context, List<GameListBean.GameItemBean> games) {
        this.context = context;
        this.games = games;
    }

    public void setOnGameClickListener(OnGameClickListener listener) {
        this.listener = listener;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    /**
     * A null list is ignored and the current one is kept.
     */
    public void setGames(List<GameListBean.GameItemBean> games) {
        if (games != null) {
            this.games = games;
            notifyDataSetChanged();
        }
    }

    @Override
    public GameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.game_item_layout, parent, false);
        return new GameViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final GameViewHolder holder, final int position) {
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(games.get(position).getLogo(), holder.logoView, DisplayOptions.errorOptions);
        holder.nameView.setText(games.get(position).getFull_name());
        holder.descView.setText(games.get(position).getDesc());
        // fav is compared as the string "1"; any other string picks the normal drawable.
        if (games.get(position).getFav().equals("1")) {
            holder.addButton.setBackgroundResource(R.drawable.guide_btn_game_added_press);
        } else {
            holder.addButton.setBackgroundResource(R.drawable.guide_btn_game_added_normal);
        }
        holder.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                if (listener != null) {
                    listener.onGameClick(holder, position);
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        // With selectedPosition 2, rows 3 and later only clear their animation, while rows 0 to 2
        // go through the slide-in branch; a selectedPosition of 0 or -1 sends every row to the
        // slide-in branch.
        if (selectedPosition > 0 && position > selectedPosition) {
            holder.resetAnimation();
        } else {
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.guide_anim_from_right);
            // each item slides in once, staggered by its position
            if (!games.get(position).is_showed_animated()) {
                // Position 0 gets no delay, which the multiplication would also give; row 4 starts
                // 400 ms after startAnimation.
                if (position == 0) {
                    animation.setStartOffset(0);
                } else {
                    animation.setStartOffset(position * 100);
                }
                animation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The flag is set on the data item, not on the holder, so it follows the
                        // game across recycled views and the slide-in is not replayed when the row
                        // is bound again.
                        games.get(position).setIs_showed_animated(true);
                    }
                });
                holder.layout.startAnimation(animation);
            } else {
                // Clears any animation left on this view from an earlier binding.
                holder.resetAnimation();
            }
        }
    }

    @Override
    public int getItemCount() {
        return games == null ? 0 : games.size();
    }

    public static class GameViewHolder extends RecyclerView.ViewHolder {

        public final RelativeLayout layout;
        public final ImageView logoView;
        public final TextView nameView;
        public final TextView descView;
        public final ImageView addButton;

        public GameViewHolder(View itemView) {
            super(itemView);
            layout = (RelativeLayout) itemView.findViewById(R.id.layout);
            logoView = (ImageView) itemView.findViewById(R.id.img_logo);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            descView = (TextView) itemView.findViewById(R.id.tv_desc);
            addButton = (ImageView) itemView.findViewById(R.id.img_btn_add);
        }

        public void resetAnimation() {
            layout.clearAnimation();
        }
    }

    public interface OnGameClickListener {

        public void onGameClick(GameViewHolder holder, int position);
    }
}
