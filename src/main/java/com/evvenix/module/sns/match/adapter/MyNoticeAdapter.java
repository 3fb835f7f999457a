/*
 * Shows a sectioned list of match notices for a pinned-header list: each NoticeListBean is a
 * section whose title fills the header and whose match list supplies the rows. getSectionCount,
 * getCountForSection and getMatchBean all read the same noticeList and turn failures into zero
 * counts or an empty bean. getItemView and getSectionHeaderView return a blank View when binding
 * throws. Tapping a row's not-started area calls the registered OnMatchClickListener, and tapping
 * its name area opens a template page for the competition's user id.
 */
package com.evvenix.module.sns.match.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvenix.custom.widget.CircleImageView;
import com.evvenix.module.sns.R;
import com.evvenix.module.sns.helper.ImageOptions;
import com.evvenix.module.sns.helper.MatchUtils;
import com.evvenix.module.sns.homepage.activity.CommonTemplatePageActivity;
import com.evvenix.module.sns.match.bean.MyNoticeBean;
import com.evvenix.support.component.util.ActivityLauncher;
import com.evvenix.support.lib.pinnedheaderlistview.SectionedBaseAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class MyNoticeAdapter extends SectionedBaseAdapter {

    private Context context;
    /**
     * Kept by reference rather than copied, so each view is built from whatever the caller's list
     * holds at that moment.
     */
    private ArrayList<MyNoticeBean.NoticeBean.NoticeListBean> noticeList;
    private int primaryTextColor;
    private int secondaryTextColor;


    public final int typeNormal = 0;
    public final int typeTitle = 1;
    public final int typeEmpty = 2;
    public final int typeFooter = 3;

    public MyNoticeAdapter(Context context, ArrayList<MyNoticeBean.NoticeBean.NoticeListBean> noticeList) {
        this.context = context;
        this.noticeList = noticeList;

        // Colors come from the theme with resource fallbacks: primary from t_2 and secondary from
        // t_7. The array is recycled after both reads.
        final TypedArray typedArray = context.obtainStyledAttributes(null, R.styleable.EvvenixTheme);
        primaryTextColor = typedArray.getColor(R.styleable.EvvenixTheme_t_2, context.getResources().getColor(R.color.t_2));
        secondaryTextColor = typedArray.getColor(R.styleable.EvvenixTheme_t_7,context.getResources().getColor(R.color.t_7));
        typedArray.recycle();

    }

    /**
     * Optional; while it is null, taps on the not-started area do nothing.
     */
    public OnMatchClickListener clickListener;
    public void setOnMatchClickListener(OnMatchClickListener listener) {
        clickListener = listener;
    }

    public interface OnMatchClickListener {
        /**
         * Receives the section and the row index within that section of the tapped row.
         */
        void onMatchClick(int section, int position);
    }

    public MyNoticeBean.NoticeBean.NoticeListBean.MatchNoticeBean getMatchBean(int section, int position) {
        MyNoticeBean.NoticeBean.NoticeListBean.MatchNoticeBean bean = null;
        // A null list, an out-of-range section or match index, or a null match list all yield a
        // fresh empty MatchNoticeBean instead of an exception.
        try {
            bean = noticeList.get(section).getMatch().get(position);
        } catch (Exception e) {
            bean = new MyNoticeBean.NoticeBean.NoticeListBean.MatchNoticeBean();
        }
        return bean;
    }

    @Override
    public Object getItem(int section, int position) {
        return getMatchBean(section, position);
    }

    @Override
    public long getItemId(int section, int position) {
        // The id is the position within its section, so rows in different sections share ids.
        return position;
    }

    @Override
    public int getSectionCount() {
        int count;
        try {
            // A null list counts as zero sections.
            count = noticeList.size();
        } catch (Exception e) {
            e.printStackTrace();
            count = 0;
        }
        return count;
    }

    @Override
    public int getCountForSection(int section) {

        int sectionCount = 0;

        try {
            // An invalid section or a missing match list counts as zero rows.
            sectionCount = noticeList.get(section).getMatch().size();
        } catch (Exception e) {
            sectionCount = 0;
        }

        return sectionCount;
    }

    @Override
    public View getItemView(final int section, final int position, View convertView, ViewGroup parent) {

        View view = null;
        MatchViewHolder holder;

        try {
            final MyNoticeBean.NoticeBean.NoticeListBean.MatchNoticeBean bean = getMatchBean(section, position);


            // A recycled view is reused only when it carries a MatchViewHolder tag. The blank View
            // returned after an error has no tag, so it is replaced by a freshly inflated row.
            if (convertView == null || !(convertView.getTag() instanceof MatchViewHolder)) {
                holder = new MatchViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.item_my_notice, parent, false);

                holder.gameLogo = (CircleImageView) view.findViewById(R.id.calendar_log);
                holder.competitionName = (TextView) view.findViewById(R.id.calendar_match_name);
                holder.team0Logo = (CircleImageView) view.findViewById(R.id.calendar_win_log);
                holder.team0Name = (TextView) view.findViewById(R.id.calendar_win_name);
                holder.boText = (TextView) view.findViewById(R.id.calendar_match_title);
                holder.timeText = (TextView) view.findViewById(R.id.calendar_match_start_text);
                holder.phaseText = (TextView) view.findViewById(R.id.calendar_match_type);
                holder.team1Logo = (CircleImageView) view.findViewById(R.id.calendar_fail_log);
                holder.team1Name = (TextView) view.findViewById(R.id.calendar_fail_name);
                //score image
                holder.team0Score1 = (ImageView) view.findViewById(R.id.calendar_win_img_1);
                holder.team0Score2 = (ImageView) view.findViewById(R.id.calendar_win_img_2);
                holder.team1Score1 = (ImageView) view.findViewById(R.id.calendar_fail_img_1);
                holder.team1Score2 = (ImageView) view.findViewById(R.id.calendar_fail_img_2);
                //未开赛该项
                holder.startLayout = (RelativeLayout) view.findViewById(R.id.calendar_start);
                holder.notStartLayout = (RelativeLayout) view.findViewById(R.id.calendar_Notstart);
                holder.alarmIcon = (ImageView) view.findViewById(R.id.calendar_timeImg);
                holder.nameLayout = (RelativeLayout) view.findViewById(R.id.calendar_name_layout);
                holder.timerIcon = (ImageView) view.findViewById(R.id.calendar_match_timer);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (MatchViewHolder) view.getTag();
            }
            // Listeners are attached again on every bind, so a recycled row reports its current
            // section and position rather than the ones it was created for.
            holder.notStartLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickListener != null) {
                        clickListener.onMatchClick(section, position);
                    }
                }
            });

            holder.nameLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
						// The context must be an Activity for this cast. Otherwise the exception
						// is printed and nothing opens.
						Intent intent = new Intent(context, CommonTemplatePageActivity.class);
						intent.putExtra("user_id", bean.getCompetitions().getUser_id());
						ActivityLauncher.startActivity((Activity) context, intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // With an empty logo URL nothing is loaded, so a recycled row keeps its previous
            // image.
            if (!TextUtils.isEmpty(bean.getCompetitions().getGame_logo())) {
                ImageLoader.getInstance().displayImage(bean.getCompetitions().getGame_logo(), holder.gameLogo);
            }
            // Every bind resets these defaults before the status branches, because a recycled row
            // may carry the previous match's state: started area shown, timer visible, time in the
            // primary color.
            holder.notStartLayout.setVisibility(View.GONE);
            holder.startLayout.setVisibility(View.VISIBLE);

            holder.timerIcon.setVisibility(View.VISIBLE);
            holder.timeText.setText(bean.getTime());
            holder.timeText.setTextColor(primaryTextColor);

            // status: 0 not started, 1 in progress, 2 finished, 3 about to start
            if (bean.getStatus() == 0) {
                holder.notStartLayout.setVisibility(View.VISIBLE);
                holder.startLayout.setVisibility(View.GONE);
                // is_notice equal to 1 shows the set-alarm icon; any other value shows the plain
                // one.
                if (bean.getIs_notice() == 1) {
                    holder.alarmIcon.setBackgroundResource(R.drawable.match_alarm_set);
                } else {
                    holder.alarmIcon.setBackgroundResource(R.drawable.match_alarm);
                }
            } else if (1 == bean.getStatus()) {


                holder.timeText.setText("已进行");
                // Elapsed minutes are whole minutes between now and the timestamp, both in
                // seconds. For example, now 1000 and timestamp 400 give (1000 - 400) / 60 = 10. A
                // non-numeric timestamp makes parseLong throw, and the row becomes a blank View.
                long curTime = System.currentTimeMillis() / 1000;
                if (!TextUtils.isEmpty(bean.getTimestamp())) {
                    long minute = (curTime - Long.parseLong(bean.getTimestamp())) / 60;
                    holder.timeText.setText("已进行" + minute + "分钟");
                }
                holder.timerIcon.setVisibility(View.GONE);
                // Only in-progress rows switch to the secondary color; the other statuses keep the
                // primary color from the reset.
                holder.timeText.setTextColor(secondaryTextColor);
            } else if (2 == bean.getStatus()) {
                holder.timeText.setText("已结束");
                holder.timerIcon.setVisibility(View.GONE);
            } else if (3 == bean.getStatus()) {
                holder.notStartLayout.setVisibility(View.VISIBLE);
                holder.startLayout.setVisibility(View.GONE);
                holder.timeText.setText(bean.getTime() + " 即将开始");

                if (bean.getIs_notice() == 1) {
                    holder.alarmIcon.setBackgroundResource(R.drawable.match_alarm_set);
                } else {
                    holder.alarmIcon.setBackgroundResource(R.drawable.match_alarm);
                }
            }

            // Needs at least two teams, index 0 on the left and 1 on the right. With fewer, the
            // exception falls to the catch and the row becomes a blank View.
            ImageLoader.getInstance().displayImage(bean.getTeams().get(0).getLogo(), holder.team0Logo, ImageOptions.corpsHeaderOptions);
            holder.team0Name.setText(bean.getTeams().get(0).getName());
            ImageLoader.getInstance().displayImage(bean.getTeams().get(1).getLogo(), holder.team1Logo, ImageOptions.corpsHeaderOptions);
            holder.team1Name.setText(bean.getTeams().get(1).getName());
            //score image
            MatchUtils matchUtils = new MatchUtils();
            int score0 = bean.getTeams().get(0).getScore();
            int score1 = bean.getTeams().get(1).getScore();
            // Score images are rebound only for status 1 and 2. In progress, neither side is
            // highlighted. Once finished, a tie highlights neither side and otherwise the higher
            // score wins, so 2 to 1 gives leftWin true and rightWin false.
            if (1 == bean.getStatus()) {
                bindScoreImages(holder, bean, matchUtils, false, false);
            } else if (2 == bean.getStatus()) {
                if (score0 == score1) {
                    bindScoreImages(holder, bean, matchUtils, false, false);
                } else {
                    boolean leftWin = score0 > score1;
                    bindScoreImages(holder, bean, matchUtils, leftWin, !leftWin);
                }
            }

            String competitionName = bean.getCompetitions().getName();
            if (!TextUtils.isEmpty(competitionName)) {
                // Names longer than 9 characters are cut to their first 8, so a 12-character name
                // shows 8 and a 9-character name stays whole.
                if (competitionName.length() > 9) {
                    competitionName = competitionName.substring(0, 8);
                }
            }
            holder.competitionName.setText(TextUtils.isEmpty(competitionName) ? "" : competitionName);

            String phase = bean.getCompetitions().getPhase();
            holder.phaseText.setText(TextUtils.isEmpty(phase) ? "" : phase );

            String bo = bean.getCompetitions().getBo();
            holder.boText.setText(TextUtils.isEmpty(bo) ? "" : bo);


        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while binding turns the row into an empty View with no holder tag.
            view = new View(context);
        }
        return view;
    }

    // single-digit scores use one digit image, larger scores use two
    private void bindScoreImages(MatchViewHolder holder, MyNoticeBean.NoticeBean.NoticeListBean.MatchNoticeBean bean, MatchUtils matchUtils, boolean leftWin, boolean rightWin) {
        // For a score under 10 only index 0 of the split result is used; from 10 up, indices 0 and
        // 1 are used.
        int[] leftScore = matchUtils.splitDigits(bean.getTeams().get(0).getScore());
        int[] rightScore = matchUtils.splitDigits(bean.getTeams().get(1).getScore());

        // A single right-side digit goes in team1Score2 and hides team1Score1, while a single
        // left-side digit goes in team0Score1 and hides team0Score2. The two-digit branches make
        // the hidden image visible again, since a recycled row may have hidden it.
        if (bean.getTeams().get(1).getScore() < 10) {
            holder.team1Score2.setImageResource(matchUtils.scoreDigitResource(rightScore[0], rightWin));
            holder.team1Score1.setVisibility(View.GONE);
        } else {
            holder.team1Score1.setImageResource(matchUtils.scoreDigitResource(rightScore[0], rightWin));
            holder.team1Score2.setImageResource(matchUtils.scoreDigitResource(rightScore[1], rightWin));
            holder.team1Score1.setVisibility(View.VISIBLE);
        }
        if (bean.getTeams().get(0).getScore() < 10) {
            holder.team0Score1.setImageResource(matchUtils.scoreDigitResource(leftScore[0], leftWin));
            holder.team0Score2.setVisibility(View.GONE);
        } else {
            holder.team0Score1.setImageResource(matchUtils.scoreDigitResource(leftScore[0], leftWin));
            holder.team0Score2.setImageResource(matchUtils.scoreDigitResource(leftScore[1], leftWin));
            holder.team0Score2.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
        LinearLayout layout = null;
        try {
            // Any convertView is reused as the header after a cast to LinearLayout. A failed cast
            // or an invalid section returns a blank View without printing the error.
            if (convertView == null) {
                LayoutInflater inflator = (LayoutInflater) parent.getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                layout = (LinearLayout) inflator.inflate(R.layout.item_my_notice_listview_header, parent, false);
            } else {
                layout = (LinearLayout) convertView;
            }

            ((TextView) layout.findViewById(R.id.item_my_notice_title)).setText(noticeList.get(section).getTitle());
        } catch (Exception e) {
            return new View(context);
        }

        return layout;
    }


    /**
     * Stored as the row's tag so that getItemView looks up the child views only when it inflates a
     * new row.
     */
    static class MatchViewHolder {
        public CircleImageView gameLogo;
        public TextView competitionName;
        public CircleImageView team0Logo;
        public TextView team0Name;
        public TextView boText;
        public TextView timeText;
        public TextView phaseText;
        public CircleImageView team1Logo;
        public TextView team1Name;
        public ImageView team0Score1;
        public ImageView team0Score2;
        public ImageView team1Score1;
        public ImageView team1Score2;
        public RelativeLayout startLayout;
        public RelativeLayout notStartLayout;
        public ImageView alarmIcon;
        public RelativeLayout nameLayout;
        public ImageView timerIcon;
    }

}
