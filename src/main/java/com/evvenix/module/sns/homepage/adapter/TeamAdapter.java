/*
 * Lists teams as fixed-size rounded cards with a logo over a dark background and the short name,
 * or one placeholder row when the list is null or empty. The sizes come from the constructor and
 * are written into each card on bind. The Context captured in createItemViewHolder supplies the
 * text colour and the corner radius. Each bound card is tagged with its team, and a shared click
 * listener passes that team to the TeamClickListener.
 */
package com.evvenix.module.sns.homepage.adapter;

import android.content.Context;
import android.graphics.Color;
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
import com.evvenix.module.sns.homepage.bean.TeamBean;
import com.evvenix.attention.widget.RoundRectLayout;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class TeamAdapter extends RecyclerView.Adapter {

    /**
     * Public and stored without copying, so outside code that replaces or edits it must also
     * notify the adapter for rows to change.
     */
    public ArrayList<TeamBean.TeamList> teams;
    public TeamClickListener listener;
    /**
     * Captured on holder creation and read during binding, which RecyclerView runs only after the
     * holder has been created.
     */
    private Context context;
    private int teamWidth;
    private int teamHeight;
    private int leftMargin;

    public TeamAdapter(ArrayList<TeamBean.TeamList> teamList, int width, int height, int leftMargin) {
        this.teams = teamList;
        this.teamWidth = width;
        this.teamHeight = height;
        this.leftMargin = leftMargin;

    }

    public void setListener(TeamClickListener listener) {
        this.listener = listener;
    }

    /**
     * Checks the listener before reading the tag, so with no listener set the tag is never read; a
     * null tag also sends nothing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            NBSEventTraceEngine.onClickEventEnter(view, this);
            if (listener != null) {
                TeamBean.TeamList list = (TeamBean.TeamList) view.getTag();
                if (list != null) {
                    listener.onTeamClick(list);
                }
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
        // Type 1 builds a team card from the layout shared with the player list; any other type
        // builds the empty view.
        if (1 == viewType) {
            View v = LayoutInflater.from(context).inflate(
                    R.layout.item_team_and_player, parent,
                    false);
            holder = new TeamViewHolder(v);
        } else {
            View v = LayoutInflater.from(context).inflate(
                    R.layout.global_empty_view, parent, false);
            holder = new EmptyViewHolder(v);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemViewHolder((BaseViewHolder) holder, position);
    }

    public void bindItemViewHolder(BaseViewHolder holder, int position) {
        // Exceptions while binding are caught and printed, so a failing row stays partly bound.
        try {
            if (1 == getItemViewType(position)) {
                TeamBean.TeamList team = teams.get(position);
                TeamViewHolder viewHolder = (TeamViewHolder) holder;
                // Layout params are edited in place on each bind, so every card takes the same
                // width, height and left margin, whatever a recycled card had before.
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) viewHolder.cardLayout.getLayoutParams();
                lp.height = teamHeight;
                lp.width = teamWidth;
                lp.leftMargin = leftMargin;
                viewHolder.nameView.setText(team.getShort_name());
                // Colour, text background and corner radius are set on every bind rather than once
                // per holder; the radius is 5 dp in pixels, for example 15 px at density 3.0.
                viewHolder.nameView.setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.t_4));
                viewHolder.nameView.setBackgroundResource(R.drawable.team_text_background);
                viewHolder.cardLayout.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, context.getResources().getDisplayMetrics()));
                viewHolder.logoView.setBackgroundColor(Color.parseColor("#25272d"));
                String logoUrl = team.getLogo_url();
                // A null or empty URL skips the load and clears any earlier logo, so only the dark
                // background set above fills the slot.
                if (!TextUtils.isEmpty(logoUrl)) {
                    ImageLoader.getInstance().displayImage(logoUrl, viewHolder.logoView, AppConfig.DEFAULT_OPTIONS);
                } else {
                    ImageLoader.getInstance().cancelDisplayTask(viewHolder.logoView);
                    viewHolder.logoView.setImageDrawable(null);
                }
                // Replaces any team a recycled card held, so the click listener reports the team
                // now shown.
                viewHolder.cardLayout.setTag(team);
                viewHolder.cardLayout.setOnClickListener(clickListener);
            } else {
                EmptyViewHolder viewHolder = (EmptyViewHolder) holder;
                viewHolder.emptyView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        // An empty or null list still yields one row so the placeholder can appear; four teams
        // yield 4.
        return teams == null || teams.size() == 0 ? 1 : teams.size();
    }

    // 1 = team item, 0 = empty placeholder
    @Override
    public int getItemViewType(int position) {
        // Same result for every position: 1 for all rows of a non-empty list, 0 for the lone
        // placeholder row.
        return teams == null || teams.size() == 0 ? 0 : 1;
    }

    public interface TeamClickListener {
        void onTeamClick(TeamBean.TeamList teams);
    }

    public static class BaseViewHolder extends RecyclerView.ViewHolder {
        public BaseViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Uses the same item_team_and_player ids as the player card, so both adapters look up the same
     * three views.
     */
    public static class TeamViewHolder extends BaseViewHolder {
        public TextView nameView;

        public ImageView logoView;
        public RoundRectLayout cardLayout;

        public TeamViewHolder(View v) {
            super(v);
            nameView = (TextView) v.findViewById(R.id.team_and_player_name);
            logoView = (ImageView) v.findViewById(R.id.team_and_player_img);
            cardLayout = (RoundRectLayout) v.findViewById(R.id.team_and_player_layout);
        }
    }

    public static class EmptyViewHolder extends BaseViewHolder {
        RelativeLayout emptyView;

        public EmptyViewHolder(View v) {
            super(v);
            emptyView = (RelativeLayout) v.findViewById(R.id.global_empty_view);
        }
    }


}
