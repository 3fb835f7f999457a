/*
 * Shows one match. Opening it requests the match detail, the live text commentary, the per-game
 * situation and related news at once. When the detail arrives, it learns the comment thread id and
 * then asks for hot comments, the first page of new comments, the comment count and the team the
 * user supports. Replies come back through onSuccess, keyed by request id, after the superclass
 * has seen them; the detail reaches updateHeader and comment pages reach updateList, all sharing
 * mMatchId, mItemId, mStatus and mMatchData. While the match is playing and the screen is resumed,
 * a self-reposting Runnable repeats the detail and commentary requests, and finish hands the
 * latest status and scores back to the caller.
 */
package com.evvenix.module.sns.match.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.PopupWindow;

import com.evvenix.AppConfig;
import com.evvenix.base.AppContext;
import com.evvenix.bean.BaseBean;
import com.evvenix.bean.Params;
import com.evvenix.commonutils.ClipboardHelper;
import com.evvenix.module.sns.R;
import com.evvenix.module.sns.homepage.bean.MatchNewsBean;
import com.evvenix.module.sns.homepage.bean.SupportTeamBean;
import com.evvenix.module.sns.match.bean.CommentsCountBean;
import com.evvenix.module.sns.match.bean.MatchDetailBean;
import com.evvenix.module.sns.match.bean.MatchSituationBean;
import com.evvenix.module.sns.match.bean.TextCastBean;
import com.evvenix.module.sns.news.NewsCommentsAdapter;
import com.evvenix.module.sns.topic.CommentDialogHelper;
import com.evvenix.module.sns.topic.bean.CommentBean;
import com.evvenix.module.sns.topic.bean.TopicCommentsBean;
import com.evvenix.module.sns.widget.CommentBar;
import com.evvenix.module.sns.widget.MatchBrief;
import com.evvenix.module.sns.widget.MatchNews;
import com.evvenix.module.sns.widget.MatchSituation;
import com.evvenix.module.sns.widget.MatchVideos;
import com.evvenix.support.component.util.NetworkUtil;
import com.evvenix.support.component.util.ToastUtil;
import com.evvenix.support.lib.chatwidget.KeyboardUtils;
import com.evvenix.support.lib.dialogs.DialogButtonListener;
import com.evvenix.support.lib.dialogs.SimpleDialogFragment;
import com.evvenix.support.lib.pullToRefresh.PullToRefreshBase;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 比赛详情：比赛头部（两队、比分、状态、开赛提醒、文字解说）、直播和回放视频、每局赛况、相关资讯、
 * 热门评论和最新评论；底部评论条可以评论、回复评论，第一次评论时可以选择支持的队伍。
 * 比赛进行中时每分钟刷新一次比分和文字解说。
 * <p>
 * Extras: "match_id" (or MatchDetailActivity.DETAIL_EXTRA_KEY) the match, "ext_game" (or "game") the game key, "status" the state the list
 * showed (0 not started, 1 playing, 2 finished, 3 starting soon), "topic_id" the match's comment
 * thread when the caller knows only that. Callers that start it for a result get "match_id",
 * "status", "left_score" and "right_score" back.
 */
public class SportDetailActivity extends MatchDetailActivity implements DialogButtonListener {

    /**
     * These keys are read in onCreate and reused by finish to name the values in the result
     * Intent.
     */
    public static final String EXTRA_MATCH_ID = "match_id";
    public static final String EXTRA_GAME = "ext_game";
    public static final String EXTRA_STATUS = "status";

    /**
     * onSuccess tells replies apart only by these numbers. Each must stay distinct from the
     * others, from the ids the superclass uses, and from 100, which fetchComments sends.
     */
    private static final int REQUEST_DELETE_COMMENT = 101;
    private static final int REQUEST_SEND_COMMENT = 107;
    private static final int REQUEST_UP_MATCH = 108;
    private static final int REQUEST_HOT_COMMENTS = 110;
    private static final int REQUEST_SITUATION = 111;
    private static final int REQUEST_MATCH_NEWS = 112;
    private static final int REQUEST_TEXT_CAST = 113;
    private static final int REQUEST_SUPPORT_TEAM = 115;
    private static final int REQUEST_SUPPORT_MATCH_TEAM = 116;

    /**
     * Given to the delete confirmation and checked again in onPositiveButtonClicked.
     */
    private static final int DIALOG_DELETE_COMMENT = 1001;

    /**
     * 比赛进行中时刷新比分和解说的间隔
     */
    private static final long LIVE_REFRESH_INTERVAL = 60 * 1000L;

    /**
     * The only status that starts or keeps the live refresh.
     */
    private static final int STATUS_PLAYING = 1;

    private MatchBrief mMatchBrief;
    private MatchVideos mMatchVideos;
    private MatchSituation mMatchSituation;
    private MatchNews mMatchNews;
    private CommentBar mCommentBar;
    /**
     * The comment whose long-press menu is open. Copy, report and a confirmed or cancelled delete
     * clear it.
     */
    private CommentBean mMenuComment;
    private NewsCommentsAdapter mMatchCommentsAdapter;

    /**
     * Empty when the screen was opened with only a thread id; updateHeader fills it from the first
     * detail.
     */
    private String mMatchId;
    /**
     * 比赛的评论主题（评论接口的 params[item_id]）
     */
    private String mItemId;
    /**
     * -1 is none of the real states, so the first detail saying playing counts as a change and
     * starts the refresh. For example, -1 to 1 starts it, while 1 to 1 does not.
     */
    private int mStatus = -1;
    /**
     * Null until a detail succeeds. updateHeader, onActivityResult and finish use it to tell
     * whether anything has been shown.
     */
    private MatchDetailBean.MatchDetailDataBean mMatchData;

    /**
     * mSelectedTeamId is what the user picked in the comment bar, and mSupportTeamId is what the
     * server says the user already supports. Support is sent only when the first is set and the
     * second is empty.
     */
    private String mSelectedTeamId;
    private String mSupportTeamId;
    /**
     * Set in onResume and cleared in onPause; the timer runs only while it is true.
     */
    private boolean mResumed = false;

    private Runnable mLiveRefresh = new Runnable() {
        @Override
        public void run() {
            // Checked before doing any work, so a post still queued after pause, finish or the end
            // of the match does nothing and, by not reposting, ends the chain.
            if (isFinishing() || !mResumed || mStatus != STATUS_PLAYING) {
                return;
            }
            // Fresh data rather than cache, and REQUEST_CONTENT_ONLY, so updateHeader skips the
            // comment requests.
            fetchMatchDetail(REQUEST_CONTENT_ONLY, false);
            fetchTextCast();
            // Reposted only after the requests are sent, so runs stay one interval apart for as
            // long as the checks above pass.
            mDelayHandler.postDelayed(this, LIVE_REFRESH_INTERVAL);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sport_detail);
        setTitle(R.string.sport_detail_title);
        setActionBar();

        // A missing extras bundle becomes an empty one, so every lookup below gives null and
        // textOf turns it into an empty string.
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        // Using get plus textOf accepts a number as well as text; for example, an Integer 42
        // becomes "42".
        mMatchId = textOf(extras.get(EXTRA_MATCH_ID));
        if (TextUtils.isEmpty(mMatchId)) {
            // the older schedule (MatchListActivity) names the match under DETAIL_EXTRA_KEY
            mMatchId = textOf(extras.get(DETAIL_EXTRA_KEY));
        }
        mGame = textOf(extras.get(EXTRA_GAME));
        if (TextUtils.isEmpty(mGame)) {
            mGame = textOf(extras.get(EXR_GAME));
        }
        mItemId = textOf(extras.get(CONTENT_ID));
        // A missing status gives "" and parseInt throws, leaving -1; "2" gives 2.
        try {
            mStatus = Integer.parseInt(textOf(extras.get(EXTRA_STATUS)));
        } catch (NumberFormatException e) {
            mStatus = -1;
        }
        mContentId = mMatchId;
        // With neither a match id nor a thread id, no request can be built, so the screen closes.
        // The return is needed because finish does not stop onCreate.
        if (TextUtils.isEmpty(mMatchId) && TextUtils.isEmpty(mItemId)) {
            ToastUtil.showToast(this, getString(R.string.content_deleted));
            finish();
            return;
        }
        mReportType = REPORT_TYPE_COMMENT;

        // Views are built before any request so the replies have the header widgets and comment
        // bar to bind into.
        initVideoFrame();
        initBottomBar();
        initListView();
        mPListMode = PullToRefreshBase.Mode.PULL_FROM_START;
        mPullRefreshListView.setMode(mPListMode);
        mPullRefreshListView.showLoadingView(mListHelper.getLoadingView(), "0");
        // The first load may come from cache, and "0" asks for the newest comment page.
        fetchFullContent("0", true);
    }

    /**
     * null becomes an empty string and anything else its String.valueOf text; for example, 7
     * becomes "7".
     */
    private static String textOf(Object value) {
        return value == null ? "" : String.valueOf(value);
    }

    @Override
    protected void initListView() {
        super.initListView();
        // Inflated against mHeaderWraper without attaching, so it gets that parent's layout
        // params, and then added once below.
        View header = getLayoutInflater().inflate(R.layout.sport_detail_header, mHeaderWraper, false);
        mMatchBrief = (MatchBrief) header.findViewById(R.id.match_brief);
        mMatchVideos = (MatchVideos) header.findViewById(R.id.match_videos);
        mMatchSituation = (MatchSituation) header.findViewById(R.id.match_situation);
        mMatchNews = (MatchNews) header.findViewById(R.id.match_news);
        mMatchBrief.getAlarmButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                mMatchBrief.remindWithLoginCheck(SportDetailActivity.this);
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        mHeaderWraper.addView(header);
    }

    @Override
    protected void initListAdapter() {
        // Kept both as the typed field, for setHotComments and the page calls, and as
        // mCommentsListAdapter for the superclass.
        mMatchCommentsAdapter = new NewsCommentsAdapter(this, this);
        mCommentsListAdapter = mMatchCommentsAdapter;
        mPullRefreshListView.setAdapter(mMatchCommentsAdapter);
    }

    @Override
    protected void initBottomBar() {
        mCommentBar = (CommentBar) findViewById(R.id.commentBar);
        // The same view is published as mBottomBar so the superclass works on the comment bar.
        mBottomBar = mCommentBar;
        mCommentBar.bindTextWatcher(AppConfig.MAX_IMAGE_HEIGHT);
        mCommentBar.setCountLayoutVisible(true);
        mCommentBar.setListener(new CommentBar.CommentBarListener() {
            @Override
            public void onCountClick() {
                mCommentBar.hideExpandBar();
                // 第一行是比赛头部，评论从第二行开始
                getListView().setSelection(getListView().getHeaderViewsCount());
            }

            @Override
            public void onTeamSelected(String teamId) {
                // Only stored here; onSendComment reads it when the comment is sent.
                mSelectedTeamId = teamId;
            }

            @Override
            public void onLikeClick() {
                // Liking needs a login; without one, the user page opens for a result with code
                // 804.
                if (AppContext.getInstance().getUserManager().isLoggedIn()) {
                    upTopicClick();
                } else {
                    AppContext.getInstance().getActivityRouter().openUserPageForResult(SportDetailActivity.this, 0, null, 804);
                }
            }
        });
        mCommentBar.getSendButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                doSendComment(true);
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

    @Override
    protected boolean isEditTextEmpty() {
        // Trimmed, so text made only of spaces counts as empty.
        return mCommentBar.getEditText().getText().toString().trim().isEmpty();
    }

    @Override
    protected void resetCommentLayout() {
        // Lets callers such as onStartBuffer run before initBottomBar has set the bar.
        if (mCommentBar == null) {
            return;
        }
        KeyboardUtils.hideKeyboard(mCommentBar.getEditText());
        mCommentBar.hideExpandBar();
        // The reply target and hint reset only when nothing is typed, so a half-written reply
        // keeps its target after the keyboard closes.
        if (isEditTextEmpty()) {
            mCurrComment = null;
            mCommentBar.getEditText().setHint(getString(R.string.comments_hint));
        }
    }

    // =============== 数据请求 ===============

    /**
     * 比赛详情、赛况、相关资讯和文字解说；评论等比赛详情到了以后再请求（要用它的评论主题）
     */
    @Override
    protected void fetchFullContent(String lastId, boolean cache) {
        // Saved so updateList treats the coming page as the first when the id is "0".
        mLastId = lastId;
        fetchMatchDetail(REQUEST_ALL_DATA, cache);
        fetchTextCast();
        HashMap<String, String> situation = matchParams();
        mMatchDetailDao.fetchMatchSituation(situation, REQUEST_SITUATION, cache);
        HashMap<String, String> news = matchParams();
        mMatchDetailDao.fetchMatchNews(news, REQUEST_MATCH_NEWS, cache);
    }

    /**
     * params[game] 和 params[match_id]；只知道评论主题时改为 params[item_id]
     */
    private HashMap<String, String> matchParams() {
        // Prefers the match id. For example, with mMatchId empty and mItemId "55", the map holds
        // params[game] and params[item_id]=55.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("params[game]", mGame);
        if (!TextUtils.isEmpty(mMatchId)) {
            params.put("params[match_id]", mMatchId);
        } else {
            params.put("params[item_id]", mItemId);
        }
        return params;
    }

    private void fetchMatchDetail(int requestId, boolean cache) {
        mMatchDetailDao.fetchMatchDetail(matchParams(), requestId, cache);
    }

    private void fetchTextCast() {
        // Never cached, so commentary is always fetched fresh.
        mMatchDetailDao.fetchTextCast(matchParams(), REQUEST_TEXT_CAST, false);
    }

    /**
     * Comment, count and hot-comment requests are keyed by the thread id rather than the match id.
     */
    private HashMap<String, String> itemParams() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("params[game]", mGame);
        params.put("params[item_id]", mItemId);
        return params;
    }

    /**
     * 一页最新评论："0" 为最新的一页，评论 id 为比它更早的一页
     */
    @Override
    protected void fetchComments(String lastId, boolean cache) {
        // Skips while a page is in flight and before the thread id is known. updateList clears the
        // flag, and updateHeader and reloadComments reset it before asking for page "0".
        if (mFetchingList || TextUtils.isEmpty(mItemId)) {
            return;
        }
        mFetchingList = true;
        mLastId = lastId;
        HashMap<String, String> params = itemParams();
        params.put("params[last_id]", lastId);
        mMatchDetailDao.fetchMatchNewComments(params, 100, cache);
    }

    private void fetchHotComments() {
        mMatchDetailDao.fetchMatchHotComments(itemParams(), REQUEST_HOT_COMMENTS, false);
    }

    private void fetchCommentsCount() {
        mMatchDetailDao.fetchCommentsCount(itemParams(), REQUEST_COMMENTS_COUNT);
    }

    private void fetchSupportTeam() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("params[game]", mGame);
        // Support is keyed by the match id, not the thread id.
        params.put("params[match_id]", mMatchId);
        mMatchDetailDao.fetchSupportMatchTeam(params, REQUEST_SUPPORT_TEAM, false);
    }

    /**
     * 比赛详情：REQUEST_ALL_DATA（打开、下拉刷新）之后接着请求评论；REQUEST_CONTENT_ONLY（进行中
     * 定时刷新）只更新头部
     */
    @Override
    protected void updateHeader(boolean updateToolbar, BaseBean response) {
        MatchDetailBean bean = (MatchDetailBean) response;
        // A failed reply shows the toast and retry view only when nothing has been shown yet; a
        // failed live refresh keeps the old header silently.
        if (!"200".equals(bean.getCode()) || bean.getData() == null) {
            if (mMatchData == null) {
                String msg = TextUtils.isEmpty(bean.getMessage()) ? getString(R.string.content_deleted) : bean.getMessage();
                ToastUtil.showToast(this, msg);
                mPullRefreshListView.showRetryView(mListHelper.getRetryView(), this, "0");
            }
            return;
        }
        mMatchData = bean.getData();
        // When the screen was opened with only a thread id, the match id is learned here so later
        // requests and the finish result carry it.
        if (TextUtils.isEmpty(mMatchId)) {
            mMatchId = mMatchData.getMatch_id();
            mContentId = mMatchId;
        }
        // The server's thread id wins when present, so comment requests follow this match's
        // thread.
        if (!TextUtils.isEmpty(mMatchData.getItem_id())) {
            mItemId = mMatchData.getItem_id();
        }
        // Kept so the refresh starts only on a change into playing; during play, the Runnable
        // reposts itself.
        int oldStatus = mStatus;
        mStatus = mMatchData.getStatus();
        mMatchBrief.bind(mGame, mMatchData);
        ArrayList<MatchDetailBean.MatchDetailDataBean.VideoUrlBean> videos = mMatchData.getVideo_url();
        // The videos block is hidden when the list is null or empty.
        mMatchVideos.setVisibility(videos != null && !videos.isEmpty() ? View.VISIBLE : View.GONE);
        mMatchVideos.setVideos(mGame, videos);
        mCommentBar.setTeams(mMatchData.getTeams());
        // Clears the loading or retry view now that content exists.
        mPullRefreshListView.setEmptyView(null);

        if (!updateToolbar) {
            // Comments wait for the detail because mItemId may only now be known. The flag is
            // reset so fetchComments is not skipped because of an older request.
            mFetchingList = false;
            fetchHotComments();
            fetchComments("0", false);
            fetchCommentsCount();
            fetchSupportTeam();
        }
        if (mStatus == STATUS_PLAYING && oldStatus != STATUS_PLAYING) {
            startLiveRefresh();
        }
    }

    @Override
    protected void updateList(BaseBean response) {
        // Cleared first, even when data is null, so the next page request can go out.
        mFetchingList = false;
        TopicCommentsBean bean = (TopicCommentsBean) response;
        if (bean.getData() == null) {
            return;
        }
        // Page "0", or no earlier page, replaces the list; any other last id appends an older
        // page. For example, after "0", a later call with the oldest comment's id adds comments
        // below.
        if ("0".equals(mLastId) || mTopicCommentsBean == null) {
            mTopicCommentsBean = bean;
            // The adapter gets its own copy of the list, so its list and the bean's are separate
            // objects.
            mMatchCommentsAdapter.setDataList(new ArrayList<CommentBean>(bean.getData()));
        } else {
            mTopicCommentsBean.addOldData(bean);
            mMatchCommentsAdapter.addDataList(bean.getData());
        }
        // An empty page means there is nothing older to load.
        if (bean.getData().isEmpty()) {
            mPullRefreshListView.showNoMoreFooter();
        } else {
            mPullRefreshListView.hideFooter();
        }
    }

    /**
     * 发表比赛评论（回复选中的评论时带 parent_id）；第一次评论时选了队伍的，同时提交支持的队伍
     */
    @Override
    protected void onSendComment() {
        String content = mCommentBar.getEditText().getText().toString().trim();
        HashMap<String, String> params = new HashMap<String, String>();
        // A selected comment makes this a reply by adding its id as parent_id.
        if (mCurrComment != null) {
            params.put("params[parent_id]", mCurrComment.getId());
        }
        params.put("params[game]", mGame);
        params.put("params[item_id]", mItemId);
        params.put("params[match_id]", mMatchId);
        params.put("params[content]", content);
        mMatchDetailDao.sendComment(params, REQUEST_SEND_COMMENT, TAG);

        // Sent right after the comment request rather than after its success, and only while the
        // user has no supported team yet.
        if (TextUtils.isEmpty(mSupportTeamId) && !TextUtils.isEmpty(mSelectedTeamId)) {
            HashMap<String, String> support = new HashMap<String, String>();
            support.put("params[game]", mGame);
            support.put("params[match_id]", mMatchId);
            support.put("params[team_id]", mSelectedTeamId);
            mMatchDetailDao.supportMatchTeam(support, REQUEST_SUPPORT_MATCH_TEAM);
        }
    }

    /**
     * 给比赛点赞（评论主题的赞）
     */
    @Override
    protected void upTopicClick() {
        // With no thread id, there is nothing to like.
        if (TextUtils.isEmpty(mItemId)) {
            return;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("params[game]", mGame);
        params.put("params[target_type]", "0");
        params.put("params[target_id]", mItemId);
        params.put("params[action]", "0");
        mMatchDetailDao.likeComment(params, REQUEST_UP_MATCH);
    }

    /**
     * 评论、点赞之后重新取评论数
     */
    @Override
    protected void updateContentCache(boolean addOrDel) {
        // addOrDel is not used; any change just re-fetches the count.
        fetchCommentsCount();
    }

    @Override
    public void onStart(int requestId) {
    }

    @Override
    public void onSuccess(int requestId, BaseBean response) {
        // The superclass sees every reply first. This switch handles only the ids defined in this
        // class plus REQUEST_COMMENTS_COUNT.
        super.onSuccess(requestId, response);
        // A reply landing after finish, or with no body, is dropped.
        if (isFinishing() || response == null) {
            return;
        }
        switch (requestId) {
            case REQUEST_SITUATION:
                mMatchSituation.setMatchData(mGame, (MatchSituationBean) response);
                break;
            case REQUEST_MATCH_NEWS:
                mMatchNews.setNews(mGame, (MatchNewsBean) response);
                break;
            case REQUEST_TEXT_CAST:
                mMatchBrief.bindTextCast((TextCastBean) response);
                break;
            case REQUEST_HOT_COMMENTS:
                TopicCommentsBean hot = (TopicCommentsBean) response;
                // A null list leaves the previous hot comments in place.
                if (hot.getData() != null) {
                    mMatchCommentsAdapter.setHotComments(hot.getData());
                }
                break;
            case REQUEST_COMMENTS_COUNT:
                CommentsCountBean count = (CommentsCountBean) response;
                if (count.getData() != null) {
                    // A count the bar cannot parse is logged and skipped.
                    try {
                        mCommentBar.setCommentsCount(count.getData().getComment_count());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case REQUEST_SUPPORT_TEAM:
                SupportTeamBean team = (SupportTeamBean) response;
                // Null data means the user supports neither side, so nothing is highlighted and a
                // first comment may still send support.
                if (team.getData() != null && !TextUtils.isEmpty(team.getData().getId())) {
                    mSupportTeamId = team.getData().getId();
                    mCommentBar.highlightSupportedTeam(mSupportTeamId);
                }
                break;
            case REQUEST_SUPPORT_MATCH_TEAM:
                // Re-reads support from the server so mSupportTeamId is set and a later comment
                // does not send support again.
                if ("200".equals(response.getCode())) {
                    fetchSupportTeam();
                }
                break;
            case REQUEST_SEND_COMMENT:
                // The loading view and the sending flag are cleared on both outcomes so the user
                // can send again.
                hideLoading();
                mIsSending = false;
                if ("200".equals(response.getCode())) {
                    ToastUtil.showToast(getApplicationContext(), getString(R.string.comment_send_success));
                    // The text is cleared before resetCommentLayout so isEditTextEmpty is true and
                    // the hint returns to the plain comment prompt.
                    mCommentBar.getEditText().setText("");
                    mCurrComment = null;
                    resetCommentLayout();
                    reloadComments();
                } else {
                    ToastUtil.showToast(this, response.getMessage());
                }
                break;
            case REQUEST_UP_MATCH:
                if ("200".equals(response.getCode())) {
                    ToastUtil.showToast(this, getString(R.string.up_success));
                    // Re-reads the count after a like, as updateContentCache does.
                    fetchCommentsCount();
                } else {
                    ToastUtil.showToast(this, response.getMessage());
                }
                break;
            case REQUEST_DELETE_COMMENT:
                if ("200".equals(response.getCode())) {
                    // A successful delete reloads the hot comments, the first page and the count.
                    reloadComments();
                } else {
                    ToastUtil.showToast(this, response.getMessage());
                }
                break;
            default:
                break;
        }
    }

    private void reloadComments() {
        // Reset so page "0" goes out even if an older page is still in flight.
        mFetchingList = false;
        fetchHotComments();
        fetchComments("0", false);
        fetchCommentsCount();
    }

    // =============== 比赛进行中的定时刷新 ===============

    private void startLiveRefresh() {
        // Removing first leaves at most one pending post of the Runnable.
        mDelayHandler.removeCallbacks(mLiveRefresh);
        if (mResumed && mStatus == STATUS_PLAYING) {
            mDelayHandler.postDelayed(mLiveRefresh, LIVE_REFRESH_INTERVAL);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set before startLiveRefresh, whose check would otherwise fail.
        mResumed = true;
        startLiveRefresh();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mResumed = false;
        // Removing the post and clearing mResumed both stop the chain; a run that is already due
        // still returns at its check.
        mDelayHandler.removeCallbacks(mLiveRefresh);
    }

    // =============== 视频播放器的回调 ===============

    /**
     * 视频开始缓冲：收起评论输入
     */
    @Override
    public void onStartBuffer() {
        resetCommentLayout();
    }

    /**
     * 比赛页没有可分享的正文，全屏播放时的分享按钮只提示
     */
    @Override
    public void shareOnVideo() {
        ToastUtil.showToast(this, getString(R.string.share_empty_data));
    }

    // =============== 评论列表的操作 ===============

    @Override
    public void onCommentItemClick(int position, CommentBean comment, View view) {
        // A comment without an id cannot be replied to, since parent_id would be empty.
        if (comment == null || TextUtils.isEmpty(comment.getId())) {
            return;
        }
        // Its result is not used; the reply bar opens either way.
        NetworkUtil.checkNetwork(this);
        // A tap while the bar is open closes it instead of switching the reply target.
        if (mCommentBar.isExpandBarShown()) {
            resetCommentLayout();
            return;
        }
        mCurrPos = position;
        mCurrComment = comment;
        KeyboardUtils.showKeyboard(mCommentBar.getEditText());
        // Any draft is cleared, and the hint names the user being replied to.
        mCommentBar.getEditText().setText("");
        mCommentBar.showExpandBar();
        mCommentBar.getEditText().setHint(getString(R.string.global_reply) + comment.getUser_name());
    }

    @Override
    public void onCommentItemLongClick(int position, CommentBean comment, View anchor) {
        if (comment == null || TextUtils.isEmpty(comment.getId())) {
            return;
        }
        mCurrPos = position;
        mMenuComment = comment;
        // The popup is kept in mPopupWindow so the menu listener can dismiss it.
        mPopupWindow = CommentDialogHelper.buildCommentDialog(this, comment, anchor, mCommentMenuListener, true);
        CommentDialogHelper.showCommentDialog(this, mPopupWindow, anchor, getBottomY());
    }

    private View.OnClickListener mCommentMenuListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            PopupWindow popup = mPopupWindow;
            if (popup != null) {
                popup.dismiss();
            }
            CommentBean comment = mMenuComment;
            if (comment != null) {
                int id = v.getId();
                if (id == R.id.copy) {
                    ClipboardHelper.copyToClipboard(SportDetailActivity.this, comment.getContent());
                    ToastUtil.showToast(SportDetailActivity.this, getString(R.string.copy_ok));
                    // Copy and report clear mMenuComment at once, while delete keeps it until the
                    // dialog is answered.
                    mMenuComment = null;
                } else if (id == R.id.report) {
                    mReportType = REPORT_TYPE_COMMENT;
                    report(comment);
                    mMenuComment = null;
                } else if (id == R.id.delete) {
                    SimpleDialogFragment.createBuilder(SportDetailActivity.this, getSupportFragmentManager())
                            .setTitle(R.string.dialog_tip_title)
                            .setMessage(R.string.del_comment)
                            .setPositiveButtonText(R.string.positive_del)
                            .setNegativeButtonText(R.string.negative_button)
                            .setParams(new Params(mCurrPos).put("comment_id", comment.getId()))
                            .setRequestCode(DIALOG_DELETE_COMMENT)
                            .show();
                }
            }
            NBSEventTraceEngine.onClickEventExit();
        }
    };

    @Override
    public void onPositiveButtonClicked(int requestCode, Params params) {
        // Only the delete dialog with a comment id sends the delete, passing the position along.
        if (requestCode == DIALOG_DELETE_COMMENT && params != null && params.getString("comment_id") != null) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("params[id]", params.getString("comment_id"));
            mTopicDao.delNewsComment(map, REQUEST_DELETE_COMMENT, params.args1);
            mMenuComment = null;
        }
    }

    @Override
    public void onNegativeButtonClicked(int requestCode, Params params) {
        // Cancelling the dialog drops the menu comment.
        mMenuComment = null;
    }

    @Override
    public void onNeutralButtonClicked(int requestCode, Params params) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 806：设置开赛提醒前去登录，回来后继续设置
        if (requestCode == 806 && AppContext.getInstance().getUserManager().isLoggedIn() && mMatchData != null) {
            // Runs only after a detail has been bound to the brief.
            mMatchBrief.remindWithLoginCheck(this);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open reply bar, and leaves the screen on the next press.
        if (mCommentBar != null && mCommentBar.isExpandBarShown()) {
            resetCommentLayout();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 结果带回比赛的最新状态和比分，赛程列表据此更新那一场
     */
    @Override
    public void finish() {
        // With no detail loaded, no result is set, so the caller gets Android's default
        // RESULT_CANCELED.
        if (mMatchData != null) {
            Intent data = new Intent();
            data.putExtra(EXTRA_MATCH_ID, mMatchId);
            // The status comes from the latest detail, which live refresh may have changed since
            // opening.
            data.putExtra(EXTRA_STATUS, mMatchData.getStatus());
            ArrayList<MatchDetailBean.MatchDetailDataBean.TeamBean> teams = mMatchData.getTeams();
            // Scores need at least two teams; index 0 is the left score and index 1 the right.
            if (teams != null && teams.size() > 1) {
                data.putExtra("left_score", scoreOf(teams.get(0)));
                data.putExtra("right_score", scoreOf(teams.get(1)));
            }
            setResult(RESULT_OK, data);
        }
        super.finish();
    }

    private static int scoreOf(MatchDetailBean.MatchDetailDataBean.TeamBean team) {
        try {
            // A null or non-numeric score gives 0; for example, "3" gives 3 and "" gives 0.
            return Integer.parseInt(team.getScore());
        } catch (Exception e) {
            return 0;
        }
    }
}
