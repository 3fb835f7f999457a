/*
 * Sectioned adapter for a pinned-header list of match schedules. Each section is one schedule
 * entry, whose title becomes the header and whose matches become the rows. A row shows the two
 * teams with names, logos, score icons and comment count. Matches not yet started show the start
 * time and a reminder toggle backed by RemindDao and AlarmManagerUtils, and the other matches show
 * their status. Rows next to each other with the same competition id form a group: the competition
 * title appears only on the first row and the divider only after the last. Icons for the compound
 * drawables are loaded and bounded once in the constructor.
 */
package com.evvenix.module.sns.match.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvenix.attention.database.RemindDao;
import com.evvenix.module.sns.R;
import com.evvenix.module.sns.helper.ImageOptions;
import com.evvenix.module.sns.match.alarm.AlarmManagerUtils;
import com.evvenix.module.sns.topic.bean.MatchScheduleListBean;
import com.evvenix.support.component.util.ToastUtil;
import com.evvenix.support.lib.pinnedheaderlistview.SectionedBaseAdapter;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class MatchSectionedAdapter extends SectionedBaseAdapter {
    /**
     * Compared with the match status string; a status outside these values leaves the status text
     * and icon as the recycled view had them.
     */
    public static final String STATUS_NOT_STARTED = "0";
    public static final String STATUS_PLAYING = "1";
    public static final String STATUS_ENDED = "2";
    private Context context;
    private ArrayList<MatchScheduleListBean.MatchScheduleListItemBean> matchList;
    private Drawable alarmDrawable;
    private Drawable alarmSetDrawable;
    private Drawable recordingDrawable;
    private Drawable recordEndDrawable;

    public MatchSectionedAdapter(Context context,
                                 ArrayList<MatchScheduleListBean.MatchScheduleListItemBean> matchList) {
        this.matchList = matchList;
        this.context = context;
        // Bounds are set because setCompoundDrawables, unlike its intrinsic-bounds variant, draws
        // nothing for a drawable without bounds.
        alarmDrawable = this.context.getResources().getDrawable(R.drawable.match_alarm);
        alarmDrawable.setBounds(0, 0, alarmDrawable.getIntrinsicWidth(), alarmDrawable.getIntrinsicHeight());
        alarmSetDrawable = this.context.getResources().getDrawable(R.drawable.match_alarm_set);
        alarmSetDrawable.setBounds(0, 0, alarmSetDrawable.getIntrinsicWidth(), alarmSetDrawable.getIntrinsicHeight());
        recordingDrawable = this.context.getResources().getDrawable(R.drawable.match_recording);
        recordingDrawable.setBounds(0, 0, recordingDrawable.getIntrinsicWidth(), recordingDrawable.getIntrinsicHeight());
        recordEndDrawable = this.context.getResources().getDrawable(R.drawable.match_record_end);
        recordEndDrawable.setBounds(0, 0, recordEndDrawable.getIntrinsicWidth(), recordEndDrawable.getIntrinsicHeight());
    }

    public void setMatchList(
            ArrayList<MatchScheduleListBean.MatchScheduleListItemBean> matchList) {
        // Does not refresh the list; the caller must notify the adapter.
        this.matchList = matchList;
    }

    public ArrayList<MatchScheduleListBean.MatchScheduleListItemBean> getMatchList() {
        return matchList;
    }

    @Override
    public Object getItem(int section, int position) {
        return matchList.get(section).getMatch().get(position);
    }

    @Override
    public long getItemId(int section, int position) {
        // Ids are only unique within a section: row 0 of every section has id 0.
        return position;
    }

    @Override
    public int getSectionCount() {
        // matchList must not be null here, whereas getCountForSection treats failures as zero
        // rows.
        return matchList.size();
    }

    @Override
    public int getCountForSection(int section) {
        int result = 0;
        // Any exception, such as a bad section index or a null match list, yields 0 rows instead
        // of failing.
        try {
            result = matchList.get(section).getMatch().size();
        } catch (Exception ex) {

        }
        return result;
    }

    @Override
    public View getItemView(int section, int position, View convertView, ViewGroup parent) {
        View rootView = convertView;
        try {
            MatchScheduleListBean.MatchScheduleListItemBean.Matchbean bean = matchList.get(section).getMatch()
                    .get(position);
            final ArrayList<MatchScheduleListBean.MatchScheduleListItemBean.TeamBean> teams = bean.getTeams();
            ItemHolder holder = null;
            // Any tagged view is taken to hold an ItemHolder; the untagged fallback view causes a
            // new inflate.
            if (rootView == null || rootView.getTag() == null) {
                LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                rootView = inflater.inflate(R.layout.match_list_item, parent, false);
                holder = new ItemHolder();
                holder.titleText = (TextView) rootView.findViewById(R.id.name);
                holder.scoreLayout = (RelativeLayout) rootView.findViewById(R.id.scoreLayout);
                holder.leftScoreIcon = (ImageView) rootView.findViewById(R.id.leftScore);
                holder.rightScoreIcon = (ImageView) rootView.findViewById(R.id.rightScore);
                holder.statusText = (TextView) rootView.findViewById(R.id.status);
                holder.alarmLayout = (LinearLayout) rootView.findViewById(R.id.alarmLayout);
                holder.alarmTimeText = (TextView) rootView.findViewById(R.id.alarmTime);
                holder.alarmIconText = (TextView) rootView
                        .findViewById(R.id.alarmIcon);
                holder.leftTeamName = (TextView) rootView.findViewById(R.id.leftTeamName);
                holder.rightTeamName = (TextView) rootView
                        .findViewById(R.id.rightTeamName);
                holder.leftTeamLogo = (ImageView) rootView.findViewById(R.id.leftTeamIcon);
                holder.rightTeamLogo = (ImageView) rootView.findViewById(R.id.rightTeamIcon);
                holder.commentCount = (TextView) rootView.findViewById(R.id.commentCount);
                holder.divider = rootView.findViewById(R.id.divider);
                rootView.setTag(holder);
            } else {
                holder = (ItemHolder) rootView.getTag();
            }
            // Example with competition ids A, A, B: the title shows at row 0, is hidden at row 1
            // and shows again at row 2.
            if (position == 0) {
                holder.titleText.setVisibility(View.VISIBLE);
            } else {
                MatchScheduleListBean.MatchScheduleListItemBean.Matchbean preBean = matchList.get(section).getMatch()
                        .get(position - 1);
                if (preBean.getCompetitions().getComp_id().equals(bean.getCompetitions().getComp_id())) {
                    holder.titleText.setVisibility(View.GONE);
                } else {
                    holder.titleText.setVisibility(View.VISIBLE);
                }
            }
            if (bean.getCompetitions() != null) {
                holder.titleText.setText(bean.getCompetitions().getName());
            }
            // Negative counts show as 0, so "-3" becomes 0; a non-numeric count throws and the
            // whole row becomes the blank fallback view.
            int cs = Math.max(0, Integer.parseInt(bean.getComments()));
            holder.commentCount.setText(String.valueOf(cs));
            // The team list needs at least two entries: index 0 fills the left side and index 1
            // the right.
            holder.leftTeamName.setText(teams.get(0).getName());
            holder.rightTeamName.setText(teams.get(1).getName());
            holder.leftScoreIcon.setImageResource(getScoreIconRes(teams.get(0)
                    .getScore()));
            holder.rightScoreIcon.setImageResource(getScoreIconRes(teams.get(1)
                    .getScore()));
            ImageLoader.getInstance().displayImage(teams.get(0).getLogo(),
                    holder.leftTeamLogo, ImageOptions.videoFailedOptions);
            ImageLoader.getInstance().displayImage(teams.get(1).getLogo(),
                    holder.rightTeamLogo, ImageOptions.videoFailedOptions);
            // A match that has not started shows the reminder area and hides the score area.
            if (bean.getStatus().equals(STATUS_NOT_STARTED)) {
                holder.alarmLayout.setVisibility(View.VISIBLE);
                holder.scoreLayout.setVisibility(View.INVISIBLE);
                holder.alarmTimeText.setText(bean.getTime() + "开赛");
                // The label reflects whether a reminder is stored at the time of binding.
                if (RemindDao.hasRemind(bean.getMatch_id())) {
                    holder.alarmIconText.setCompoundDrawables(alarmSetDrawable, null, null, null);
                    holder.alarmIconText.setText("已设置");
                } else {
                    holder.alarmIconText.setCompoundDrawables(alarmDrawable, null, null, null);
                    holder.alarmIconText.setText("提醒我");
                }
                // Final copies for the click listener. The listener is replaced on every bind, so
                // a recycled row always acts on the match it currently shows.
                final MatchScheduleListBean.MatchScheduleListItemBean.Matchbean match = bean;
                final ItemHolder holderRef = holder;
                holder.alarmIconText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        NBSEventTraceEngine.onClickEventEnter(arg0, this);
                        // A click toggles the reminder: an existing one is cancelled; otherwise an
                        // expired timestamp only shows a toast, and the trace exit runs before the
                        // early return so every enter is matched by an exit.
                        if (RemindDao.hasRemind(match.getMatch_id())) {
                            AlarmManagerUtils.cancelMatchRemind(match.getMatch_id());
                            holderRef.alarmIconText.setCompoundDrawables(alarmDrawable, null, null, null);
                            holderRef.alarmIconText.setText("提醒我");
                        } else {
                            if (AlarmManagerUtils.isExpire2(match.getTimestamp())) {
                                ToastUtil.showToast(context,
                                        context.getResources().getString(R.string.remind_expired));
                                NBSEventTraceEngine.onClickEventExit();
                                return;
                            }
                            holderRef.alarmIconText.setCompoundDrawables(alarmSetDrawable, null, null, null);
                            holderRef.alarmIconText.setText("已设置");
                            // The reminder text is built from the team names when the click
                            // happens and is stored together with the timestamp and match id.
                            String text = "掌游宝赛事提醒您：" + teams.get(0).getName() + " VS " + teams.get(1).getName() + "将于五分钟后开始";
                            AlarmManagerUtils.setMatchRemind2(match.getTimestamp(), match.getMatch_id(), text);
                        }
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
            } else {
                // INVISIBLE rather than GONE keeps the reminder area's space, so the row layout
                // does not shift between states.
                holder.alarmLayout.setVisibility(View.INVISIBLE);
                holder.scoreLayout.setVisibility(View.VISIBLE);
                if (bean.getStatus().equals(STATUS_PLAYING)) {
                    holder.statusText.setText("进行中");
                    holder.statusText.setCompoundDrawables(recordingDrawable, null, null, null);
                } else if (bean.getStatus().equals(STATUS_ENDED)) {
                    holder.statusText.setText("已结束");
                    holder.statusText.setCompoundDrawables(recordEndDrawable, null, null, null);
                }
            }
            // Example with competition ids A, A, B: row 0 hides the divider because the next row
            // is the same competition, row 1 shows it, and row 2, the last, hides it.
            if (matchList.get(section).getMatch().size() > position + 1) {
                MatchScheduleListBean.MatchScheduleListItemBean.Matchbean afterBean = matchList.get(section)
                        .getMatch().get(position + 1);
                if (afterBean.getCompetitions().getComp_id()
                        .equals(bean.getCompetitions().getComp_id())) {
                    holder.divider.setVisibility(View.GONE);
                } else {
                    holder.divider.setVisibility(View.VISIBLE);
                }
            } else {
                holder.divider.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any failure while binding replaces the row with a blank View.
            rootView = new View(context);
        }
        return rootView;
    }

    @Override
    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
        View rootView = convertView;
        try {
            MatchScheduleListBean.MatchScheduleListItemBean bean = matchList.get(section);
            LinearLayout layout = null;
            // A recycled header is cast straight to LinearLayout; if the cast or the binding
            // fails, a blank View is returned.
            if (rootView == null) {
                LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                layout = (LinearLayout) inflater.inflate(
                        R.layout.match_schedule_header_item,
                        parent, false);
            } else {
                layout = (LinearLayout) rootView;
            }
            TextView headerText = (TextView) (layout.findViewById(R.id.title));
            headerText.setText(bean.getTitle());
            rootView = layout;
        } catch (Exception ex) {
            rootView = new View(context);
        }
        return rootView;
    }

    /**
     * Maps a score string to a digit drawable. "2" gives match_2, while a score above 3, a
     * negative number, a non-number or null all give match_0.
     */
    public static int getScoreIconRes(String score) {
        int iconRes = 0;
        try {
            switch (Integer.valueOf(score)) {
                case 0:
                    iconRes = R.drawable.match_0;
                    break;
                case 1:
                    iconRes = R.drawable.match_1;
                    break;
                case 2:
                    iconRes = R.drawable.match_2;
                    break;
                case 3:
                    iconRes = R.drawable.match_3;
                    break;
                default:
                    iconRes = R.drawable.match_0;
                    break;
            }
        } catch (Exception ex) {
            iconRes = R.drawable.match_0;
        }
        return iconRes;
    }

    /**
     * Caches the row's child views so recycled rows skip the findViewById lookups.
     */
    private static class ItemHolder {
        ImageView leftTeamLogo;
        ImageView rightTeamLogo;
        ImageView leftScoreIcon;
        ImageView rightScoreIcon;
        LinearLayout alarmLayout;
        RelativeLayout scoreLayout;
        TextView titleText;
        TextView leftTeamName;
        TextView rightTeamName;
        TextView alarmTimeText;
        TextView alarmIconText;
        TextView statusText;
        TextView commentCount;
        View divider;
    }

}
