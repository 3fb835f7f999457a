/*
 * Renders one list row per match from a MatchCalendarListBean: team logos and names, scores drawn
 * as digit images, and the competition title, phase, bo and game logo. Rows are recycled through a
 * ViewHolder stored as the view's tag. Each bind first resets visibility and text to defaults,
 * then changes only what differs for the match status. Tapping the team area opens
 * CommonTemplatePageActivity with the competition's user_id. Tapping the alarm icon reports the
 * requested reminder state to OnAlarmClickListener. Any exception while binding produces an empty
 * View instead of the row.
 */
package com.evvenix.module.sns.calendar.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvenix.custom.widget.CircleImageView;
import com.evvenix.module.sns.R;
import com.evvenix.module.sns.calendar.bean.MatchCalendarListBean;
import com.evvenix.module.sns.helper.ImageOptions;
import com.evvenix.module.sns.helper.MatchUtils;
import com.evvenix.module.sns.homepage.activity.CommonTemplatePageActivity;
import com.evvenix.support.component.util.ActivityLauncher;
import com.evvenix.support.component.util.Logger;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.nostra13.universalimageloader.core.ImageLoader;

public class CalendarListAdapter extends BaseAdapter {


    /**
     * Status codes compared by string against getStatus(). An unknown status takes no branch
     * below, so the row keeps the defaults and shows the raw time text.
     */
    public final String NOT_STARTED = "0";
    public final String ONGOING = "1";
    public final String FINISHED = "2";
    public final String UPCOMING = "3";

    /**
     * Holds the row's child views so findViewById runs only when a row is inflated. After that,
     * the holder is read back from the view's tag.
     */
    public class ViewHolder {
        public CircleImageView gameLogo; //游戏logo
        public TextView matchName;       //赛事名称
        public CircleImageView winLogo;   //主队logo
        public TextView winName;          //主队名称
        public TextView boText;           //第几场
        public TextView startText;        //赛事状态或开始时间
        public TextView phaseText;        //赛事阶段
        public CircleImageView failLogo;  //客队logo
        public TextView failName;         //客队名称
        public ImageView winImg1;         //主队分数
        public ImageView winImg2;         //主队分数
        public ImageView failImg1;        //客队分数
        public ImageView failImg2;        //客队分数
        public RelativeLayout startLayout;       //比赛状态布局
        public RelativeLayout notStartLayout;    //提醒布局
        public ImageView alarmIcon;       ///提醒按钮
        public RelativeLayout nameLayout; //队伍logo，名字集合
        public TextView focusText;        //比赛中持续关注对战
        public ImageView timerIcon;       //定时器icon
    }

    private Context context;
    private MatchCalendarListBean calendarData;

    /**
     * Public and also set through setAlarmListener. While it is null, alarm taps do nothing.
     */
    public OnAlarmClickListener alarmListener;

    /**
     * One instance shared by every row. It splits scores into digits and maps each digit to a
     * drawable.
     */
    private MatchUtils scoreImageMapper = new MatchUtils();

    public CalendarListAdapter(Context context, MatchCalendarListBean calendarData) {
        this.context = context;
        this.calendarData = calendarData;
    }

    @Override
    public int getCount() {
        // A null bean gives zero rows. Otherwise the count is the size of the bean's data list.
        return calendarData == null ? 0 : calendarData.getData().size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, not the match. Callers that need the match must read it
        // from calendarData.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        try {
            // Final so the click listeners created below capture the match bound to this row at
            // this moment.
            final MatchCalendarListBean.MatchCalendarList calendarItem = calendarData.getData().get(i);

            ViewHolder holders;
            // Also inflates a new row when the recycled view is the bare View made by the catch
            // block, because that view carries no ViewHolder tag.
            if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
                holders = new ViewHolder();
                convertView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.calender_item, viewGroup, false);
                holders.gameLogo = (CircleImageView) convertView.findViewById(R.id.calendar_log);
                holders.matchName = (TextView) convertView.findViewById(R.id.calendar_match_name);
                holders.winLogo = (CircleImageView) convertView.findViewById(R.id.calendar_win_log);
                holders.winName = (TextView) convertView.findViewById(R.id.calendar_win_name);
                holders.boText = (TextView) convertView.findViewById(R.id.calendar_match_title);
                holders.startText = (TextView) convertView.findViewById(R.id.calendar_match_start_text);
                holders.phaseText = (TextView) convertView.findViewById(R.id.calendar_match_type);
                holders.failLogo = (CircleImageView) convertView.findViewById(R.id.calendar_fail_log);
                holders.failName = (TextView) convertView.findViewById(R.id.calendar_fail_name);
                holders.winImg1 = (ImageView) convertView.findViewById(R.id.calendar_win_img_1);
                holders.winImg2 = (ImageView) convertView.findViewById(R.id.calendar_win_img_2);
                holders.failImg1 = (ImageView) convertView.findViewById(R.id.calendar_fail_img_1);
                holders.failImg2 = (ImageView) convertView.findViewById(R.id.calendar_fail_img_2);
                holders.startLayout = (RelativeLayout) convertView.findViewById(R.id.calendar_start);
                holders.notStartLayout = (RelativeLayout) convertView.findViewById(R.id.calendar_Notstart);
                holders.alarmIcon = (ImageView) convertView.findViewById(R.id.calendar_timeImg);
                holders.nameLayout = (RelativeLayout) convertView.findViewById(R.id.calendar_name_layout);
                holders.focusText = (TextView) convertView.findViewById(R.id.calendar_match_Isfocus);
                holders.timerIcon = (ImageView) convertView.findViewById(R.id.calendar_match_timer);
                convertView.setTag(holders);
            } else {
                holders = (ViewHolder) convertView.getTag();
            }

            // Listeners are replaced on every bind, so a recycled row always acts on the match it
            // currently shows.
            holders.nameLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    try {
                        Intent intent = new Intent(context, CommonTemplatePageActivity.class);
                        intent.putExtra("user_id", calendarItem.getMatch().getCompetitions().getUser_id());
                        // The cast needs context to be an Activity. Otherwise the
                        // ClassCastException is caught and only logged.
                        ActivityLauncher.startActivity((Activity) context, intent);
                    } catch (Exception e) {
                        Logger.log("wtu_123", "跳转异常====" + e.toString());
                    }
                    NBSEventTraceEngine.onClickEventExit();
                }
            });

            holders.alarmIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    // Sends the opposite of the current is_notice: 1 asks to disable (false), any
                    // other value asks to enable (true). The adapter never changes is_notice
                    // itself, so the icon changes only when the row is bound again with new data.
                    if (calendarItem.getMatch().getIs_notice() == 1) {
                        if (alarmListener != null) {
                            alarmListener.onAlarmToggle(calendarItem.getMatch().getMatch_id(), false, calendarItem.getMatch().getCompetitions().getGame());
                        }
                    } else {
                        if (alarmListener != null) {
                            alarmListener.onAlarmToggle(calendarItem.getMatch().getMatch_id(), true, calendarItem.getMatch().getCompetitions().getGame());
                        }
                    }
                    NBSEventTraceEngine.onClickEventExit();
                }
            });

            //是否是持续关注对战
            holders.focusText.setVisibility(View.GONE);
            // The label was hidden just above because rows are recycled. It is shown only when
            // is_focus is 1.
            if (1 == calendarItem.getMatch().getIs_focus()) {
                holders.focusText.setVisibility(View.VISIBLE);
            }


            //状态判断
            holders.notStartLayout.setVisibility(View.GONE);
            // These defaults (status layout shown, timer shown, time text in t_2) are reapplied on
            // every bind so a recycled row drops the previous match's state. Each branch below
            // overrides only what differs.
            holders.startLayout.setVisibility(View.VISIBLE);
            holders.timerIcon.setVisibility(View.VISIBLE);
            holders.startText.setText(calendarItem.getMatch().getTime());
            holders.startText.setTextColor(context.getResources().getColor(R.color.t_2));
            // Status "0" swaps to the reminder layout. The alarm drawable reflects whether a
            // reminder is already set.
            if (NOT_STARTED.equals(calendarItem.getMatch().getStatus())) {
                //未开始
                holders.notStartLayout.setVisibility(View.VISIBLE);
                holders.startLayout.setVisibility(View.GONE);
                if (calendarItem.getMatch().getIs_notice() == 1) {
                    holders.alarmIcon.setBackgroundResource(R.drawable.match_alarm_set);
                } else {
                    holders.alarmIcon.setBackgroundResource(R.drawable.match_alarm);
                }
            } else if (ONGOING.equals(calendarItem.getMatch().getStatus())) {
                //进行中 1
                holders.startText.setText("已进行");
                // Both the clock and the timestamp are treated as seconds, and minutes are
                // truncated. Example: started 1000 s ago gives 1000/60 = 16, shown as "已进行16分钟".
                // An empty timestamp leaves plain "已进行". A non-numeric timestamp throws, and the
                // row becomes blank.
                long currentTime = System.currentTimeMillis() / 1000;
                if (!TextUtils.isEmpty(calendarItem.getMatch().getTimestamp())) {
                    long chaTime = currentTime - Long.parseLong(calendarItem.getMatch().getTimestamp());
                    holders.startText.setText("已进行" + chaTime / 60 + "分钟");
                }

                // Ongoing matches use the t_7 colour and hide the timer icon.
                holders.startText.setTextColor(context.getResources().getColor(R.color.t_7));
                holders.timerIcon.setVisibility(View.GONE);
            } else if (FINISHED.equals(calendarItem.getMatch().getStatus())) {
                //已结束 2
                holders.startText.setText("已结束");
                holders.timerIcon.setVisibility(View.GONE);
            } else if (UPCOMING.equals(calendarItem.getMatch().getStatus())) {
                //pre 即将开始 3
                holders.notStartLayout.setVisibility(View.VISIBLE);
                holders.startLayout.setVisibility(View.GONE);
                // Status "3" uses the same reminder layout as "0" but adds the " 即将开始" suffix and
                // hides the timer.
                holders.startText.setText(calendarItem.getMatch().getTime() + " 即将开始");
                holders.timerIcon.setVisibility(View.GONE);
                if (calendarItem.getMatch().getIs_notice() == 1) {
                    holders.alarmIcon.setBackgroundResource(R.drawable.match_alarm_set);
                } else {
                    holders.alarmIcon.setBackgroundResource(R.drawable.match_alarm);
                }
            }

            //主队logo名称
            ImageLoader.getInstance().displayImage(calendarItem.getMatch().getTeams().get(0).getLogo(), holders.winLogo, ImageOptions.corpsHeaderOptions);
            // Team 0 fills the left side and team 1 the right side. A list with fewer than two
            // teams throws, and the row becomes blank.
            holders.winName.setText(calendarItem.getMatch().getTeams().get(0).getName());
            //客队logo名称
            ImageLoader.getInstance().displayImage(calendarItem.getMatch().getTeams().get(1).getLogo(), holders.failLogo, ImageOptions.corpsHeaderOptions);
            holders.failName.setText(calendarItem.getMatch().getTeams().get(1).getName());

            // Read only to decide which side is coloured as the winner when the match is finished.
            int leftScore = calendarItem.getMatch().getTeams().get(0).getScore();
            int rightScore = calendarItem.getMatch().getTeams().get(1).getScore();

            // Score images are bound only for statuses "1" and "2". Ongoing matches and finished
            // ties pass false for both sides.
            if (ONGOING.equals(calendarItem.getMatch().getStatus())) {
                //比赛中判断
                bindScoreImages(holders, calendarItem, scoreImageMapper, false, false);
            } else if (FINISHED.equals(calendarItem.getMatch().getStatus())) {
                //比赛结束
                if (leftScore == rightScore) {
                    bindScoreImages(holders, calendarItem, scoreImageMapper, false, false);
                } else {
                    //两队颜色设置
                    boolean leftWinning = leftScore > rightScore;
                    boolean rightWinning = !leftWinning;
                    bindScoreImages(holders, calendarItem, scoreImageMapper, leftWinning, rightWinning);
                }
            }


            String title = calendarItem.getTitle();
            // Titles longer than 8 characters are cut to their first 7. Example: a 9-character
            // "ABCDEFGHI" becomes "ABCDEFG", while an 8-character title stays whole.
            if (!TextUtils.isEmpty(title) && title.length() > 8) {
                title = title.substring(0, 7);
            }
            // A null or empty title shows as "".
            holders.matchName.setText((!TextUtils.isEmpty(title)) ? title : "");

            String phase = calendarItem.getMatch().getCompetitions().getPhase();
            holders.phaseText.setText(!TextUtils.isEmpty(phase) ? phase : "");

            String bo = calendarItem.getMatch().getCompetitions().getBo();
            holders.boText.setText(!TextUtils.isEmpty(bo) ? bo : "");

            // Loaded asynchronously by ImageLoader into the row's game logo view, using the
            // videoFailedOptions display options.
            ImageLoader.getInstance().displayImage(calendarItem.getMatch().getCompetitions().getGame_logo(), holders.gameLogo, ImageOptions.videoFailedOptions);
        } catch (Exception ex) {
            ex.printStackTrace();
            // The row renders blank. Because this View has no ViewHolder tag, a fresh row is
            // inflated when it is recycled.
            convertView = new View(context);
        }
        return convertView;
    }

    /**
     * Shows each score as one digit image when below 10, otherwise as digits[0] and digits[1] from
     * splitDigits. The winning flag selects the drawable variant through scoreDigitResource.
     */
    private void bindScoreImages(ViewHolder holders, MatchCalendarListBean.MatchCalendarList calendarItem, MatchUtils mapper, boolean leftWinning, boolean rightWinning) {
        int[] leftDigits = mapper.splitDigits(calendarItem.getMatch().getTeams().get(0).getScore());
        int[] rightDigits = mapper.splitDigits(calendarItem.getMatch().getTeams().get(1).getScore());
        // Example: a right score of 7 puts its digit in failImg2 and hides failImg1. A score of 12
        // fills both images and makes both visible.
        if (calendarItem.getMatch().getTeams().get(1).getScore() < 10) {
            holders.failImg2.setImageResource(mapper.scoreDigitResource(rightDigits[0], rightWinning));
            holders.failImg1.setVisibility(View.GONE);
        } else {
            holders.failImg1.setImageResource(mapper.scoreDigitResource(rightDigits[0], rightWinning));
            holders.failImg2.setImageResource(mapper.scoreDigitResource(rightDigits[1], rightWinning));
            holders.failImg1.setVisibility(View.VISIBLE);
            holders.failImg2.setVisibility(View.VISIBLE);
        }

        // The left side puts a single digit in winImg1 and hides winImg2, the reverse of the right
        // side's slot order.
        if (calendarItem.getMatch().getTeams().get(0).getScore() < 10) {
            holders.winImg1.setImageResource(mapper.scoreDigitResource(leftDigits[0], leftWinning));
            holders.winImg2.setVisibility(View.GONE);
        } else {
            holders.winImg1.setImageResource(mapper.scoreDigitResource(leftDigits[0], leftWinning));
            holders.winImg2.setImageResource(mapper.scoreDigitResource(leftDigits[1], leftWinning));
            holders.winImg2.setVisibility(View.VISIBLE);
        }
    }

    public void setAlarmListener(OnAlarmClickListener listener) {
        this.alarmListener = listener;
    }

    /**
     * enableAlarm is the state being requested, not the current one. gameName is the competition's
     * game value.
     */
    public interface OnAlarmClickListener {
        void onAlarmToggle(String matchId, boolean enableAlarm, String gameName);
    }


}
