/*
 * Shows the comment thread for one match topic. It reads the game, match, topic and last-id
 * extras, then uses one MatchDetailDao to load the match detail, the user's supported team, the
 * comment count and a page of comments, and renders the comments in a RecyclerView with a loading
 * footer. The DAO is given this activity as its listener, and onSuccess and onError dispatch on
 * the request-code constants to update the adapter and the comment bar. Tapping a comment makes it
 * the reply parent, long-pressing opens a copy/report popup, and the send button passes login,
 * empty-text, network and rate-limit checks before posting. The sendingComment flag, the sending
 * dialog and the shared SendTimeLimitHelper countdown are set together when a comment is sent and
 * reset together on success, failure or cancel.
 */
package com.evvenix.module.sns.match.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evvenix.AppConfig;
import com.evvenix.base.AppContext;
import com.evvenix.bean.BaseBean;
import com.evvenix.commonutils.ClipboardHelper;
import com.evvenix.module.sns.R;
import com.evvenix.module.sns.helper.TextLengthLimiter;
import com.evvenix.module.sns.homepage.bean.SupportTeamBean;
import com.evvenix.module.sns.match.adapter.CommentListAdapter;
import com.evvenix.module.sns.match.bean.CommentsCountBean;
import com.evvenix.module.sns.match.bean.MatchDetailBean;
import com.evvenix.module.sns.match.dao.MatchDetailDao;
import com.evvenix.module.sns.topic.CommentDialogHelper;
import com.evvenix.module.sns.topic.SendTimeLimitHelper;
import com.evvenix.module.sns.topic.activity.ReporterActivity;
import com.evvenix.module.sns.topic.bean.CommentBean;
import com.evvenix.module.sns.topic.bean.TopicCommentsBean;
import com.evvenix.module.sns.widget.CommentBar;
import com.evvenix.support.component.util.ActivityLauncher;
import com.evvenix.support.component.util.LoadingDialog;
import com.evvenix.support.component.util.NetworkUtil;
import com.evvenix.support.component.util.ToastUtil;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.component.volley.ResponseListener;
import com.evvenix.support.lib.chatwidget.KeyboardUtils;
import com.evvenix.ui.BaseActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * The activity is its own refresh listener, touch listener, adapter action listener and DAO
 * response listener, so every callback works on the fields declared below.
 */
public class UserMatchCommentActivity extends BaseActivity implements
        SwipeRefreshLayout.OnRefreshListener, View.OnTouchListener, CommentListAdapter.CommentActionListener,
        ResponseListener {

    /**
     * TAG is given to the DAO constructor. COMMENT_TAG is attached only to the send request, so
     * the cancel listener can cancel that request alone.
     */
    public static final String TAG = "UserMatchCommentActivity";
    public static final String COMMENT_TAG = "UserMatchCommentActivit_COMMENT";
    /**
     * Intent extra keys. Any extra that is missing is replaced with an empty string in onCreate.
     */
    public static final String EXTRA_GAME = "ext_game";
    public static final String EXTRA_MATCH_ID = "match_id";
    public static final String EXTRA_TOPIC_ID = "topic_id";
    public static final String EXTRA_LAST_ID = "last_id";
    /**
     * Request codes travel with each DAO call and come back in onSuccess/onError, where they
     * select the switch branch, so they must stay distinct. REQUEST_LIKE_COMMENT is derived as
     * 1000 + 1 = 1001, which lies between the other codes.
     */
    public static final int REQUEST_COMMENTS = 1000;
    protected static final int REQUEST_LIKE_COMMENT = REQUEST_COMMENTS + 1;
    public static final int REQUEST_SEND_COMMENT = 1002;
    public static final int REQUEST_MATCH_DETAIL = 1003;
    public static final int REQUEST_SUPPORT_TEAM = 1004;
    public static final int REQUEST_SUPPORT_MATCH_TEAM = 1005;
    public static final int REQUEST_COMMENTS_COUNT = 1006;
    private CommentBar commentBar;
    private View footerView;
    private View refreshHeader;
    private TextView originalButton;

    private String gameType;
    private String matchId;
    private String lastId;
    private String topicId;

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private CommentListAdapter adapter;

    private MatchDetailDao matchDetailDao;
    private TopicCommentsBean topicComments;

    /**
     * Stays true from the moment a send starts until the send result arrives, any request fails,
     * or the sending dialog is cancelled, and blocks a second send in the meantime.
     */
    private boolean sendingComment = false;
    private int selectedPosition = 0;
    /**
     * Reply target chosen by tapping a comment. While it is non-null, sendComment adds parent_id,
     * and it is cleared after a send succeeds.
     */
    private CommentBean selectedComment = null;
    private CommentBean menuComment = null;
    private PopupWindow commentPopup = null;
    private LoadingDialog sendingDialog = null;
    private MatchDetailBean matchDetail = null;
    /**
     * selectedTeamId is the team picked in the comment bar. supportTeamId is the team the server
     * reports the user already supports, and a support request is only sent while that is empty.
     */
    private String selectedTeamId = null;
    private String supportTeamId = null;

    /**
     * Loads the next page when scrolling stops (state 0) with the top row scrolled off and the
     * last item showing. With totalItemCount 21, firstVisible 5 and lastVisible 20, the check 20
     * >= 20 passes and loading starts. A list that fits on screen has firstVisible 0 and never
     * triggers this.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            int totalItemCount = adapter.computeItemCount();
            int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
            int lastVisibleItem = layoutManager.findLastVisibleItemPosition();

            if (newState==0 && firstVisibleItem>0 && lastVisibleItem>=totalItemCount-1) {
                loadMoreComments();
            }
        }
    };
    /**
     * The popup is dismissed before anything else, and the action then runs on menuComment, which
     * the long press stored.
     */
    private View.OnClickListener commentMenuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (commentPopup == null) return;
            commentPopup.dismiss();
            NetworkUtil.checkNetwork(UserMatchCommentActivity.this);
            if (menuComment == null) return;

            int id = view.getId();
            if (id == R.id.copy) {
                String content = menuComment.getContent();
                ClipboardHelper.copyToClipboard(UserMatchCommentActivity.this, content);
                ToastUtil.showToast(UserMatchCommentActivity.this, getString(R.string.copy_ok));
                // menuComment is cleared after copying or reporting. It is kept apart from
                // selectedComment, so a long press never makes sendComment add parent_id.
                menuComment = null;
            } else if (id == R.id.report) {
                reportComment(menuComment);
                menuComment = null;
            }
        }
    };
    /**
     * Undoes everything sendCommentIfAllowed set up. It cancels the tagged send, resets the same
     * limit slot that was counted down, and clears the flag so the user can send again.
     */
    private DialogInterface.OnCancelListener sendCancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            matchDetailDao.cancelRequest(COMMENT_TAG);
            SendTimeLimitHelper.getInstance().resetLimitTime(1);
            sendingComment = false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_match_comment);

        initToolbar();

        // Without an intent, the extras, the view setup and every initial load are skipped.
        if (getIntent() == null) return;
        gameType = getIntent().getStringExtra(EXTRA_GAME);
        // Empty-string defaults keep null out of the request parameter maps.
        if (gameType == null) gameType = "";
        matchId = getIntent().getStringExtra(EXTRA_MATCH_ID);
        if (matchId == null) matchId = "";
        topicId = getIntent().getStringExtra(EXTRA_TOPIC_ID);
        if (topicId == null) topicId = "";
        lastId = getIntent().getStringExtra(EXTRA_LAST_ID);
        if (lastId == null) lastId = "";
        
        initViews();
    }

    private void initToolbar() {
        Toolbar toolBar = (Toolbar) findViewById(R.id.id_toolbar);
        toolBar.setTitleTextAppearance(this, R.style.ToolBarTitleTextApperance);
        toolBar.setTitle(R.string.match_comment);
        setSupportActionBar(toolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_back);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.toolbar_menu_to_match_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Hides the soft keyboard before finishing, so it does not stay open over the previous
            // screen.
            InputMethodManager inputMethodManager = (InputMethodManager) this
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(commentBar.getEditText().getWindowToken(), 0);
            ActivityLauncher.finishActivity(this);
            result = true;
        } else if (id == R.id.menu_to_match_detail) {
            // The literal keys match the values of EXTRA_MATCH_ID and EXTRA_GAME.
            Intent intent = new Intent(this, SportDetailActivity.class);
            intent.putExtra("match_id", matchId);
            intent.putExtra("ext_game", gameType);
            ActivityLauncher.startActivity(this, intent);
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Runs on every comments response, so the button's listener is attached again each time. A tap
     * resets the cursor to "0", reloads from the start and hides the button.
     */
    private void initRefreshHeader() {
        refreshHeader = findViewById(R.id.layout_refresh_header);
        originalButton = (TextView) refreshHeader.findViewById(R.id.originalBtn);
        originalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lastId = "0";
                loadComments(lastId, false);
                originalButton.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The DAO and its listener must exist before the five loads at the end. The footer is given to
     * the adapter before the adapter is attached to the list.
     */
    private void initViews() {
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.t_7));
        //初始化RecyclerView
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        layoutManager = new LinearLayoutManager(this);
        commentBar = (CommentBar) findViewById(R.id.commentBar);
        commentBar.bindTextWatcher(AppConfig.MAX_IMAGE_HEIGHT);

        recyclerView.setLayoutManager(layoutManager);
        //set adapter with footer
        adapter = new CommentListAdapter(this, this, this);
        adapter.setShowTitles(false);
        footerView = getLayoutInflater().inflate(R.layout.global_footer_loading, recyclerView, false);
        adapter.setFooterView(footerView);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.setOnTouchListener(this);
        //init listener
        matchDetailDao = new MatchDetailDao(TAG);
        matchDetailDao.setListener(this);

        // The match detail is the only load here that passes local as true. The first comments
        // load uses the lastId from the intent, so it can begin partway through the thread instead
        // of at "0".
        loadMatchDetail(true);
        loadSupportTeam(false);
        initCommentBar();
        loadCommentsCount();
        loadComments(lastId, false);
    }


    public void scrollToTop() {
        layoutManager.scrollToPositionWithOffset(0, 0);
    }
    
    /**
     * Uses the id of the adapter's last new comment as the paging cursor. If the adapter has none,
     * the previous lastId is reused.
     */
    private void loadMoreComments() {
        showLoadingFooter();
        CommentBean lastComment = adapter.getLastNewComment();
        if(lastComment != null){
            lastId = lastComment.getId();
        }
        loadComments(lastId,false);
    }

    /**
     * SwipeRefreshLayout.OnRefreshListener Interface
     */
    @Override
    public void onRefresh() {
        lastId = "0";
        loadSupportTeam(false);
        loadComments(lastId, false);
        loadCommentsCount();
        if (originalButton != null) {
            originalButton.setVisibility(View.GONE);
        }
    }

    /**
     * Load Comments By Last id
     *
     * @param lastId The lastId of last request
     */
    public void loadComments(String lastId, boolean local) {
        this.lastId = lastId;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("params[game]", gameType);
        params.put("params[item_id]", topicId);
        params.put("params[last_id]", this.lastId);
        matchDetailDao.fetchMatchNewComments(params, REQUEST_COMMENTS, local);
    }

    protected void loadMatchDetail(boolean local) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("params[game]", gameType);
        params.put("params[match_id]", matchId);
        matchDetailDao.fetchMatchDetail(params, REQUEST_MATCH_DETAIL, local);
    }

    protected void loadSupportTeam(boolean local) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("params[game]", gameType);
        params.put("params[match_id]", matchId);
        matchDetailDao.fetchSupportMatchTeam(params, REQUEST_SUPPORT_TEAM, local);
    }

    /**
     * Unlike the other loads, the count request takes no local flag.
     */
    protected void loadCommentsCount() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("params[game]", gameType);
        params.put("params[item_id]", topicId);
        matchDetailDao.fetchCommentsCount(params, REQUEST_COMMENTS_COUNT);
    }

    /**
     * The footer shows a spinner while a page is requested and switches to the no-more text when
     * any comments response or error arrives.
     */
    private void showLoadingFooter() {
        footerView.findViewById(R.id.progressbar).setVisibility(View.VISIBLE);
        TextView hint = (TextView) footerView.findViewById(R.id.hint);
        hint.setText(R.string.loading);
    }

    private void showNoMoreFooter() {
        footerView.findViewById(R.id.progressbar).setVisibility(View.GONE);
        TextView hint = (TextView) footerView.findViewById(R.id.hint);
        hint.setText(R.string.no_more_content);
    }

    /**
     * Load Comments Task
     */
    private class LoadCommentsTask implements Runnable {
        private boolean reload;

        public LoadCommentsTask(boolean reload) {
            this.reload = reload;
        }

        @Override
        public void run() {
            loadComments(lastId, reload);
        }
    }

    /**
     * Does nothing when there is no network. Otherwise it passes the comment's id, title, content,
     * author and image count to the report screen with type "1".
     */
    protected void reportComment(CommentBean comment) {
        if (NetworkUtil.isNetworkAvailable(this)) {
            Intent intent = new Intent();
            intent.setClass(this, ReporterActivity.class);
            String commentId = comment.getId();
            String title = comment.getTitle();
            String content = comment.getContent();
            String name = comment.getUser_name();
            intent.putExtra("type", "1");
            intent.putExtra("game", gameType);
            intent.putExtra("targetId", commentId);
            intent.putExtra("report_title", title);
            intent.putExtra("report_content", content);
            intent.putExtra("report_name", name);
            intent.putExtra("imagesize", comment.getImage_count());
            ActivityLauncher.startActivity(this, intent);
        }
    }

    /**
     * Request Callback
     */

    @Override
    public void onStart(int requestCode) {
    }

    /**
     * For every comments response, including a null one, the refresh spinner stops and the footer
     * changes before the response is checked.
     */
    @Override
    public void onSuccess(int requestCode, BaseBean response) {
        switch (requestCode) {
            case REQUEST_COMMENTS:
                refreshLayout.setRefreshing(false);
                showNoMoreFooter();
                break;
        }
        // A null response counts as a failure for every request code. It clears pending likes for
        // a like request and always calls onSendFailed, which resets the send state.
        if (response == null) {
            if (requestCode == REQUEST_LIKE_COMMENT) {
                adapter.clearPendingLikes();
            }
            onSendFailed();
            return;
        }

        switch (requestCode) {
            case REQUEST_COMMENTS: {
                try {
                    topicComments = (TopicCommentsBean) response;
                    // A return here leaves onSuccess entirely. No later code runs for this
                    // response, so it makes no difference compared with break.
                    if (topicComments == null || topicComments.getData() == null) return;
                    initRefreshHeader();
                    // The second argument is true only when this page was requested with the
                    // cursor "0", meaning from the start of the thread.
                    adapter.addNewComments(topicComments.getData(), "0".equals(lastId));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case REQUEST_LIKE_COMMENT:
                try {
                    adapter.likeComment();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // The dialog and flag are cleared for any result code. Only code "200" clears the
            // reply target and the text and refreshes everything, and the bar is collapsed in both
            // cases.
            case REQUEST_SEND_COMMENT:
                try {
                    dismissSendingDialog();
                    sendingComment = false;
                    if (response.getCode().equals("200")) {
                        selectedComment = null;
                        ToastUtil.showToast(getApplicationContext(), getString(R.string.comment_send_success));
                        commentBar.getEditText().setText("");
                        onRefresh();
                    }
                    resetCommentBar();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case REQUEST_MATCH_DETAIL:
                try {
                    matchDetail = (MatchDetailBean) response;
                    if (matchDetail == null || matchDetail.getData() == null) return;
                    commentBar.setTeams(matchDetail.getData().getTeams());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case REQUEST_SUPPORT_TEAM:
                try {
                    SupportTeamBean supportTeam = (SupportTeamBean) response;
                    if (supportTeam == null || supportTeam.getData() == null) return;
                    supportTeamId = supportTeam.getData().getId();
                    commentBar.highlightSupportedTeam(supportTeamId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // After a successful support request, the supported team is fetched again. This sets
            // supportTeamId and highlights the team, so later sends do not repeat the support
            // request.
            case REQUEST_SUPPORT_MATCH_TEAM:
                try {
                    if (response.getCode().equals("200")) {
                        loadSupportTeam(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case REQUEST_COMMENTS_COUNT:
                try {
                    CommentsCountBean countBean = (CommentsCountBean) response;
                    if (countBean == null || countBean.getData() == null) return;
                    commentBar.setCommentsCount(countBean.getData().getComment_count());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Skipped while finishing. onSendFailed runs for every failed request, not only sends, so any
     * error also resets the send state.
     */
    @Override
    public void onError(VolleyError error, int requestCode) {
        if (this.isFinishing()) return;
        onSendFailed();
        switch (requestCode) {
            case REQUEST_COMMENTS:
                refreshLayout.setRefreshing(false);
                showNoMoreFooter();
                break;
            case REQUEST_LIKE_COMMENT:
                adapter.clearPendingLikes();
                break;
        }
    }

    /**
     * CommentListAdapter.CommentActionListener
     */
    @Override
    public void onCommentClick(CommentBean comment) {
        Bundle bundle = new Bundle();
        bundle.putString("user_id", comment.getUser_id());
        AppContext.getInstance().getActivityRouter().openUserPage(this, 1, bundle);
    }

    /**
     * A logged-in user's long press is sent as a like. Otherwise the adapter's pending likes are
     * cleared and the user page opens for result 811.
     */
    @Override
    public void onCommentLongClick(CommentBean comment) {
        if (AppContext.getInstance().getUserManager().isLoggedIn()) {
            likeComment(comment);
        } else {
            adapter.clearPendingLikes();
            AppContext.getInstance().getActivityRouter().openUserPageForResult(this, 0, null, 811);
        }
    }

    /**
     * Sends a like on a comment with target_type "1" and action "0". The adapter applies it once
     * REQUEST_LIKE_COMMENT succeeds.
     */
    private void likeComment(CommentBean comment) {
        if (comment == null) return;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("params[game]", gameType);
        params.put("params[target_type]", "1");
        params.put("params[target_id]", comment.getId());
        params.put("params[action]", "0");
        matchDetailDao.likeComment(params, REQUEST_LIKE_COMMENT);
    }

    /**
     * While the expanded bar is open, a tap only collapses it. Otherwise the tapped comment
     * becomes the reply target.
     */
    @Override
    public void onItemClick(int position, CommentBean comment, View anchor) {
        if (comment == null) return;
        NetworkUtil.checkNetwork(this);
        if (commentBar.isExpandBarShown()) {
            resetCommentBar();
        } else {
            selectedComment = comment;
            selectedPosition = position;
            prepareReply();
        }
    }

    /**
     * The long-pressed comment is stored in menuComment, not selectedComment, and the popup is
     * placed using the top of the comment bar.
     */
    @Override
    public void onItemLongClick(int position, CommentBean comment, View anchor) {
        if (comment == null) return;
        menuComment = comment;
        selectedPosition = position;
        commentPopup = CommentDialogHelper.buildCommentDialog(this, menuComment, anchor,
                commentMenuClickListener, true);
        CommentDialogHelper.showCommentDialog(this, commentPopup, anchor, getCommentBarTop());

    }

    /**
     * getLocationOnScreen fills x and y, and index 1 is the bar's top edge in screen pixels.
     */
    protected int getCommentBarTop() {
        int commentBarPosition[] = new int[2];
        commentBar.getLocationOnScreen(commentBarPosition);
        return commentBarPosition[1];
    }

    /**
     * The generic hint is restored only when the text is empty, so a draft reply keeps its text.
     */
    protected void resetCommentBar() {
        KeyboardUtils.hideKeyboard(commentBar.getEditText());
        commentBar.hideExpandBar();
        if (commentBar.getEditText().getText().length() == 0) {
            commentBar.getEditText().setHint(getString(R.string.comments_hint));
        }
    }

    /**
     * Comment bar related
     */

    /**
     * View.OnTouchListener Interface
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    /**
     * The old text is cleared before the expanded bar opens. The reply hint is shown only when a
     * target comment is set.
     */
    private void prepareReply() {
        KeyboardUtils.showKeyboard(commentBar.getEditText());
        commentBar.getEditText().setText("");
        commentBar.showExpandBar();
        if (selectedComment != null) {
            commentBar.getEditText().setHint(
                    getString(R.string.global_reply) + selectedComment.getUser_name());
        }
    }

    /**
     * Tapping the count collapses the bar and jumps to the first comment. A team pick is only
     * stored and is sent together with the next comment.
     */
    private void initCommentBar() {
        commentBar.setCountLayoutVisible(true);
        commentBar.setListener(new CommentBar.CommentBarListener() {
            @Override
            public void onCountClick() {
                commentBar.hideExpandBar();
                scrollToTop();
            }

            @Override
            public void onLikeClick() {
            }

            @Override
            public void onTeamSelected(String teamId) {
                selectedTeamId = teamId;
            }
        });

        commentBar.getSendButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendCommentIfAllowed(true);
            }
        });

        commentBar.getEditText().addTextChangedListener(
                TextLengthLimiter.createLengthLimitWatcher(AppConfig.MAX_IMAGE_HEIGHT,
                        commentBar.getEditText()));
    }

    /**
     * Checks run in a fixed order: login, then empty text, then network, then the rate limit and
     * in-flight flag. needGotoLogin is false when retrying after the login screen, so a user who
     * is still logged out is not sent back to it.
     */
    private void sendCommentIfAllowed(boolean needGotoLogin) {
        if (!AppContext.getInstance().getUserManager().isLoggedIn()) {
            if (needGotoLogin) {
                Bundle data = new Bundle();
                data.putInt("from", 808);
                AppContext.getInstance().getActivityRouter().openUserPageForResult(this, 0, data, 808);
            }
        } else if (commentBar.getEditText().getText().toString().isEmpty()) {
            ToastUtil.showToast(getApplicationContext(), getString(R.string.comment_empty));
        } else if (!NetworkUtil.isNetworkAvailable(this)) {
            NetworkUtil.checkNetwork(this);
        } else if (SendTimeLimitHelper.getInstance().isTopicCommentEnable() && !sendingComment) {
            // The countdown starts before the request. onSendFailed or the cancel listener resets
            // it if the send does not go through.
            SendTimeLimitHelper.getInstance().countdownLimitTime(1);
            showSendingDialog();
            sendingComment = true;
            sendComment();
        } else {
            ToastUtil.showToast(this, getString(R.string.comment_too_often));
        }
    }

    /**
     * A reply collapses the bar as soon as parent_id is added. The text sent is the trimmed
     * content.
     */
    private void sendComment() {
        String content = commentBar.getEditText().getText().toString().trim();
        HashMap<String, String> params = new HashMap<String, String>();
        if (selectedComment != null) {
            params.put("params[parent_id]", selectedComment.getId());
            resetCommentBar();
        }
        params.put("params[game]", gameType);
        params.put("params[item_id]", topicId);
        params.put("params[match_id]", matchId);
        params.put("params[content]", content);
        matchDetailDao.sendComment(params, REQUEST_SEND_COMMENT, COMMENT_TAG);

        // The support request is sent together with the comment, only when the user has no
        // supported team yet and picked one in the bar.
        if (TextUtils.isEmpty(supportTeamId) && !TextUtils.isEmpty(selectedTeamId)) {
            HashMap<String, String> supportParams = new HashMap<String, String>();
            supportParams.put("params[game]", gameType);
            supportParams.put("params[match_id]", matchId);
            supportParams.put("params[team_id]", selectedTeamId);
            matchDetailDao.supportMatchTeam(supportParams, REQUEST_SUPPORT_MATCH_TEAM);
        }
    }

    /**
     * Shared reset for failed or empty responses. It frees the rate-limit slot, closes the dialog
     * and allows sending again.
     */
    private void onSendFailed() {
        SendTimeLimitHelper.getInstance().resetLimitTime(1);
        dismissSendingDialog();
        sendingComment = false;
    }

    /**
     * LoadingDialog related
     */
    private void showSendingDialog() {
        if (sendingDialog == null) {
            sendingDialog = new LoadingDialog(this);
        }
        sendingDialog.show(getString(R.string.sending_comment));
        sendingDialog.setCancelable(true);
        sendingDialog.setOnCancelListener(sendCancelListener);
    }

    private void dismissSendingDialog() {
        if (sendingDialog != null) {
            sendingDialog.dismiss();
        }
    }

    /**
     * Activity Result & Life Cycle
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 806:
                break;
            case 808: //send on not login
                sendCommentIfAllowed(false);
                break;
            case 811:
                if (AppContext.getInstance().getUserManager().isLoggedIn()) {
                }
                break;
        }
    }

    /**
     * Releases the DAO after the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        matchDetailDao.onRelease();
    }

    /**
     * The analytics page start here and the page end in onPause use the same page name, so each
     * visible period is recorded as one page view.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ReminderDetailsMatch");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ReminderDetailsMatch");
        MobclickAgent.onPause(this);
    }
}
