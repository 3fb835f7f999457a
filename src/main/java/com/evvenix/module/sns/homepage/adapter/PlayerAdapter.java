/*
 * Lists players as fixed-size rounded cards showing a logo and a name, falling back to one
 * placeholder row when the list is null or empty. The card width, height and left margin come from
 * the constructor and are applied on every bind, so all cards share the caller's sizes. The
 * Context is captured when a holder is created and is needed later during binding for the corner
 * radius. setPlayers swaps the list and refreshes the view, and clicks on a card pass its tagged
 * player to the PlayerClickListener.
 */
package com.evvenix.module.sns.homepage.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvenix.AppConfig;
import com.evvenix.module.sns.R;
import com.evvenix.module.sns.homepage.bean.PlayerBean;
import com.evvenix.attention.widget.RoundRectLayout;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class PlayerAdapter extends RecyclerView.Adapter {

    public PlayerClickListener listener;
    /**
     * Set in createItemViewHolder and read in bindItemViewHolder, which works because RecyclerView
     * creates a holder before binding it.
     */
    private Context context;

    private ArrayList<PlayerBean.PlayerObject> players;
    /**
     * Written straight into the card's margin layout params, which measure in pixels.
     */
    private int width;
    private int height;
    private int leftMargin;


    public PlayerAdapter(ArrayList<PlayerBean.PlayerObject> players, int width, int height, int leftMargin) {
        this.players = players;
        this.width = width;
        this.height = height;
        this.leftMargin = leftMargin;
    }

    public void setListener(PlayerClickListener listener) {
        this.listener = listener;
    }

    /**
     * notifyDataSetChanged makes RecyclerView ask getItemCount and getItemViewType again, so going
     * from an empty list to players replaces the placeholder with cards.
     */
    public void setPlayers(ArrayList<PlayerBean.PlayerObject> players) {
        this.players = players;
        notifyDataSetChanged();
    }

    /**
     * Shared by every card; the player comes from the view tag, and nothing is sent if either the
     * tag or the listener is null.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            NBSEventTraceEngine.onClickEventEnter(view, this);
            PlayerBean.PlayerObject bean = (PlayerBean.PlayerObject) view.getTag();
            if (bean != null && listener != null) {
                listener.onPlayerClick(bean);
            }
            NBSEventTraceEngine.onClickEventExit();
        }
    };

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        BaseViewHolder holder;
        // Type 0 is the placeholder; any other type builds a player card.
        if (viewType == 0) {
            View v = LayoutInflater.from(context).inflate(R.layout.global_empty_view, parent, false);
            holder = new EmptyViewHolder(v);
        } else {
            View v = LayoutInflater.from(context).inflate(R.layout.item_team_and_player, parent, false);
            holder = new PlayerViewHolder(v);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemViewHolder((BaseViewHolder) holder, position);
    }

    public void bindItemViewHolder(BaseViewHolder holder, int position) {
        // An exception during binding is caught and printed, leaving the row bound only up to that
        // step.
        try {
            if (getItemViewType(position) == 0) {
                EmptyViewHolder viewHolder = (EmptyViewHolder) holder;
                viewHolder.emptyView.setVisibility(View.VISIBLE);
            } else {
                PlayerBean.PlayerObject player = players.get(position);
                PlayerViewHolder viewHolder = (PlayerViewHolder) holder;
                // The params are changed in place; the cast needs the card's parent to give it
                // MarginLayoutParams, and a failing cast is caught below.
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) viewHolder.cardLayout.getLayoutParams();
                layoutParams.height = height;
                layoutParams.width = width;
                layoutParams.leftMargin = leftMargin;
                // 5 dp is converted to pixels with the display density, for example 10 px on a
                // density-2.0 screen.
                viewHolder.cardLayout.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, context.getResources().getDisplayMetrics()));
                viewHolder.nameView.setText(player.getName());
                // A null or empty logo skips the load and clears any image a recycled card still
                // shows.
                if (!TextUtils.isEmpty(player.getLogo())) {
                    ImageLoader.getInstance().displayImage(player.getLogo(), viewHolder.logoView, AppConfig.DEFAULT_OPTIONS);
                } else {
                    ImageLoader.getInstance().cancelDisplayTask(viewHolder.logoView);
                    viewHolder.logoView.setImageDrawable(null);
                }
                // The tag ties the card to this player for the shared click listener; a recycled
                // card gets the new player here.
                viewHolder.cardLayout.setTag(player);
                viewHolder.cardLayout.setOnClickListener(clickListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        // One placeholder row for an empty or null list, otherwise one row per player, so two
        // players give 2.
        return players == null || players.size() == 0 ? 1 : players.size();
    }

    // 1 = player item, 0 = empty placeholder
    @Override
    public int getItemViewType(int position) {
        return players == null || players.size() == 0 ? 0 : 1;
    }

    public interface PlayerClickListener {
        void onPlayerClick(PlayerBean.PlayerObject player);
    }

    public static class BaseViewHolder extends RecyclerView.ViewHolder {
        public BaseViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class EmptyViewHolder extends BaseViewHolder {
        RelativeLayout emptyView;

        public EmptyViewHolder(View v) {
            super(v);
            emptyView = (RelativeLayout) v.findViewById(R.id.global_empty_view);
        }
    }

    public static class PlayerViewHolder extends BaseViewHolder {
        RoundRectLayout cardLayout;
        ImageView logoView;
        TextView nameView;

        public PlayerViewHolder(View v) {
            super(v);
            cardLayout = (RoundRectLayout) v.findViewById(R.id.team_and_player_layout);
            logoView = (ImageView) v.findViewById(R.id.team_and_player_img);
            nameView = (TextView) v.findViewById(R.id.team_and_player_name);
        }
    }
}
