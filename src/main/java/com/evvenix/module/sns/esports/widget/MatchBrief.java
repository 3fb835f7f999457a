/*
 * Header card for one match, showing both teams' logos, names and score images, a status line, the
 * start time, an optional text-broadcast entry and a reminder toggle. The constructors read an
 * optional status attribute that picks one of two layouts, and initViews keeps the card hidden
 * until bindMatch supplies data. Reminder changes go through MatchListHttpDao via requestRemind;
 * this view is its listener, and onSuccess reads the new state from the response and redraws the
 * alarm label. bindMatch must run first, since the reminder and click paths read matchDetail.
 */
package com.evvenix.module.sns.esports.widget;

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

import com.evvenix.account.AccountManager;
import com.evvenix.account.EventTracker;
import com.evvenix.bean.BaseBean;
import com.evvenix.image.DisplayOptions;
import com.evvenix.image.ImageLoader;
import com.evvenix.custom.widget.CircleImageView;
import com.evvenix.module.sns.R;
import com.evvenix.module.sns.esports.activity.CommonTemplatePageActivity;
import com.evvenix.module.sns.esports.bean.MatchDetailBean;
import com.evvenix.module.sns.esports.bean.TextCastBean;
import com.evvenix.module.sns.esports.helper.MatchRemindHelper;
import com.evvenix.module.sns.esports.dao.MatchListHttpDao;
import com.evvenix.module.sns.match.alarm.AlarmUtil;
import com.evvenix.support.component.util.ActivityUtil;
import com.evvenix.support.component.util.ToastUtil;
import com.evvenix.support.component.volley.ResponseListener;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.ui.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 对战赛事简介
 */
public class MatchBrief extends LinearLayout implements View.OnClickListener, ResponseListener {

    private CircleImageView leftTeamIcon;
    private CircleImageView rightTeamIcon;
    private ImageView leftScoreView;
    private ImageView rightScoreView;
    private TextView leftTeamName;
    private TextView rightTeamName;
    private TextView statusView;
    private TextView timeView;
    private RelativeLayout textCastLayout;
    private CircleImageView castAnchor;
    private TextView textCast;
    private TextView alarmView;

    /**
     * 状态
     */
    private int status = 3;

    private Drawable alarmDrawable;
    private Drawable alarmSetDrawable;
    private int normalColor;
    private int highlightColor;
    private int placeholderColor;
    /**
     * Text colors from the layout, restored on every bindMatch so that the highlight of an
     * in-progress match does not stick after the status changes.
     */
    private ColorStateList statusDefaultColors;

    private MatchListHttpDao matchDao;
    /**
     * Bound match, null until bindMatch runs; the alarm, team-tap and reminder paths rely on it.
     */
    private MatchDetailBean.MatchDetailDataBean matchDetail;
    /**
     * Game id from bindMatch, sent with reminder requests and with the tracking event.
     */
    private String gameId;
    /**
     * 是否已设定提醒
     */
    private boolean noticeEnabled = false;
    /**
     * Page address from the last successful bindTextCast; the broadcast tap does nothing while it
     * is empty.
     */
    private String liveUrl;

    private DisplayOptions imageOptions;

    /**
     * When the view is created from code, status stays 3, so the standard layout is always
     * inflated.
     */
    public MatchBrief(Context context) {
        super(context);
        initViews();
    }

    public MatchBrief(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The status attribute must be read before initViews, which uses it to choose the layout.
        // Without the attribute it stays 3 and the standard layout is used, and any failure while
        // reading it is printed and the default kept.
        try {
            TypedArray array = context.obtainStyledAttributes(attrs,
                    R.styleable.MatchBrief);
            if (array.hasValue(R.styleable.MatchBrief_status)) {
                status = array.getInteger(R.styleable.MatchBrief_status, 3);
            }
            array.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }

        initViews();
    }

    public MatchBrief(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        try {
            TypedArray array = context.obtainStyledAttributes(attrs,
                    R.styleable.MatchBrief);
            if (array.hasValue(R.styleable.MatchBrief_status)) {
                status = array.getInteger(R.styleable.MatchBrief_status, 3);
            }
            array.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }

        initViews();
    }

    private void initViews() {
        // Logos are cached in memory and on disk, with the default team image shown while loading
        // and on failure.
        imageOptions = new DisplayOptions.DisplayOptionsBuilder().cacheInMemory(true).cacheOnDisk(true)
                .showImageOnLoading(R.drawable.match_team_default)
                .showImageOnFail(R.drawable.match_team_default).build();

        // Theme colors for the alarm label, falling back to the app's color resources when the
        // theme does not define them.
        TypedArray array = getContext().obtainStyledAttributes(null,
                R.styleable.EvvenixTheme);
        normalColor = array.getColor(R.styleable.EvvenixTheme_t_4, getResources().getColor(R.color.t_4));
        highlightColor = array.getColor(R.styleable.EvvenixTheme_t_7, getResources().getColor(R.color.t_7));
        placeholderColor = Color.parseColor("#d8d8d8");
        array.recycle();

        alarmDrawable = getContext().getResources().getDrawable(R.drawable.match_alarm);
        alarmSetDrawable = getContext().getResources().getDrawable(R.drawable.match_alarm_set);

        // setCompoundDrawables draws with each drawable's current bounds, so they are set to
        // intrinsic size here; without this the icons would have no size.
        alarmDrawable.setBounds(0, 0, alarmDrawable.getIntrinsicWidth(), alarmDrawable.getIntrinsicHeight());
        alarmSetDrawable.setBounds(0, 0, alarmSetDrawable.getIntrinsicWidth(), alarmSetDrawable.getIntrinsicHeight());

        // Status 0 from the attribute selects the top-of-page layout with its own background, and
        // every other value uses the standard layout. The layout is fixed here, so a later
        // bindMatch with a different status does not swap it.
        if (status == 0) {
            LayoutInflater.from(getContext()).inflate(
                    R.layout.widget_match_prief_top, this);
            setBackgroundResource(R.drawable.match_detail_topbg);

        } else {
            LayoutInflater.from(getContext()).inflate(
                    R.layout.widget_match_prief, this);
        }
        setOrientation(VERTICAL);
        statusView = (TextView) findViewById(R.id.status);
        statusDefaultColors = statusView.getTextColors();
        timeView = (TextView) findViewById(R.id.time);
        alarmView = (TextView) findViewById(R.id.alarmIcon);
        leftScoreView = (ImageView) findViewById(R.id.leftScore);
        rightScoreView = (ImageView) findViewById(R.id.rightScore);
        leftTeamIcon = (CircleImageView) findViewById(R.id.leftTeamIcon);
        leftTeamIcon.setOnClickListener(this);
        rightTeamIcon = (CircleImageView) findViewById(R.id.rightTeamIcon);
        rightTeamIcon.setOnClickListener(this);
        leftTeamName = (TextView) findViewById(R.id.leftTeamName);
        rightTeamName = (TextView) findViewById(R.id.rightTeamName);
        textCastLayout = (RelativeLayout) findViewById(R.id.textCastLayout);
        castAnchor = (CircleImageView) findViewById(R.id.castAnchor);
        textCast = (TextView) findViewById(R.id.textCast);

        // findViewById returns null when the inflated layout lacks this view, hence the guard.
        if (textCastLayout != null) {
            textCastLayout.setVisibility(View.GONE);
        }
        matchDao = new MatchListHttpDao();
        matchDao.setListener(this);

        // The card stays hidden until bindMatch succeeds.
        setVisibility(View.GONE);
    }

    /**
     * 绑定对战数据
     */
    public void bindMatch(String game, MatchDetailBean.MatchDetailDataBean match) {
        // Any exception while binding, such as a non-numeric score, hides the whole card.
        try {
            setVisibility(View.VISIBLE);
            gameId = game;
            // Overwrites the status taken from the attribute; from here on it drives the status
            // text, the alarm label and the score images.
            status = match.getStatus();
            noticeEnabled = match.isNotice();
            matchDetail = match;
            // Date and time strings are joined with no separator.
            timeView.setText(match.getDate() + match.getTime());
            statusView.setTextColor(statusDefaultColors);
            // Status 0 shows the prepare text and the alarm label, 3 the begins-soon text, 1 the
            // elapsed minutes and 2 the finished text. Any other value returns early, leaving the
            // card visible with teams and scores unbound.
            if (status == 0) {
                statusView.setText(getContext().getText(R.string.prepare));
                refreshAlarmView();
            } else if (status == 3) {
                statusView.setText(getContext().getText(R.string.beginsoon));

            } else if (status == 1) {
                statusView.setText("已进行");
                statusView.setTextColor(highlightColor);

                // Elapsed time uses seconds on both sides: with now at 1,000,900 s and a timestamp
                // of 1,000,000 s, gap is 900 s and the label reads 15 minutes. A non-numeric
                // timestamp throws and hides the card, while an empty one keeps the plain label.
                long current = System.currentTimeMillis() / 1000;
                if (!TextUtils.isEmpty(match.getTimestamp())) {
                    long gap = current - Long.parseLong(match.getTimestamp());
                    statusView.setText("已进行" + gap / 60 + "分钟");
                }
            } else if (status == 2) {
                statusView.setText(getContext().getText(R.string.finish));
            } else {
                return;
            }

            ArrayList<MatchDetailBean.MatchDetailDataBean.TeamBean> teams = match
                    .getTeams();
            // Teams are bound only when there are at least two entries, and extra entries are
            // ignored.
            if (teams != null && teams.size() > 1) {
                ImageLoader.getInstance().displayImage(
                        teams.get(0).getLogo(), leftTeamIcon, imageOptions);
                leftTeamName.setText(teams.get(0).getName());

                ImageLoader.getInstance().displayImage(
                        teams.get(1).getLogo(), rightTeamIcon, imageOptions);
                rightTeamName.setText(teams.get(1).getName());

                // Status 0 leaves the score images untouched.
                if (status != 0) {
                    // After the finish, the higher score gets the winner image set: 3 against 1
                    // gives winner 3 and plain 1, and a tie gives both sides the plain set. Before
                    // the finish, both sides use the plain set.
                    if (status == 2) {
                        int leftScore = Integer.valueOf(teams.get(0).getScore());
                        int rightScore = Integer.valueOf(teams.get(1).getScore());
                        if (leftScore > rightScore) {
                            leftScoreView.setImageResource(getScoreImageRes(
                                    teams.get(0).getScore(), true));
                            rightScoreView.setImageResource(getScoreImageRes(
                                    teams.get(1).getScore(), false));
                        } else if (leftScore < rightScore) {
                            leftScoreView.setImageResource(getScoreImageRes(
                                    teams.get(0).getScore(), false));
                            rightScoreView.setImageResource(getScoreImageRes(
                                    teams.get(1).getScore(), true));
                        } else {
                            leftScoreView.setImageResource(getScoreImageRes(
                                    teams.get(0).getScore(), false));
                            rightScoreView.setImageResource(getScoreImageRes(
                                    teams.get(1).getScore(), false));
                        }
                    } else {
                        leftScoreView.setImageResource(getScoreImageRes(
                                teams.get(0).getScore(), false));
                        rightScoreView.setImageResource(getScoreImageRes(
                                teams.get(1).getScore(), false));
                    }
                }
            }
        } catch (Exception e) {
            setVisibility(View.GONE);
        }
    }

    /**
     * 刷新提醒文字
     */
    public void refreshAlarmView() {
        // Does nothing until bindMatch has stored a match.
        if (matchDetail != null) {
            if (noticeEnabled) {
                alarmView.setTextColor(highlightColor);
                alarmView.setText(getContext().getText(R.string.alarm_set));
                alarmView.setCompoundDrawables(null, alarmSetDrawable, null, null);
            } else {
                alarmView.setTextColor(normalColor);
                alarmView.setText(getContext().getText(R.string.alarm));
                alarmView.setCompoundDrawables(null, alarmDrawable, null, null);
            }
        }
    }

    /**
     * 根据比分获取比分图片id
     *
     * @param isWinner 是否获胜的一方
     */
    private int getScoreImageRes(String score, boolean isWinner) {
        // Maps a single digit to its image: winners use the score_w set and others the score_f
        // set. Values outside 0 to 9 fall back to the 0 image of the same set, and an unparsable
        // score falls back to score_f_0 even for a winner.
        int scoreRes = 0;
        try {
            if (isWinner) {
                int s = Integer.valueOf(score);
                switch (s) {
                    case 0:
                        scoreRes = R.drawable.score_w_0;
                        break;
                    case 1:
                        scoreRes = R.drawable.score_w_1;
                        break;
                    case 2:
                        scoreRes = R.drawable.score_w_2;
                        break;
                    case 3:
                        scoreRes = R.drawable.score_w_3;
                        break;
                    case 4:
                        scoreRes = R.drawable.score_w_4;
                        break;
                    case 5:
                        scoreRes = R.drawable.score_w_5;
                        break;
                    case 6:
                        scoreRes = R.drawable.score_w_6;
                        break;
                    case 7:
                        scoreRes = R.drawable.score_w_7;
                        break;
                    case 8:
                        scoreRes = R.drawable.score_w_8;
                        break;
                    case 9:
                        scoreRes = R.drawable.score_w_9;
                        break;
                    default:
                        scoreRes = R.drawable.score_w_0;
                        break;
                }
            } else {
                int s = Integer.valueOf(score);
                switch (s) {
                    case 0:
                        scoreRes = R.drawable.score_f_0;
                        break;
                    case 1:
                        scoreRes = R.drawable.score_f_1;
                        break;
                    case 2:
                        scoreRes = R.drawable.score_f_2;
                        break;
                    case 3:
                        scoreRes = R.drawable.score_f_3;
                        break;
                    case 4:
                        scoreRes = R.drawable.score_f_4;
                        break;
                    case 5:
                        scoreRes = R.drawable.score_f_5;
                        break;
                    case 6:
                        scoreRes = R.drawable.score_f_6;
                        break;
                    case 7:
                        scoreRes = R.drawable.score_f_7;
                        break;
                    case 8:
                        scoreRes = R.drawable.score_f_8;
                        break;
                    case 9:
                        scoreRes = R.drawable.score_f_9;
                        break;
                    default:
                        scoreRes = R.drawable.score_f_0;
                        break;
                }
            }
        } catch (Exception e) {
            scoreRes = R.drawable.score_f_0;
        }
        return scoreRes;
    }

    /**
     * 绑定文字直播数据
     *
     * @param bean 文字直播数据
     */
    public void bindTextCast(TextCastBean bean) {
        // Any missing piece of the bean, such as null data, throws and hides the broadcast row
        // instead of showing partial content.
        try {
            liveUrl = bean.getData().getLive_url();
            ImageLoader.getInstance().displayImage(
                    bean.getData().getAvatar_url(), castAnchor, imageOptions);
            String hint = getContext().getString(R.string.cast_hint);
            textCast.setText(bean.getData().getNickname() + hint);
            // The click listener is attached only here, so the broadcast line reacts only once a
            // cast has been bound.
            textCast.setOnClickListener(this);
            textCastLayout.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            textCastLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        try {
            // Reminder tap: an active reminder is cancelled; otherwise an expired start time shows
            // a toast instead of sending a request. matchDetail must already be bound, or the null
            // access is caught and printed.
            if (id == R.id.alarmIcon) {
                if (noticeEnabled) {
                    requestRemind(false);
                } else if (AlarmUtil.isExpired(matchDetail.getTimestamp())) {
                    ToastUtil.showToast(BaseActivity.getCurrentActivity(), getResources()
                            .getString(R.string.remind_expired));
                } else {
                    requestRemind(true);
                }
            } else if (id == R.id.textCast) {
                // Opens the broadcast page through the account page router only when bindTextCast
                // stored an address.
                if (!TextUtils.isEmpty(liveUrl)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("url", liveUrl);
                    AccountManager.getInstance().getPageRouter()
                            .openPage(BaseActivity.getCurrentActivity(), 2, bundle);
                }
            } else if (id == R.id.leftTeamIcon) {
                String leftUserId = "";
                // A user_id taken from the bound team opens CommonTemplatePageActivity; an empty
                // id or "0" means the tap is ignored.
                if (matchDetail != null && matchDetail.getTeams().size() > 1) {
                    leftUserId = matchDetail.getTeams().get(0).user_id;
                }
                if (!TextUtils.isEmpty(leftUserId) && !"0".equals(leftUserId)) {
                    Intent i = new Intent(BaseActivity.getCurrentActivity(),
                            CommonTemplatePageActivity.class);
                    i.putExtra("user_id", leftUserId);
                    ActivityUtil.startActivity(BaseActivity.getCurrentActivity(), i);
                }
            } else if (id == R.id.rightTeamIcon) {
                String rightUserId = "";
                // Same rule for the second team; size >= 2 here is the same test as size > 1 on
                // the left.
                if (matchDetail != null && matchDetail.getTeams().size() >= 2) {
                    rightUserId = matchDetail.getTeams().get(1).user_id;
                }
                if (!TextUtils.isEmpty(rightUserId) && !"0".equals(rightUserId)) {
                    Intent i = new Intent(BaseActivity.getCurrentActivity(),
                            CommonTemplatePageActivity.class);
                    i.putExtra("user_id", rightUserId);
                    ActivityUtil.startActivity(BaseActivity.getCurrentActivity(), i);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Entry point for a reminder toggle driven by the host. context must be an Activity, since the
     * route is opened for a result with it.
     */
    public void toggleAlarm(Context context) {
        // 未登录时先登录
        if (!AccountManager.getInstance().getLoginHelper().isLoggedIn()) {
            AccountManager.getInstance().getPageRouter()
                    .openPageForResult((Activity) context, 0, null, 106);
            return;
        }

        if (noticeEnabled) {
            requestRemind(false);
        } else {
            if (AlarmUtil.isExpired(matchDetail
                    .getTimestamp())) {
                ToastUtil.showToast(BaseActivity.getCurrentActivity(), getResources()
                        .getString(R.string.remind_expired));
            } else {
                requestRemind(true);
            }
        }
    }

    /**
     * The parameter shadows the field, so the field is not changed here; it only follows the
     * server's answer in onSuccess. if_notice is sent as 1 to set and 0 to cancel, together with
     * the match and game ids.
     */
    private void requestRemind(boolean noticeEnabled) {
        HashMap<String, String> parmas = new HashMap<>();
        parmas.put("params[if_notice]", noticeEnabled ? "1" : "0");
        parmas.put("params[match_id]", matchDetail.getMatch_id());
        parmas.put("params[game]", gameId);
        matchDao.setMatchRemind(parmas, 0);
    }

    @Override
    public void onStart(int requestCode) {

    }

    @Override
    public void onError(VolleyError error, int requestCode) {
    }

    @Override
    public void onSuccess(int requestCode, BaseBean bean) {
        try {
            // After a reminder request succeeds, an event is logged, the reminder flag is read
            // from the response rather than assumed from the request, and the label is redrawn.
            // Any exception is printed and leaves the old state.
            EventTracker.getInstance().track(5, gameId, matchDetail.getMatch_id());
            noticeEnabled = MatchRemindHelper.isNoticeSet(bean, getContext());

            refreshAlarmView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public TextView getAlarmView() {
        return alarmView;
    }
}
