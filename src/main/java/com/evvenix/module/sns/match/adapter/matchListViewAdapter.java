/*
 * Feeds a pinned-header sectioned list of match schedules. Each section is one schedule day with a
 * title header, and each row is one match: its status text, team logos and names, score digit
 * images, and a reminder icon. All lookups walk the same held MatchListBean (data, then list, then
 * section, then match). A caller can push one live score and status through setScoreState, which
 * overrides the matching row on its next bind. Row clicks and reminder clicks are handed to the
 * two listener interfaces. setMatchList and clear replace the bean and refresh the list.
 */
package com.evvenix.module.sns.match.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvenix.base.AppContext;
import com.evvenix.custom.widget.CircleImageView;
import com.evvenix.module.sns.R;
import com.evvenix.module.sns.helper.ImageOptions;
import com.evvenix.module.sns.helper.MatchUtils;
import com.evvenix.module.sns.match.bean.MatchListBean;
import com.evvenix.support.component.util.Logger;
import com.evvenix.support.lib.pinnedheaderlistview.SectionedBaseAdapter;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * the parent is an sectioned list view
 */
public class matchListViewAdapter extends SectionedBaseAdapter {
    public final int                    viewTypeOne    = 0x0;
    public final int                    viewTypeTwo    = 0x1;
    public final int                    viewTypeThree  = 0x2;
    public final int                    viewTypeFour   = 0x3;
    private Context                     context;
    private MatchListBean               matchList;
    public OnUserClickListener          clickListener;
    /**
     * Passed unchanged as the second argument of every onUserClick call.
     */
    private String userId = "";
    public OnNoticeClickListener        noticeListener;
    /**
     * Inserted into the empty-day message of a home section's header.
     */
    private String                                  dateText= "";

    /**
     * Together with the three fields below, this is the live score override written by
     * setScoreState; -1 means no override has been set.
     */
    private int status = -1;
    private int homeScore = -1;
    private int awayScore = -1;
    /**
     * The default of -1 matches no row, because getItemView only compares ids that parsed to
     * something other than -1.
     */
    private int matchId = -1;

    /**
     * 设置点击事件监听
     */
    public void setClickListener(OnUserClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Only stores the values and does not call notifyDataSetChanged, so the override shows once
     * the row is bound again by getItemView.
     */
    public void setScoreState(int status,int homescode,int awaycode,int matchId){
        this.status = status;
        this.homeScore = homescode;
        this.awayScore = awaycode;
        this.matchId = matchId;
    }

    /**
     * 获取赛程
     */
    @Override
    public Object getItem(int section, int position) {
        // Returns null rather than throwing when the section or position is out of range.
        return getMatchItem(section, position);
    }

    /**
     * 获取赛程object
     */
    public MatchListBean.MatchScheduleListItemBean.Matchbean getMatchItem(int section, int position) {

        // Each level of the bean is null-checked and range-checked, so a missing or short list
        // yields null instead of an exception.
        MatchListBean.MatchScheduleListItemBean listItem = null;
        if (matchList != null && matchList.getData() != null && matchList.getData().getList() != null && matchList.getData().getList().size() > section) {
            listItem = matchList.getData().getList().get(section);
        }

        ArrayList<MatchListBean.MatchScheduleListItemBean.Matchbean> data = null;
        if (listItem != null) {
            data = listItem.getMatch();
        }
        MatchListBean.MatchScheduleListItemBean.Matchbean item = null;
        if (data != null && data.size() > position) {
            item = data.get(position);
        }
        return item;
    }

    @Override
    public long getItemId(int section, int position) {
        return position;
    }

    /**
     * 设置prent个数
     */
    @Override
    public int getSectionCount() {
        // Zero sections whenever the bean or any level above the section list is null.
        return (matchList == null || matchList.getData() == null || matchList.getData().getList() == null) ? 0 : matchList.getData().getList().size();
    }

    /**
     * 设置当前parent下有多少个child
     */
    @Override
    public int getCountForSection(int section) {
        // Uses the same guarded walk as getMatchItem; a missing section or match list counts as
        // zero rows.
        MatchListBean.MatchScheduleListItemBean data = null;
        if (matchList != null && matchList.getData() != null && matchList.getData().getList() != null && matchList.getData().getList().size() > section) {
            data = matchList.getData().getList().get(section);
        }
        ArrayList<MatchListBean.MatchScheduleListItemBean.Matchbean> matchs = null;
        if (data != null) {
            matchs = data.getMatch();
        }
        return (matchs != null) ? matchs.size() : 0;
    }

    /**
     * 给当前child设置内容
     */
    @Override
    public View getItemView(int section, int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        try {
            // This walk is unguarded: a null level or an out-of-range index throws and ends in the
            // catch below, which returns a blank row.
            MatchListBean.MatchScheduleListItemBean.Matchbean match = matchList.getData().getList().get(section).getMatch().get(position);
            // A recycled view can be the blank View returned from the catch block, which has no
            // ViewHolder tag, so it is inflated again instead of being cast.
            if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.calender_item, parent, false);
                holder.logo = (CircleImageView) convertView.findViewById(R.id.calendar_log);
                holder.matchName = (TextView) convertView.findViewById(R.id.calendar_match_name);
                holder.winLogo = (CircleImageView) convertView.findViewById(R.id.calendar_win_log);
                holder.winName = (TextView) convertView.findViewById(R.id.calendar_win_name);
                holder.matchTitle = (TextView) convertView.findViewById(R.id.calendar_match_title);
                holder.startText = (TextView) convertView.findViewById(R.id.calendar_match_start_text);
                holder.matchType = (TextView) convertView.findViewById(R.id.calendar_match_type);
                holder.failLogo = (CircleImageView) convertView.findViewById(R.id.calendar_fail_log);
                holder.failName = (TextView) convertView.findViewById(R.id.calendar_fail_name);
                holder.winImg1 = (ImageView) convertView.findViewById(R.id.calendar_win_img_1);
                holder.winImg2 = (ImageView) convertView.findViewById(R.id.calendar_win_img_2);
                holder.failImg1 = (ImageView) convertView.findViewById(R.id.calendar_fail_img_1);
                holder.failImg2 = (ImageView) convertView.findViewById(R.id.calendar_fail_img_2);
                holder.startLayout = (RelativeLayout) convertView.findViewById(R.id.calendar_start);
                holder.notStartLayout = (RelativeLayout) convertView.findViewById(R.id.calendar_Notstart);
                holder.timeImg = (ImageView) convertView.findViewById(R.id.calendar_timeImg);
                holder.nameLayout = (RelativeLayout) convertView.findViewById(R.id.calendar_name_layout);
                holder.isFocus = (TextView) convertView.findViewById(R.id.calendar_match_Isfocus);
                holder.timer = (ImageView)convertView.findViewById(R.id.calendar_match_timer);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            /**
             * 名称区域点击事件
             */
            holder.nameLayout.setOnClickListener(new View.OnClickListener() {
                // The listener is reattached on every bind, so it captures this row's match and
                // not the match of a recycled view.
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    if (clickListener != null) {
                        // The first argument is the competition's user id and the second is the
                        // userId given to the constructor.
                        clickListener.onUserClick(match.getCompetitions().getUser_id(),userId);
                    }
                    NBSEventTraceEngine.onClickEventExit();
                }
            });

            /**
             * 用户头像
             */
            holder.logo.setVisibility(View.GONE);
            /**
             * 提醒点击事件
             */
            holder.timeImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    //如果已经提醒，则取消提醒
                    if (match.is_notice() == 1) {
                        if(noticeListener != null) {
                            noticeListener.onNoticeClick(match.getMatch_id(), false);
                        }
                    }
                    //没有提醒，则设置提醒
                    else {
                        if(noticeListener != null) {
                            noticeListener.onNoticeClick(match.getMatch_id(), true);
                        }

                    }
                    NBSEventTraceEngine.onClickEventExit();
                }
            });

            // Resets the visibility, text and colour on each bind so that a recycled row does not
            // keep the state of the match it showed before.
            holder.notStartLayout.setVisibility(View.GONE);
            holder.startLayout.setVisibility(View.VISIBLE);
            holder.timer.setVisibility(View.VISIBLE);
            holder.startText.setText(match.getTime());
            holder.startText.setTextColor(context.getResources().getColor(R.color.t_2));
            // Status 0 and status 3 show the not-started layout with the reminder icon. Status 1
            // shows elapsed minutes and status 2 shows an ended label. Any other value keeps the
            // default start time.
            if (match.getStatus() == 0) {
                holder.notStartLayout.setVisibility(View.VISIBLE);
                holder.startLayout.setVisibility(View.GONE);

                /**
                 * 已设置提醒时更换提醒图标
                 */
                if (match.is_notice() == 1 && AppContext.getInstance().getUserManager().isLoggedIn()) {
                    holder.timeImg.setBackgroundResource(R.drawable.match_alarm_set);
                } else {
                    holder.timeImg.setBackgroundResource(R.drawable.match_alarm);
                }
            } else if (1 == match.getStatus()) {
                holder.startText.setText("已进行");
                // Converts the current time to seconds to match the timestamp. For example, a
                // timestamp of 6000 at time 7200 shows 1200 / 60 = 20 minutes, and integer
                // division drops any remainder.
                long time = System.currentTimeMillis() / 1000;
                // A timestamp that is not numeric makes parseLong throw, and the whole row becomes
                // a blank view.
                if (!TextUtils.isEmpty(match.getTimestamp())) {
                    long reduce = time - Long.parseLong(match.getTimestamp());
                    holder.startText.setText("已进行" + (reduce / 60) + "分钟");
                }
                holder.timer.setVisibility(View.GONE);
                holder.startText.setTextColor(context.getResources().getColor(R.color.t_7));
            } else if (2 == match.getStatus()) {
                holder.startText.setText("已结束");
                holder.timer.setVisibility(View.GONE);
            } else if (3 == match.getStatus()) {
                holder.notStartLayout.setVisibility(View.VISIBLE);
                holder.startLayout.setVisibility(View.GONE);
                holder.startText.setText(match.getTime() + " 即将开始");

                /**
                 * 已设置提醒时更换提醒图标
                 */
                if (match.is_notice() == 1 && AppContext.getInstance().getUserManager().isLoggedIn()) {
                    holder.timeImg.setBackgroundResource(R.drawable.match_alarm_set);
                } else {
                    holder.timeImg.setBackgroundResource(R.drawable.match_alarm);
                }
            }
            /**
             * 赢的一方的队伍logo
             */
            ImageLoader.getInstance().displayImage(match.getTeams().get(0).getLogo(), holder.winLogo, ImageOptions.corpsHeaderOptions);
            holder.winName.setText(match.getTeams().get(0).getName());
            /**
             * 输的一方队伍logo
             */
            ImageLoader.getInstance().displayImage(match.getTeams().get(1).getLogo(), holder.failLogo, ImageOptions.corpsHeaderOptions);
            holder.failName.setText(match.getTeams().get(1).getName());
            MatchUtils utils = new MatchUtils();
            int winScore = match.getTeams().get(0).getScore();
            int otherScrore = match.getTeams().get(1).getScore();

            // Score images are drawn only for in-progress (1) and finished (2) matches. In
            // progress, no side is highlighted.
            if (1 == match.getStatus()) {
                bindScoreImages(holder, match, utils, false, false);
            } else if (2 == match.getStatus()) {
                // For a finished match, only the side with the strictly higher score gets the
                // highlight flag. A draw, such as 2 to 2, highlights neither side.
                if(winScore == otherScrore){
                    bindScoreImages(holder, match, utils, false, false);
                }
                else{
                    bindScoreImages(holder, match, utils, winScore>otherScrore, winScore<otherScrore);
                }
            }
            //赛事名称
            String name = match.getCompetitions().getName();
            // A name longer than nine characters is cut to its first eight. For example, a
            // 12-character name shows 8 characters, while a 9-character name is left whole.
            if (!TextUtils.isEmpty(name) && name.length() > 9) {
                name = name.substring(0, 8);
            }
            holder.matchName.setText(TextUtils.isEmpty(name) ? "" : name);
            //赛事阶段
            String phase = match.getCompetitions().getPhase();
            holder.matchType.setText(TextUtils.isEmpty(phase) ? "" : phase);
            //赛制
            String bo = match.getCompetitions().getBo();
            holder.matchTitle.setText(TextUtils.isEmpty(bo) ? "" : bo);

            //用设置的比分状态刷新对应的比赛
            int id = -1;
            // A non-numeric match id is swallowed and leaves id at -1, so that row never takes the
            // override.
            if(!TextUtils.isEmpty(match.getMatch_id())){
                try{
                    id  = Integer.parseInt(match.getMatch_id());
                }catch (Exception e){}
            }

            if(id != -1 && matchId == id){
                // Writes the override scores into the bean itself, so they persist in the data
                // after this bind.
                match.getTeams().get(0).setScore(this.homeScore);
                match.getTeams().get(1).setScore(this.awayScore);

                // Re-renders the digits using the override status rather than the match's own
                // status, with the same highlight rule as above. Override statuses other than 1
                // and 2 update the stored scores but redraw nothing.
                if(1 == this.status){
                    bindScoreImages(holder, match, utils, false, false);
                }else if(2 == this.status){
                    if(this.homeScore == this.awayScore){
                        bindScoreImages(holder, match, utils, false, false);
                    }
                    else{
                        bindScoreImages(holder, match, utils, this.homeScore>this.awayScore, this.homeScore<this.awayScore);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log("wtu_895", "adapter==异常==" + e.toString());
            // Any failure while binding yields an empty, untagged View, so one bad match does not
            // stop the list from rendering.
            convertView = new View(context);
        }
        return convertView;
    }

    /**
     * win:获胜方 ｜ lose:战败方
     */
    private void bindScoreImages(ViewHolder holder,MatchListBean.MatchScheduleListItemBean.Matchbean match,MatchUtils utils,boolean win,boolean lose){
        int[] winArr = utils.splitDigits(match.getTeams().get(0).getScore());
        int[] failArr = utils.splitDigits(match.getTeams().get(1).getScore());

        // A single-digit team 1 score goes into failImg2 and failImg1 is hidden. For a score of 10
        // or more, entries 0 and 1 of splitDigits go to failImg1 and failImg2, and any further
        // entries are not shown.
        if (match.getTeams().get(1).getScore() < 10) {
            holder.failImg2.setImageResource(utils.scoreDigitResource(failArr[0],lose));
            holder.failImg1.setVisibility(View.GONE);
        } else {
            holder.failImg1.setImageResource(utils.scoreDigitResource(failArr[0],lose));
            holder.failImg1.setVisibility(View.VISIBLE);
            holder.failImg2.setImageResource(utils.scoreDigitResource(failArr[1],lose));
            holder.failImg2.setVisibility(View.VISIBLE);
        }

        // Team 0 mirrors team 1: a single digit goes into winImg1 and winImg2 is hidden; two
        // digits fill winImg1 and then winImg2.
        if (match.getTeams().get(0).getScore() < 10) {
            holder.winImg1.setImageResource(utils.scoreDigitResource(winArr[0],win));
            holder.winImg2.setVisibility(View.GONE);
        } else {
            holder.winImg1.setImageResource(utils.scoreDigitResource(winArr[0],win));
            holder.winImg2.setImageResource(utils.scoreDigitResource(winArr[1],win));
            holder.winImg2.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Caches the row's child views in the row's tag, so recycled rows skip the findViewById
     * lookups.
     */
    public class ViewHolder {
        public CircleImageView logo;
        public TextView           matchName;
        public CircleImageView    winLogo;
        public TextView           winName;
        public TextView           matchTitle;
        public TextView startText;
        public TextView matchType;
        public CircleImageView failLogo;
        public TextView failName;
        public ImageView winImg1;
        public ImageView winImg2;
        public ImageView failImg1;
        public ImageView failImg2;
        public RelativeLayout startLayout;
        public RelativeLayout notStartLayout;
        public ImageView timeImg;
        public RelativeLayout nameLayout;
        public TextView isFocus;
        public ImageView timer;
    }

    /**
     * 处理二级列表点击事件
     */
    public interface OnUserClickListener {
        /**
         * The first argument is the clicked competition's user id; the second is the adapter's
         * userId.
         */
        void onUserClick(String competitionUserId,String userId);
    }

    /**
     * 提醒点击事件
     */
    public void setNoticeListener(OnNoticeClickListener noticeListener) {
        this.noticeListener = noticeListener;
    }

    public interface OnNoticeClickListener {
        /**
         * isAdd is true to set a reminder and false to cancel one. matchId is the match's raw
         * string id.
         */
        void onNoticeClick(String matchId, boolean isAdd);
    }

    @Override
    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
        try{
            RelativeLayout layout = null;
            // A recycled header is cast straight to RelativeLayout; a view of any other type
            // throws and falls to the catch.
            if (convertView == null) {
                LayoutInflater inflator = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                layout = (RelativeLayout) inflator.inflate(R.layout.match_listview_header_item, parent, false);
            } else {
                layout = (RelativeLayout) convertView;
            }
            ((LinearLayout) layout.findViewById(R.id.match_not)).setVisibility(View.GONE);
            ((TextView) layout.findViewById(R.id.title)).setVisibility(View.VISIBLE);
            ((TextView) layout.findViewById(R.id.title)).setText(matchList.getData().getList().get(section).getTitle());
            // Only a section flagged as home with no matches swaps its title for the empty-day
            // message.
            if(matchList.getData().getList().get(section).is_home() && matchList.getData().getList().get(section).getMatch().size() <= 0) {
                ((LinearLayout) layout.findViewById(R.id.match_not)).setVisibility(View.VISIBLE);
                ((TextView) layout.findViewById(R.id.title)).setVisibility(View.GONE);
                ((TextView) layout.findViewById(R.id.match_not_text)).setText("今天没有" + dateText + "的比赛");
            }

            return layout;
        }catch (Exception e){
            // Any failure, such as a null bean or a bad section index, gives a blank header
            // instead of crashing the list.
            return new View(context);
        }

    }

    /**
     * 清空数据
     */
    public void clear() {
        // With the bean null, the count methods report zero sections and the list empties.
        matchList = null;
        notifyDataSetChanged();
    }

    /**
     * 设置数据
     */
    public void setMatchList(MatchListBean matches) {
        // Replacing the bean does not reset the score override, so a stored matchId still applies
        // to rows in the new data.
        matchList = matches;
        notifyDataSetChanged();
    }

    /**
     * The bean may be null here; the list then shows nothing until setMatchList supplies data.
     */
    public matchListViewAdapter(MatchListBean matches, Context context,String user_id,String dateText) {
        this.matchList = matches;
        this.context = context;
        this.userId = user_id;
        this.dateText = dateText;
    }
}
