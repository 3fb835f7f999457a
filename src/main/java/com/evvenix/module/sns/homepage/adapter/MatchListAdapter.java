/*
 * Feeds a grouped RecyclerView of matches through GroupedRecyclerAdapter. Each HomeMatchData entry
 * is one group: its header shows the title, plus a "no match today" notice for an empty home
 * group, and its children are the entry's matches; groups have no footers. Binding a match row
 * resets the reused views, then sets the start text, the alarm icon and the score digit images by
 * status (0, 1, 2 or 3). After that it fills in team and competition text. Taps on the alarm, the
 * name area and the whole row are forwarded to an optional OnMatchActionListener. Both bind
 * methods catch every exception, so bad data leaves a row only partly bound instead of crashing
 * the list.
 */
package com.evvenix.module.sns.homepage.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvenix.base.AppContext;
import com.evvenix.custom.widget.CircleImageView;
import com.evvenix.module.sns.R;
import com.evvenix.module.sns.helper.ImageOptions;
import com.evvenix.module.sns.helper.MatchUtils;
import com.evvenix.module.sns.homepage.bean.HomeMatchListBean;
import com.evvenix.support.adapter.GroupedRecyclerAdapter;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class MatchListAdapter extends GroupedRecyclerAdapter {


    public static final int TYPE_HEADER = 0;
    public static final int TYPE_NO_MATCH = 1;
    public static final int TYPE_MATCH = 2;
    public static final int TYPE_FOOTER = 3;

    private Context context;

    /**
     * The constructor keeps the caller's list reference, so group and child counts follow later
     * changes to that list.
     */
    ArrayList<HomeMatchListBean.HomeMatchObject.HomeMatchData> matchDataList;

    /**
     * Only used to build the empty-home-group notice text.
     */
    private String gameTitle;

    public MatchListAdapter(Context context, ArrayList<HomeMatchListBean.HomeMatchObject.HomeMatchData> matchDataList, String gameTitle) {
        this.context = context;
        this.matchDataList = matchDataList;
        this.gameTitle = gameTitle;
    }


    /**
     * May be left unset; every click handler checks for null before calling it.
     */
    public void setOnMatchActionListener(OnMatchActionListener listener) {
        this.listener = listener;
    }

    @Override
    protected int getGroupCount() {
        // One group per list entry; a null list throws here because, unlike the child count, this
        // call is not guarded.
        return matchDataList.size();
    }

    @Override
    protected int getChildCount(int i) {
        int returnValue = 0;
        try {
            // A null match list or any other failure gives 0 children, so that group shows its
            // header only.
            returnValue = matchDataList.get(i).getMatch().size();
        } catch (Exception e) {
            returnValue = 0;
            e.printStackTrace();
        }
        return returnValue;
    }

    @Override
    protected boolean hasFooter(int i) {
        // Footers are off for every group, which is why the footer create and bind methods return
        // null or do nothing.
        return false;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup viewGroup, int i) {
        // The view type is passed along, but every header uses the same layout.
        return createHeaderViewHolder(viewGroup, i);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateChildViewHolder(ViewGroup viewGroup, int i) {
        return createMatchViewHolder(viewGroup, i);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup viewGroup, int i) {
        return null;
    }

    @Override
    protected void onBindFooterViewHolder(RecyclerView.ViewHolder viewHolder, int i) {

    }

    @Override
    protected void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // The cast holds because onCreateHeaderViewHolder only ever creates HeaderViewHolder
        // instances.
        bindHeaderViewHolder((HeaderViewHolder) viewHolder, i);
    }

    @Override
    protected void onBindChildViewHolder(RecyclerView.ViewHolder viewHolder, int i, int j) {
        bindMatchViewHolder((MatchItemViewHolder) viewHolder, i, j);
    }

    protected HeaderViewHolder createHeaderViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context)
                .inflate(R.layout.match_list_header, parent, false);
        return new HeaderViewHolder(itemView);
    }

    protected MatchItemViewHolder createMatchViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context)
                .inflate(R.layout.calender_item, parent, false);
        return new MatchItemViewHolder(itemView);
    }

    protected void bindHeaderViewHolder(final HeaderViewHolder holder, final int groupPosition) {

        try {
            HomeMatchListBean.HomeMatchObject.HomeMatchData matchData = matchDataList.get(groupPosition);


            // The notice appears only for the home group when its matches are null or empty, for
            // example "今天没有" + gameTitle + "的比赛". It is hidden otherwise, because the holder may
            // be reused.
            if (matchData.is_home() && (matchData.getMatch() == null || matchData.getMatch().size() == 0)) {
                holder.noMatchLayout.setVisibility(View.VISIBLE);
                holder.noMatchText.setText("今天没有" + gameTitle + "的比赛");

            } else {
                holder.noMatchLayout.setVisibility(View.GONE);
            }
            holder.titleText.setText(matchData.getTitle());
        }catch(Exception e){
            // If anything above throws, the title may keep the text of a previously bound group.
            e.printStackTrace();
        }
    }

    protected void bindMatchViewHolder(final MatchItemViewHolder holder, final int groupPosition, final int childPosition) {

        try {

        final HomeMatchListBean.HomeMatchObject.HomeMatchData.HomeMatch match = matchDataList.get(groupPosition).getMatch().get(childPosition);
        holder.divider.setVisibility(View.VISIBLE);
        // An empty logo passes null, so the reused view's old image is replaced by whatever the
        // options show for an empty URI.
        if (!TextUtils.isEmpty(match.getGame_logo())) {
            ImageLoader.getInstance().displayImage(match.getGame_logo(), holder.gameLogo, ImageOptions.corpsHeaderOptions);
        } else {
            ImageLoader.getInstance().displayImage(null, holder.gameLogo, ImageOptions.corpsHeaderOptions);
        }
        // The handler reads match as it was at bind time. With is_notice == 1 it requests
        // onAlarmToggle(id, false), and with any other value it requests onAlarmToggle(id, true).
        holder.alarmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trace enter and exit calls bracket each handler body; keep them paired when
                // adding logic between them.
                NBSEventTraceEngine.onClickEventEnter(v, this);
                if (1 == match.getIs_notice()) {
                    if (listener != null) {
                        listener.onAlarmToggle(match.getMatch_id(), false);
                    }
                } else {
                    if (listener != null) {
                        listener.onAlarmToggle(match.getMatch_id(), true);
                    }
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        holder.nameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                if (listener != null) {
                    listener.onMatchClick(match);
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        // Tapping the whole row goes to onFollowClick, while tapping the name area goes to
        // onMatchClick.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                if (listener != null) {
                    listener.onFollowClick(match);
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        // These reset the reused holder to the in-progress look before the status branch. A status
        // outside 0 to 3 keeps this state with the plain start time.
        holder.notStartLayout.setVisibility(View.GONE);
        holder.startLayout.setVisibility(View.VISIBLE);
        holder.timerImage.setVisibility(View.VISIBLE);
        holder.startText.setText(match.getTime());
        holder.startText.setTextColor(context.getResources().getColor(R.color.t_2));
        if (match.getStatus() == 0) {
            holder.notStartLayout.setVisibility(View.VISIBLE);
            holder.startLayout.setVisibility(View.GONE);
            // For status 0, the set-alarm icon needs both is_notice == 1 and a logged-in user.
            if (match.getIs_notice() == 1 && AppContext.getInstance().getUserManager().isLoggedIn()) {
                holder.alarmButton.setBackgroundResource(R.drawable.match_alarm_set);
            } else {
                holder.alarmButton.setBackgroundResource(R.drawable.match_alarm);
            }
        } else if (1 == match.getStatus()) {
            holder.startText.setText("已进行");
            // Elapsed minutes are (now in seconds - timestamp) / 60, truncated. For example, now
            // 1,000,600 and timestamp 1,000,000 give 600 s, shown as "已进行10分钟". An empty timestamp
            // leaves plain "已进行".
            long endTime = (System.currentTimeMillis()) / 1000;
            if(!TextUtils.isEmpty(match.getTimestamp())) {
                // A timestamp that is not a number throws NumberFormatException, which the outer
                // catch takes, so the rest of this row stays unbound.
                long timestamp = (endTime - Long.parseLong(match.getTimestamp()));
                holder.startText.setText("已进行" + (timestamp / 60) + "分钟");
            }
            holder.startText.setTextColor(context.getResources().getColor(R.color.t_7));
            holder.timerImage.setVisibility(View.GONE);
        } else if (2 == match.getStatus()) {
            holder.startText.setText("已结束");
            holder.timerImage.setVisibility(View.GONE);
        } else if (3 == match.getStatus()) {
            holder.notStartLayout.setVisibility(View.VISIBLE);
            holder.startLayout.setVisibility(View.GONE);
            holder.startText.setText(match.getTime()+" 即将开始");
            // For status 3, the icon depends on is_notice alone, without the login check used for
            // status 0.
            if (match.getIs_notice()== 1) {
                holder.alarmButton.setBackgroundResource(R.drawable.match_alarm_set);
            } else {
                holder.alarmButton.setBackgroundResource(R.drawable.match_alarm);
            }
        }

            // Team, score and competition views are cleared first, because holders are reused and
            // binding may stop below.
            ImageLoader.getInstance().displayImage(null, holder.winLogo, ImageOptions.corpsHeaderOptions);
            ImageLoader.getInstance().displayImage(null, holder.failLogo, ImageOptions.corpsHeaderOptions);
            holder.winName.setText("");
            holder.failName.setText("");
            holder.winScore1.setImageDrawable(null);
            holder.winScore2.setImageDrawable(null);
            holder.failScore1.setImageDrawable(null);
            holder.failScore2.setImageDrawable(null);
            holder.competitionName.setText("");
            holder.phaseText.setText("");
            holder.boText.setText("");
            // The row needs at least two teams; with fewer, get(1) throws and the row keeps the
            // cleared values set above.
            ImageLoader.getInstance().displayImage(match.getTeams().get(0).getLogo(), holder.winLogo, ImageOptions.corpsHeaderOptions);
        holder.winName.setText(match.getTeams().get(0).getName());
            ImageLoader.getInstance().displayImage(match.getTeams().get(1).getLogo(), holder.failLogo, ImageOptions.corpsHeaderOptions);
        holder.failName.setText(match.getTeams().get(1).getName());
        MatchUtils matchUtils = new MatchUtils();

        boolean isWin = false;
        boolean isFail = false;
        int teamAScore = match.getTeams().get(0).getScore();
        int teamBScore = match.getTeams().get(1).getScore();
        // Statuses 0 and 3 draw no digits, so their score images stay empty from the reset above.
        if(1 == match.getStatus()) {
            //比赛尚未结束，比分不区分胜负
            updateScoreImages(holder, match, matchUtils, isWin, isFail);
        }else if(2 == match.getStatus()){
            //比赛已经结束
            if(teamAScore == teamBScore){
                updateScoreImages(holder, match, matchUtils, false, false);
            }else {
                // For a score of 3 to 1, isWin is true and isFail false, so team A's digits use
                // the win style and team B's the other style.
                isWin = teamAScore > teamBScore;
                isFail = !isWin;
                updateScoreImages(holder, match, matchUtils, isWin, isFail);
            }
        }
        String matchName = match.getCompetitions().getName();
        // Names longer than 9 characters are cut to their first 8; a name of exactly 9 characters
        // is kept whole.
        if(!TextUtils.isEmpty(matchName) && matchName.length() > 9){
            matchName = matchName.substring(0,8);
        }
        holder.competitionName.setText(TextUtils.isEmpty(matchName) ? "" : matchName);
        String phase = match.getCompetitions().getPhase();
        holder.phaseText.setText(TextUtils.isEmpty(phase) ? "" : phase);
        String bo = match.getCompetitions().getBo();
        holder.boText.setText(TextUtils.isEmpty(bo) ? "" : bo);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Draws each team's score from the digit array of splitDigits, using only elements 0 and 1. A
     * score under 10 uses element 0 alone.
     */
    private void updateScoreImages(MatchItemViewHolder holder, HomeMatchListBean.HomeMatchObject.HomeMatchData.HomeMatch match, MatchUtils matchUtils, boolean isWin, boolean isFail) {
        int[] winAnewArray;
        winAnewArray = matchUtils.splitDigits(match.getTeams().get(0).getScore());
        int[] failAnewArray;
        failAnewArray = matchUtils.splitDigits(match.getTeams().get(1).getScore());
        // Team B's single digit goes into failScore2 and hides failScore1, while team A's single
        // digit goes into winScore1 and hides winScore2. A score of 10 or more shows the hidden
        // view again, because the holder is reused.
        if (match.getTeams().get(1).getScore() < 10) {
            holder.failScore2.setImageResource(matchUtils.scoreDigitResource(failAnewArray[0], isFail));
            holder.failScore1.setVisibility(View.GONE);
        } else {
            holder.failScore1.setImageResource(matchUtils.scoreDigitResource(failAnewArray[0], isFail));
            holder.failScore2.setImageResource(matchUtils.scoreDigitResource(failAnewArray[1], isFail));
            holder.failScore1.setVisibility(View.VISIBLE);
        }
        if (match.getTeams().get(0).getScore() < 10) {
            holder.winScore1.setImageResource(matchUtils.scoreDigitResource(winAnewArray[0], isWin));
            holder.winScore2.setVisibility(View.GONE);
        } else {
            holder.winScore1.setImageResource(matchUtils.scoreDigitResource(winAnewArray[0], isWin));
            holder.winScore2.setImageResource(matchUtils.scoreDigitResource(winAnewArray[1], isWin));
            holder.winScore2.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Looks up all row views once when the holder is created, so binding only sets their content.
     */
    public static class MatchItemViewHolder extends RecyclerView.ViewHolder {


        public CircleImageView gameLogo;

        public TextView competitionName;

        public CircleImageView winLogo;

        public TextView winName;

        public TextView boText;

        public TextView startText;

        public TextView phaseText;

        public CircleImageView failLogo;

        public TextView failName;

        public ImageView winScore1;

        public ImageView winScore2;

        public ImageView failScore1;

        public ImageView failScore2;

        public RelativeLayout startLayout;

        public RelativeLayout notStartLayout;

        public ImageView alarmButton;

        public RelativeLayout nameLayout;

        public RelativeLayout itemLayout;

        public View divider;

        public TextView focusText;

        public ImageView timerImage;


        public MatchItemViewHolder(View itemView) {
            super(itemView);
            gameLogo = (CircleImageView) itemView.findViewById(R.id.calendar_log);
            competitionName = (TextView) itemView.findViewById(R.id.calendar_match_name);
            winLogo = (CircleImageView) itemView.findViewById(R.id.calendar_win_log);
            winName = (TextView) itemView.findViewById(R.id.calendar_win_name);
            boText = (TextView) itemView.findViewById(R.id.calendar_match_title);
            startText = (TextView) itemView.findViewById(R.id.calendar_match_start_text);
            phaseText = (TextView) itemView.findViewById(R.id.calendar_match_type);
            failLogo = (CircleImageView) itemView.findViewById(R.id.calendar_fail_log);
            failName = (TextView) itemView.findViewById(R.id.calendar_fail_name);
            winScore1 = (ImageView) itemView.findViewById(R.id.calendar_win_img_1);
            winScore2 = (ImageView) itemView.findViewById(R.id.calendar_win_img_2);
            failScore1 = (ImageView) itemView.findViewById(R.id.calendar_fail_img_1);
            failScore2 = (ImageView) itemView.findViewById(R.id.calendar_fail_img_2);
            startLayout = (RelativeLayout) itemView.findViewById(R.id.calendar_start);
            notStartLayout = (RelativeLayout) itemView.findViewById(R.id.calendar_Notstart);
            alarmButton = (ImageView) itemView.findViewById(R.id.calendar_timeImg);
            nameLayout = (RelativeLayout) itemView.findViewById(R.id.calendar_name_layout);
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.calendar_item_layout);
            divider = itemView.findViewById(R.id.calendar_item_divider);
            focusText = (TextView) itemView.findViewById(R.id.calendar_match_Isfocus);
            timerImage = (ImageView) itemView.findViewById(R.id.calendar_match_timer);
        }
    }

    /**
     * Header views stay package-private and are set only by bindHeaderViewHolder.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {

        TextView titleText;
        RelativeLayout noMatchLayout;
        TextView noMatchText;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.title_text);
            noMatchLayout = (RelativeLayout) itemView.findViewById(R.id.no_match_layout);
            noMatchText = (TextView) itemView.findViewById(R.id.no_match_view);
        }
    }

    /**
     * Public and settable directly as well as through setOnMatchActionListener; the last value set
     * wins.
     */
    public OnMatchActionListener listener;

    public interface OnMatchActionListener {


        public void onMatchClick(HomeMatchListBean.HomeMatchObject.HomeMatchData.HomeMatch match);

        /**
         * isOpen is true when the alarm was not set (is_notice other than 1), so the tap asks to
         * turn the reminder on.
         */
        public void onAlarmToggle(String matchId, boolean isOpen);

        public void onFollowClick(HomeMatchListBean.HomeMatchObject.HomeMatchData.HomeMatch match);

    }
}
