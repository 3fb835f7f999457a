/*
 * Shows a match header with the two teams' logos, names and scores, a status line, a reminder
 * button and an optional commentator row. The layout is picked once in init from the status
 * attribute. The view stays hidden until bind fills it from a MatchDetailDataBean, and
 * bindTextCast reveals the commentator row on its own. Taps on team logos, the commentator text or
 * the reminder go through onClick. Reminder changes are sent by requestRemind through
 * MatchListHttpDao, and the onSuccess callback updates the notified flag and redraws the button,
 * so bind must run before any reminder action.
 */
package com.evvenix.module.sns.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvenix.module.sns.R;
import com.evvenix.attention.MatchStatusManager;
import com.evvenix.base.AppContext;
import com.evvenix.bean.BaseBean;
import com.evvenix.custom.widget.CircleImageView;
import com.evvenix.module.sns.helper.MatchUtils;
import com.evvenix.module.sns.homepage.activity.CommonTemplatePageActivity;
import com.evvenix.module.sns.match.alarm.AlarmManagerUtils;
import com.evvenix.module.sns.match.bean.MatchDetailBean;
import com.evvenix.module.sns.match.bean.TextCastBean;
import com.evvenix.module.sns.match.dao.MatchListHttpDao;
import com.evvenix.support.component.util.ActivityLauncher;
import com.evvenix.support.component.util.ToastUtil;
import com.evvenix.support.component.volley.ResponseListener;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.ui.BaseActivity;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 赛事简介，用于赛事页以及文字直播页面
 * 包含两个队伍的简介与比分
 */

public class MatchBrief extends LinearLayout implements View.OnClickListener, ResponseListener {
    // 赛事状态，0表示未开始，1表示进行中，2表示已结束，3表示即将开始
    private int matchStatus = 3;
    /**
     * 状态
     */
    private TextView statusText;
    /**
     * 时间
     */
    private TextView timeText;
    /**
     * 左值
     */
    private ImageView leftScore;
    /**
     * 右值
     */
    private ImageView rightScore;
    /**
     * 左头像
     */
    private CircleImageView leftTeamIcon;
    /**
     * 右头像
     */
    private CircleImageView rightTeamIcon;
    /**
     * 左名字
     */
    private TextView leftTeamName;

    /**
     * 右名字
     */
    private TextView rightTeamName;

    /**
     * 提醒
     */
    private TextView alarmButton;

    /**
     * Shared by every logo and avatar load; the team placeholder shows while an image loads and
     * again if it fails.
     */
    private DisplayImageOptions imageOptions;

    /**
     * 游戏
     */
    private String game;
    /**
     * 赛事详情数据
     */
    private MatchDetailBean.MatchDetailDataBean matchDetail;

    /**
     * Created in init with this view as its listener, so remind responses come back through
     * onSuccess and onError.
     */
    private MatchListHttpDao matchDao;

    /**
     * Reminder text colours, read from the theme in init, with the resource colours as fallback.
     */
    private int normalColor;
    private int highlightColor;
    private int grayColor;
    /**
     * Status text colours captured from the inflated layout, so bind can undo the highlight used
     * for a match in progress.
     */
    private ColorStateList statusDefaultColors;

    /**
     * Whether a reminder is set; bind seeds it from the bean and each successful remind response
     * replaces it.
     */
    private boolean notified = false;

    /**
     * Bounds are set once in init because setCompoundDrawables draws nothing for a drawable
     * without bounds.
     */
    private Drawable alarmDrawable;
    private Drawable alarmSetDrawable;

    public MatchBrief(Context context) {
        super(context);
        init();
    }

    /**
     * Reads the optional status attribute before init, because init uses matchStatus to choose the
     * layout; if the attribute is absent or reading fails, the default 3 stays and the regular
     * layout is used.
     */
    public MatchBrief(Context context, AttributeSet attrs) {
        super(context, attrs);
        try {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MatchBrief);
            if (ta.hasValue(R.styleable.MatchBrief_status)) {
                matchStatus = ta.getInteger(R.styleable.MatchBrief_status, 3);
            }
            ta.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
        init();
    }

    /**
     * Same attribute handling as the two-argument constructor, with a default style added.
     */
    public MatchBrief(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        try {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MatchBrief);
            if (ta.hasValue(R.styleable.MatchBrief_status)) {
                matchStatus = ta.getInteger(R.styleable.MatchBrief_status, 3);
            }
            ta.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
        init();
    }

    /**
     * Builds image options and colours, inflates one of two layouts and looks up the child views
     * that later methods use. Status 0 picks the detail-header layout with its own background, and
     * any other value picks the regular one. The view is hidden at the end until bind shows it.
     */
    private void init() {
        imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).showImageOnLoading(R.drawable.match_team_default).showImageOnFail(R.drawable.match_team_default).build();
        TypedArray ta = this.getContext().obtainStyledAttributes(null, R.styleable.EvvenixTheme);
        normalColor = ta.getColor(R.styleable.EvvenixTheme_t_4, this.getResources().getColor(R.color.t_4));
        highlightColor = ta.getColor(R.styleable.EvvenixTheme_t_7, this.getResources().getColor(R.color.t_7));
        grayColor = Color.parseColor("#d8d8d8");
        ta.recycle();

        alarmDrawable = this.getContext().getResources().getDrawable(R.drawable.match_alarm);
        alarmDrawable.setBounds(0, 0, alarmDrawable.getIntrinsicWidth(), alarmDrawable.getIntrinsicHeight());
        alarmSetDrawable = this.getContext().getResources().getDrawable(R.drawable.match_alarm_set);
        alarmSetDrawable.setBounds(0, 0, alarmSetDrawable.getIntrinsicWidth(), alarmSetDrawable.getIntrinsicHeight());
        if (matchStatus == 0) {//比赛详情头部
            LayoutInflater.from(this.getContext()).inflate(R.layout.widget_match_prief_top, this);
            this.setBackgroundResource(R.drawable.match_detail_topbg);
        } else {
            LayoutInflater.from(this.getContext()).inflate(R.layout.widget_match_prief, this);
        }
        this.setOrientation(LinearLayout.VERTICAL);
        statusText = (TextView) this.findViewById(R.id.status);
        statusDefaultColors = statusText.getTextColors();
        timeText = (TextView) this.findViewById(R.id.time);
        alarmButton = (TextView) this.findViewById(R.id.alarmIcon);

        leftScore = (ImageView) this.findViewById(R.id.leftScore);
        rightScore = (ImageView) this.findViewById(R.id.rightScore);
        leftTeamIcon = (CircleImageView) this.findViewById(R.id.leftTeamIcon);
        // Logo taps go to onClick, which opens that team's user page when one exists.
        leftTeamIcon.setOnClickListener(this);
        rightTeamIcon = (CircleImageView) this.findViewById(R.id.rightTeamIcon);
        rightTeamIcon.setOnClickListener(this);
        leftTeamName = (TextView) this.findViewById(R.id.leftTeamName);
        rightTeamName = (TextView) this.findViewById(R.id.rightTeamName);

        //专家解说
        castLayout = (RelativeLayout) findViewById(R.id.textCastLayout);
        castAnchor = (CircleImageView) findViewById(R.id.castAnchor);
        castText = (TextView) findViewById(R.id.textCast);
        // The null check lets a layout without a commentator row work; when present, the row stays
        // hidden until bindTextCast succeeds.
        if (castLayout != null) {
            castLayout.setVisibility(View.GONE);
        }

        matchDao = new MatchListHttpDao();
        matchDao.setListener(this);
        this.setVisibility(View.GONE);
    }


    /**
     * Shows the view and fills it from mdata. matchStatus and notified are overwritten from the
     * bean, but the layout chosen in init is not inflated again. Any exception, such as a null
     * bean or a non-numeric score, hides the whole view.
     */
    public void bind(String game, MatchDetailBean.MatchDetailDataBean mdata) {
        try {
            this.setVisibility(View.VISIBLE);
            this.game = game;
            this.matchStatus = mdata.getStatus();
            this.notified = mdata.isNotice();
            matchDetail = mdata;
            // Date and time are joined with no separator between them.
            timeText.setText(mdata.getDate() + mdata.getTime());
            // Reset first so a highlight from an earlier in-progress bind does not carry over to
            // another status.
            statusText.setTextColor(statusDefaultColors);
            if (matchStatus == 0) {    //未开始
                statusText.setText(this.getContext().getText(R.string.prepare));
                // Only a match that has not started refreshes the reminder button here.
                refreshAlarmButton();
            } else if (matchStatus == 3) { //即将开始
                statusText.setText(this.getContext().getText(R.string.beginsoon));
            } else if (matchStatus == 1) {  //已进行中
                statusText.setText("已进行");
                statusText.setTextColor(highlightColor);
                // Elapsed minutes are counted from whole seconds: a start timestamp 1000 seconds
                // ago gives 1000 / 60 = 16 by integer division, so the text reads 已进行16分钟.
                long currentTimestamp = System.currentTimeMillis() / 1000;
                if (!TextUtils.isEmpty(mdata.getTimestamp())) {
                    long duration = currentTimestamp - Long.parseLong(mdata.getTimestamp());
                    statusText.setText("已进行" + duration / 60 + "分钟");
                }
            } else if (matchStatus == 2) {//结束
                statusText.setText(this.getContext().getText(R.string.finish));
            } else {
                // An unknown status leaves teams and scores as they were, while the view stays
                // visible.
                return;
            }

            ArrayList<MatchDetailBean.MatchDetailDataBean.TeamBean> teams = mdata.getTeams();
            // Fewer than two teams leaves logos, names and scores untouched.
            if (teams != null && teams.size() > 1) {
                ImageLoader.getInstance().displayImage(teams.get(0).getLogo(), leftTeamIcon, imageOptions);
                leftTeamName.setText(teams.get(0).getName());
                ImageLoader.getInstance().displayImage(teams.get(1).getLogo(), rightTeamIcon, imageOptions);
                rightTeamName.setText(teams.get(1).getName());
                // A match that has not started shows no score images.
                if (matchStatus != 0) {
                    if (matchStatus == 2) {//结束
                        // For a finished match only the higher score gets the win style: 3 against
                        // 1 puts score_w_3 on the left and score_f_1 on the right. A tie uses the
                        // plain style on both sides.
                        int leftscore = Integer.valueOf(teams.get(0).getScore());
                        int rightscore = Integer.valueOf(teams.get(1).getScore());
                        if (leftscore > rightscore) {
                            leftScore.setImageResource(scoreResId(teams.get(0).getScore(), true));
                            rightScore.setImageResource(scoreResId(teams.get(1).getScore(), false));
                        } else if (leftscore < rightscore) {
                            leftScore.setImageResource(scoreResId(teams.get(0).getScore(), false));
                            rightScore.setImageResource(scoreResId(teams.get(1).getScore(), true));
                        } else {
                            leftScore.setImageResource(scoreResId(teams.get(0).getScore(), false));
                            rightScore.setImageResource(scoreResId(teams.get(1).getScore(), false));
                        }
                    } else {
                        // While in progress, both sides use the plain style whatever the scores.
                        leftScore.setImageResource(scoreResId(teams.get(0).getScore(), false));
                        rightScore.setImageResource(scoreResId(teams.get(1).getScore(), false));
                    }
                }
            }
        } catch (Exception ex) {
            this.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing until bind has stored a match; after that, the text, colour and top icon follow
     * the notified flag.
     */
    public void refreshAlarmButton() {
        if (matchDetail != null) {
            if (notified) {
                alarmButton.setTextColor(highlightColor);
                alarmButton.setText(this.getContext().getText(R.string.alarm_set));
                alarmButton.setCompoundDrawables(null, alarmSetDrawable, null, null);
            } else {
                alarmButton.setTextColor(normalColor);
                alarmButton.setText(this.getContext().getText(R.string.alarm));
                alarmButton.setCompoundDrawables(null, alarmDrawable, null, null);
            }
        }
    }

    /**
     * TextCast
     */
    private String liveUrl;
    /**
     * Looked up in init. liveUrl is set by bindTextCast and opened when the commentator text is
     * tapped.
     */
    private RelativeLayout castLayout;
    private CircleImageView castAnchor;
    private TextView castText;

    /**
     * Fills and shows the commentator row from bean, with the nickname followed directly by the
     * cast_hint string. A missing data object, or a commentator view the layout lacks, throws, and
     * the row is hidden instead.
     */
    public void bindTextCast(TextCastBean bean) {
        try {
            liveUrl = bean.getData().getLive_url();
            ImageLoader.getInstance().displayImage(bean.getData().getAvatar_url(), castAnchor, imageOptions);

            //设置Text
            String hint = getContext().getString(R.string.cast_hint);
            castText.setText(bean.getData().getNickname() + hint);
            castText.setOnClickListener(this);
            castLayout.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            if (castLayout != null) {
                castLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Dispatches on the clicked view's id. The reminder branch cancels an existing reminder.
     * Otherwise it asks for a new one only when AlarmManagerUtils.isExpire2 does not report the
     * match timestamp as expired, and shows a toast if it does. Exceptions are only printed, so a
     * reminder tap before bind changes nothing.
     */
    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        int id = v.getId();
        try {
            if (id == R.id.alarmIcon) {    //点击提醒
                if (notified) {    //已提醒
                    requestRemind(false);
                } else {
                    if (!AlarmManagerUtils.isExpire2(matchDetail.getTimestamp())) {
                        requestRemind(true);
                    } else {
                        ToastUtil.showToast(BaseActivity.getCurrentActivity(), this.getResources().getString(R.string.remind_expired));
                    }
                }
            } else if (id == R.id.textCast) {    //点击解说
                // An empty liveUrl, as before bindTextCast, ignores the tap; otherwise the url
                // goes to the router's user page under the key url.
                if (!TextUtils.isEmpty(liveUrl)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("url", liveUrl);
                    AppContext.getInstance().getActivityRouter().openUserPage(BaseActivity.getCurrentActivity(), 2, bundle);
                }
            } else if (id == R.id.leftTeamIcon) {
                // A team with no user id, or with "0", opens nothing; otherwise
                // CommonTemplatePageActivity starts with that id.
                String userId = "";
                if (matchDetail != null && matchDetail.getTeams().size() > 1) {
                    userId = matchDetail.getTeams().get(0).user_id;
                }
                if (!TextUtils.isEmpty(userId) && !"0".equals(userId)) {
                    Intent i = new Intent(BaseActivity.getCurrentActivity(), CommonTemplatePageActivity.class);
                    i.putExtra("user_id", userId);
                    ActivityLauncher.startActivity(BaseActivity.getCurrentActivity(), i);
                }
            } else if (id == R.id.rightTeamIcon) {
                // Same rule as the left logo, reading the second team.
                String userId = "";
                if (matchDetail != null && matchDetail.getTeams().size() >= 2) {
                    userId = matchDetail.getTeams().get(1).user_id;
                }
                if (!TextUtils.isEmpty(userId) && !"0".equals(userId)) {
                    Intent i = new Intent(BaseActivity.getCurrentActivity(), CommonTemplatePageActivity.class);
                    i.putExtra("user_id", userId);
                    ActivityLauncher.startActivity(BaseActivity.getCurrentActivity(), i);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * Sends the reminder change for the bound match: if_notice is "1" to set and "0" to cancel,
     * with the match id and game from the last bind. The screen changes only when onSuccess
     * handles the answer.
     */
    private void requestRemind(boolean remind) {
        HashMap<String, String> params = new HashMap<>();
        params.put("params[if_notice]", remind ? "1" : "0");
        params.put("params[match_id]", matchDetail.getMatch_id());
        params.put("params[game]", game);
        matchDao.setMatchRemind(params, 0);
    }


    @Override
    public void onStart(int arg1) {

    }

    /**
     * Handles a remind response. MatchStatusManager is told about this match with code 5, then
     * notified is taken from MatchUtils.handleRemindResult and the button is redrawn.
     */
    @Override
    public void onSuccess(int arg1, BaseBean bean) {
        try {
            MatchStatusManager.getInstance().notifyMatchStatus(5, game, matchDetail.getMatch_id());
            this.notified = MatchUtils.handleRemindResult(bean, this.getContext());
            refreshAlarmButton();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A failed request changes nothing, so the button keeps its previous state.
     */
    @Override
    public void onError(VolleyError arg0, int arg1) {

    }


    /**
     * Maps a score string to a digit image: win selects the score_w_ set, otherwise score_f_. Only
     * 0 to 9 have images, and any other number, such as 12, falls back to the 0 image of the
     * chosen set. A non-numeric string yields score_f_0 even for a win.
     */
    private int scoreResId(String score, boolean win) {
        int resId = 0;
        try {
            if (win) {
                switch (Integer.valueOf(score)) {
                    case 0:
                        resId = R.drawable.score_w_0;
                        break;
                    case 1:
                        resId = R.drawable.score_w_1;
                        break;
                    case 2:
                        resId = R.drawable.score_w_2;
                        break;
                    case 3:
                        resId = R.drawable.score_w_3;
                        break;
                    case 4:
                        resId = R.drawable.score_w_4;
                        break;
                    case 5:
                        resId = R.drawable.score_w_5;
                        break;
                    case 6:
                        resId = R.drawable.score_w_6;
                        break;
                    case 7:
                        resId = R.drawable.score_w_7;
                        break;
                    case 8:
                        resId = R.drawable.score_w_8;
                        break;
                    case 9:
                        resId = R.drawable.score_w_9;
                        break;
                    default:
                        resId = R.drawable.score_w_0;
                        break;
                }

            } else {
                switch (Integer.valueOf(score)) {
                    case 0:
                        resId = R.drawable.score_f_0;
                        break;
                    case 1:
                        resId = R.drawable.score_f_1;
                        break;
                    case 2:
                        resId = R.drawable.score_f_2;
                        break;
                    case 3:
                        resId = R.drawable.score_f_3;
                        break;
                    case 4:
                        resId = R.drawable.score_f_4;
                        break;
                    case 5:
                        resId = R.drawable.score_f_5;
                        break;
                    case 6:
                        resId = R.drawable.score_f_6;
                        break;
                    case 7:
                        resId = R.drawable.score_f_7;
                        break;
                    case 8:
                        resId = R.drawable.score_f_8;
                        break;
                    case 9:
                        resId = R.drawable.score_f_9;
                        break;
                    default:
                        resId = R.drawable.score_f_0;
                        break;
                }
            }
        } catch (Exception ex) {
            resId = R.drawable.score_f_0;
        }
        return resId;
    }


    /**
     * Gives hosts access to the reminder button; this class attaches no listener to it.
     */
    public TextView getAlarmButton() {
        return alarmButton;
    }

    /**
     * 未登录时先进入登录页，已登录时切换提醒状态
     */
    public void remindWithLoginCheck(Context context) {
        // When not logged in, context is cast to Activity and the login page opens for a result
        // with request code 806. When logged in, the same toggle rules as the reminder branch of
        // onClick apply, which needs a prior bind.
        if (!AppContext.getInstance().getUserManager().isLoggedIn()) {
            AppContext.getInstance().getActivityRouter().openUserPageForResult((Activity) context, 0, null,806);
        } else {
            if (notified) {    //已提醒
                requestRemind(false);
            } else {
                if (!AlarmManagerUtils.isExpire2(matchDetail.getTimestamp())) {
                    requestRemind(true);
                } else {
                    ToastUtil.showToast(BaseActivity.getCurrentActivity(), this.getResources().getString(R.string.remind_expired));
                }
            }
        }
    }



}
