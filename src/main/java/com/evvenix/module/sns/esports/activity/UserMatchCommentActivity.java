/*
 * Shows the user comments of one match topic as a paged list and lets the user post comments,
 * reply, like, copy or report a comment, and pick a team to support. Every network call goes
 * through one MatchDetailDao with a request flag, and all responses come back to onSuccess or
 * onError, which branch on that flag. The lastId field is the paging cursor: "0" reloads from the
 * start, and any other value continues after that comment id. The sending field and
 * SendTimeLimitHelper together allow only one comment send at a time, and a cancel or a failure
 * releases both.
 */
package com.evvenix.module.sns.esports.activity;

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

import com.evvenix.EsportsConfig;
import com.evvenix.account.AccountManager;
import com.evvenix.bean.BaseBean;
import com.evvenix.util.ClipboardUtil;
import com.evvenix.module.sns.R;
import com.evvenix.module.sns.esports.adapter.CommentListAdapter;
import com.evvenix.module.sns.esports.bean.CommentsCountBean;
import com.evvenix.module.sns.esports.bean.MatchDetailBean;
import com.evvenix.module.sns.esports.bean.SupportTeamBean;
import com.evvenix.module.sns.esports.util.CommentTextWatcherFactory;
import com.evvenix.module.sns.esports.dao.MatchDetailDao;
import com.evvenix.module.sns.esports.widget.CommentBar;
import com.evvenix.module.sns.topic.CommentDialogHelper;
import com.evvenix.module.sns.topic.SendTimeLimitHelper;
import com.evvenix.module.sns.topic.activity.ReporterActivity;
import com.evvenix.module.sns.topic.bean.CommentBean;
import com.evvenix.module.sns.topic.bean.TopicCommentsBean;
import com.evvenix.support.component.util.ActivityUtil;
import com.evvenix.support.component.util.LoadingDialog;
import com.evvenix.support.component.util.NetworkUtil;
import com.evvenix.support.component.util.ToastUtil;
import com.evvenix.support.component.volley.ResponseListener;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.lib.chatwidget.KeyboardUtil;
import com.evvenix.ui.BaseActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * 赛事详情-用户评论
 */
public class UserMatchCommentActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
		View.OnTouchListener, CommentListAdapter.CommentActionListener, ResponseListener {
	/**
	 * Tag given to the DAO for all requests from this screen, so onDestroy can release them
	 * together.
	 */
	public static final String ACTIVITY_TAG          = "UserMatchCommentActivity";
	/**
	 * Tag used only for the send-comment request, so cancelling the sending dialog aborts the send
	 * and leaves the list and count requests running.
	 */
	public static final String COMMENT_REQUEST_TAG   = "UserMatchCommentActivit_COMMENT";
	public static final String EXTRA_GAME            = "ext_game";
	public static final String EXTRA_MATCH_ID        = "match_id";
	public static final String EXTRA_TOPIC_ID        = "topic_id";
	public static final String EXTRA_LAST_ID         = "last_id";
	/**
	 * The request flags come back in onSuccess and onError to tell the responses apart, so each
	 * one must stay unique within this screen.
	 */
	public static final int    REQUEST_NEW_COMMENTS  = 1000;
	protected static final int REQUEST_LIKE         = 1001;
	public static final int    REQUEST_SEND_COMMENT  = 1002;
	public static final int    REQUEST_MATCH_DETAIL  = 1003;
	public static final int    REQUEST_SUPPORT_TEAM  = 1004;
	public static final int    REQUEST_SUPPORT_MATCH = 1005;
	public static final int    REQUEST_COMMENTS_COUNT= 1006;
	private SwipeRefreshLayout swipeRefreshLayout;
	private LinearLayoutManager layoutManager;
	private RecyclerView recyclerView;
	private View loadingFooter;
	/**
	 * 刷新Header
	 */
	private View refreshHeader;

	private CommentListAdapter adapter;
	private MatchDetailDao     matchDetailDao;
	private TopicCommentsBean  commentsData;
	private String             gameId;
	private String             matchId;
	/**
	 * Paging cursor sent as last_id; "0" asks for the first page, and otherwise it holds the id of
	 * the last comment already loaded.
	 */
	private String             lastId;
	private String             topicId;
	/**
	 * True from the moment a send starts until its response, failure or cancel; trySendComment
	 * refuses a second send while it is set.
	 */
	private boolean            sending         = false;
	private int                replyPosition   = 0;
	/**
	 * Comment being replied to; when it is set, doSendComment adds its id as parent_id, and a
	 * successful send clears it.
	 */
	private CommentBean        replyTarget     = null;
	private CommentBean        menuTarget      = null;
	private CommentBar         commentBar;
	private PopupWindow        popupWindow     = null;
	private LoadingDialog      sendingDialog    = null;
	private MatchDetailBean    matchDetail     = null;
	/**
	 * Team chosen in the comment bar but not yet submitted; it is sent with the next comment only
	 * if supportedTeamId is still empty.
	 */
	private String             pendingTeamId   = null;
	/**
	 * Team the server reports as already supported; once it is set, no further support request is
	 * sent.
	 */
	private String             supportedTeamId = null;

	/**
	 * Loads the next page once scrolling stops with the bottom reached; with 20 items this fires
	 * when the last visible position is 19 or more.
	 */
	private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			int totalItemCount = adapter.getDataCount();
			int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
			int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
			// firstVisibleItem > 0 requires the list to be scrolled away from the top, so a short
			// list that fits on screen never triggers paging.
			if ((newState == RecyclerView.SCROLL_STATE_IDLE) && firstVisibleItem > 0 && (lastVisibleItem >= (totalItemCount - 1))) {
				loadMore();
			}
		}
	};

	/**
	 * Handles the copy and report entries of the comment popup and acts on menuTarget, then clears
	 * it so a stale comment is never acted on twice.
	 */
	private View.OnClickListener menuClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (popupWindow != null) {
				popupWindow.dismiss();
				NetworkUtil.checkNetwork(UserMatchCommentActivity.this);
				// menuTarget is set by onCommentMenuClick and cleared after copy or report; it is
				// kept apart from replyTarget so the menu never changes the reply target.
				if (menuTarget == null) {
					return;
				}
				int id = v.getId();
				if (id == R.id.copy) {
					String content = menuTarget.getContent();
					ClipboardUtil.copy(UserMatchCommentActivity.this, content);
					ToastUtil.showToast(UserMatchCommentActivity.this, getString(R.string.copy_ok));
					menuTarget = null;
				} else if (id == R.id.report) {
					reportComment(menuTarget);
					menuTarget = null;
				}
			}
		}
	};

	/**
	 * Runs when the user dismisses the sending dialog: it aborts the send by its tag and lifts the
	 * time limit and the sending flag, so the user can send again at once.
	 */
	private DialogInterface.OnCancelListener sendingCancelListener =
			new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialogInterface) {
			matchDetailDao.cancelRequest(COMMENT_REQUEST_TAG);
			SendTimeLimitHelper.getInstance().resetLimitTime(1);
			sending = false;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_user_match_comment);
		initToolbar();

		if (getIntent() != null) {
			gameId = getIntent().getStringExtra(EXTRA_GAME);
			// Missing extras become empty strings so the request parameters never hold null.
			if (gameId == null) gameId = "";
			matchId = getIntent().getStringExtra(EXTRA_MATCH_ID);
			if (matchId == null) matchId = "";
			topicId = getIntent().getStringExtra(EXTRA_TOPIC_ID);
			if (topicId == null) topicId = "";
			lastId = getIntent().getStringExtra(EXTRA_LAST_ID);
			if (lastId == null) lastId = "";
			initViews();
		}
	}

	private void initToolbar() {
		Toolbar mToolbar = (Toolbar) findViewById(R.id.id_toolbar);
		mToolbar.setTitleTextAppearance(this, R.style.ToolBarTitleTextApperance);
		mToolbar.setTitle(R.string.match_comment);
		setSupportActionBar(mToolbar);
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
		boolean result = false;
		int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			// Hides the soft keyboard before finishing, so it does not stay open over the previous
			// screen.
			imm.hideSoftInputFromWindow(commentBar.getEditText().getWindowToken(),0);
			ActivityUtil.finishActivity(this);
			return true;
		}
		if (itemId == R.id.menu_to_match_detail) {
			// Opens the match detail screen, passing the match and game ids under this class's
			// extra keys.
			Intent intent = new Intent(this, SportDetailActivity.class);
			intent.putExtra(EXTRA_MATCH_ID, matchId);
			intent.putExtra(EXTRA_GAME, gameId);
			ActivityUtil.startActivity(this, intent);
			return true;
		}
		if (!result) {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	/**
	 * 初始化刷新Header
	 */
	private void initRefreshHeader() {
		// Runs again after every successful page load, so it finds the header view and attaches
		// the button listener each time.
		refreshHeader = findViewById(R.id.layout_refresh_header);
		final TextView originalBtn = (TextView) refreshHeader.findViewById(R.id.originalBtn);
		originalBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Restarts from the first page; because fetchNewComments stores "0" in lastId, the
				// response replaces the list instead of appending to it.
				lastId = "0";
				fetchNewComments(lastId, false);
				originalBtn.setVisibility(View.GONE);
			}
		});
	}

	private void initViews() {
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
		swipeRefreshLayout.setOnRefreshListener(this);
		swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.t_7));
		recyclerView = (RecyclerView) findViewById(R.id.recyclerview);

		layoutManager = new LinearLayoutManager(this);
		commentBar = (CommentBar) findViewById(R.id.commentBar);
		commentBar.bindInputWatcher(EsportsConfig.COMMENT_MAX_LENGTH);

		recyclerView.setLayoutManager(layoutManager);

		// The activity is passed three times, as context, action listener and response listener.
		adapter = new CommentListAdapter(this, this, this);
		adapter.setLikeDisabled(false);
		loadingFooter = getLayoutInflater().inflate(R.layout.global_empty_loading, recyclerView, false);
		adapter.addFooterView(loadingFooter);
		recyclerView.setAdapter(adapter);
		recyclerView.addOnScrollListener(scrollListener);
		recyclerView.setOnTouchListener(this);

		// The DAO and its listener must exist before the fetches below, because each fetch calls
		// it and each response is delivered through it.
		matchDetailDao = new MatchDetailDao(ACTIVITY_TAG);
		matchDetailDao.setListener(this);

		fetchMatchDetail(true);
		fetchSupportTeam(false);

		initCommentBar();
		fetchCommentsCount();
		// The first page uses whatever last id came with the intent, so the list can open at a
		// given position rather than at the top.
		fetchNewComments(lastId, false);
	}

	public void scrollToTop() {
		layoutManager.scrollToPositionWithOffset(0, 0);
	}

	/**
	 * Uses the id of the adapter's last comment as the cursor; with an empty adapter it keeps the
	 * current lastId.
	 */
	private void loadMore() {
		showLoadingFooter();
		CommentBean lastBean = adapter.getLastItem();
		if (lastBean != null) {
			lastId = lastBean.getId();
		}
		fetchNewComments(lastId, false);
	}

	@Override
	public void onRefresh() {
		lastId = "0";
		fetchSupportTeam(false);
		fetchNewComments(lastId, false);
		fetchCommentsCount();
	}

	/**
	 * The parameter shadows the field; storing it in the field first lets onSuccess check whether
	 * this response answers a reload, when lastId is "0".
	 */
	public void fetchNewComments(final String lastId, boolean showLoading) {
		this.lastId = lastId;
		HashMap<String, String> params = new HashMap<>();
		params.put("params[game]", gameId);
		params.put("params[item_id]", topicId);
		params.put("params[last_id]", this.lastId);
		matchDetailDao.fetchMatchNewComments(params, REQUEST_NEW_COMMENTS, showLoading);
	}

	protected void fetchMatchDetail(boolean showLoading) {
		HashMap<String, String> params = new HashMap<>();
		params.put("params[game]", gameId);
		params.put("params[match_id]", matchId);
		matchDetailDao.fetchMatchDetail(params, REQUEST_MATCH_DETAIL, showLoading);
	}

	protected void fetchSupportTeam(boolean showLoading) {
		HashMap<String, String> params = new HashMap<>();
		params.put("params[game]", gameId);
		params.put("params[match_id]", matchId);
		matchDetailDao.fetchSupportMatchTeam(params, REQUEST_SUPPORT_TEAM, showLoading);
	}

	protected void fetchCommentsCount() {
		HashMap<String, String> params = new HashMap<>();
		params.put("params[game]", gameId);
		params.put("params[item_id]", topicId);
		matchDetailDao.fetchCommentsCount(params, REQUEST_COMMENTS_COUNT);
	}

	/**
	 * Both footer states share one view; the progress bar is shown while loading and hidden once a
	 * response or error arrives.
	 */
	private void showLoadingFooter() {
		loadingFooter.findViewById(R.id.progressbar).setVisibility(View.VISIBLE);
		((TextView) loadingFooter.findViewById(R.id.hint)).setText(R.string.loading);
	}

	private void showNoMoreFooter() {
		loadingFooter.findViewById(R.id.progressbar).setVisibility(View.GONE);
		((TextView) loadingFooter.findViewById(R.id.hint)).setText(R.string.no_more_content);
	}

	/**
	 * Does nothing when offline; otherwise it passes the comment's id, title, content, author name
	 * and image count to the report screen.
	 */
	protected void reportComment(CommentBean comment) {
		if (!NetworkUtil.isNetworkAvailable(UserMatchCommentActivity.this)) {
			return;
		}

		Intent intent = new Intent();
		intent.setClass(UserMatchCommentActivity.this, ReporterActivity.class);
		String targetId = comment.getId();
		String reportTitle = comment.getTitle();
		String reportContent = comment.getContent();
		String reportName = comment.getUser_name();
		intent.putExtra("type", "1");
		intent.putExtra("game", gameId);
		intent.putExtra("targetId", targetId);
		intent.putExtra("report_title", reportTitle);
		intent.putExtra("report_content", reportContent);
		intent.putExtra("report_name", reportName);
		intent.putExtra("imagesize", comment.getImage_count());
		ActivityUtil.startActivity(UserMatchCommentActivity.this, intent);
	}

	@Override
	public void onSuccess(int requestFlag, BaseBean result) {
		switch (requestFlag) {
			// Stops the refresh spinner and switches the footer before the null check below, so a
			// page load never leaves them spinning, even on an empty result.
			case REQUEST_NEW_COMMENTS:
				swipeRefreshLayout.setRefreshing(false);
				showNoMoreFooter();
				break;

			default:
				break;
		}
		// A null result also ends any pending send, so the dialog and time limit are not left
		// active.
		if (result == null) {
			resetSendState();
			return;
		}
		try {
			switch (requestFlag) {
				case REQUEST_NEW_COMMENTS:
					commentsData = (TopicCommentsBean) result;
					if (commentsData != null && commentsData.getData() != null) {
						initRefreshHeader();
						// The second argument is true only for a load that started from "0", which
						// tells the adapter this is a fresh first page.
						adapter.setComments(commentsData.getData(), "0".equals(lastId));
					}
					break;

				case REQUEST_LIKE:
					adapter.onLikeSuccess();
					break;

				case REQUEST_SEND_COMMENT:
					// The dialog and sending flag are cleared whatever the code is; only code
					// "200" clears the draft, drops the reply target and reloads from the top.
					dismissSendingDialog();
					sending = false;
					if (result.getCode().equals("200")) {
						replyTarget = null;
						ToastUtil.showToast(getApplicationContext(), getString(R.string.comment_send_success));
						commentBar.getEditText().setText("");
						onRefresh();
					}
					// Collapses the bar and hides the keyboard whether or not the send succeeded;
					// on failure the typed text stays for a retry.
					resetCommentInput();
					break;

				case REQUEST_MATCH_DETAIL:
					matchDetail = (MatchDetailBean) result;
					if (matchDetail != null && matchDetail.getData() != null) {
						// Passes the match's teams to the comment bar, which needs them before the
						// user can pick one.
						commentBar.setTeams(matchDetail.getData().getTeams());
					}
					break;

				case REQUEST_SUPPORT_TEAM:
					SupportTeamBean supportTeamBean = (SupportTeamBean) result;
					if (supportTeamBean != null && supportTeamBean.getData() != null) {
						supportedTeamId = supportTeamBean.getData().getId();
						commentBar.setSupportedTeam(supportedTeamId);
					}
					break;

				case REQUEST_SUPPORT_MATCH:
					// A successful support request fetches the supported team again, which fills
					// supportedTeamId and stops further support requests.
					if (result.getCode().equals("200")) {
						fetchSupportTeam(false);
					}
					break;

				case REQUEST_COMMENTS_COUNT:
					CommentsCountBean countBean = (CommentsCountBean) result;
					if (countBean != null && countBean.getData() != null) {
						commentBar.setCommentsCount(countBean.getData().getComment_count());
					}
					break;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onStart(int requestFlag) {

	}

	@Override
	public void onError(VolleyError ex, int requestFlag) {
		// Nothing is updated once the activity is finishing.
		if (isFinishing()) {
			return;
		}
		// Every failed request resets the send state, so a failed send releases the dialog, the
		// flag and the time limit.
		resetSendState();
		switch (requestFlag) {
			case REQUEST_NEW_COMMENTS:
				swipeRefreshLayout.setRefreshing(false);
				showNoMoreFooter();
				break;

			default:
				break;
		}
	}

	/**
	 * Silently ignores a null comment; the success callback calls adapter.onLikeSuccess without
	 * naming the comment.
	 */
	private void likeComment(final CommentBean bean) {
		if (bean == null) {
			return;
		}
		HashMap<String, String> params = new HashMap<>();
		params.put("params[game]", gameId);
		params.put("params[target_type]", "1");
		params.put("params[target_id]", bean.getId());
		params.put("params[action]", "0");
		matchDetailDao.likeComment(params, REQUEST_LIKE);
	}

	private void dismissSendingDialog() {
		if (sendingDialog != null) {
			sendingDialog.dismiss();
		}
	}

	@Override
	public void onCommentLikeClick(CommentBean comment) {
		if (AccountManager.getInstance().getLoginState().isLogin()) {
			likeComment(comment);
		} else {
			// A logged-out user is sent to login with request code 111, which onActivityResult
			// handles.
			AccountManager.getInstance().getLoginHelper().gotoLogin(UserMatchCommentActivity.this, 0, null, 111);
		}
	}

	@Override
	public void onCommentReplyClick(int position, CommentBean comment, View view) {
		if (comment == null) {
			return;
		}
		NetworkUtil.checkNetwork(UserMatchCommentActivity.this);
		// Works as a toggle: if the input bar is already open, a reply tap closes it instead of
		// switching the reply target.
		boolean isInputShowing = commentBar.isExpanded();
		if (isInputShowing) {
			resetCommentInput();
			return;
		}
		replyTarget = comment;
		replyPosition = position;
		showReplyInput();
	}

	@Override
	public void onCommentMenuClick(int pos, CommentBean comment, View view) {
		if (comment == null) {
			return;
		}
		// The popup works on menuTarget rather than replyTarget, so copying or reporting never
		// changes a reply in progress.
		menuTarget = comment;
		replyPosition = pos;
		popupWindow = CommentDialogHelper.buildCommentDialog(UserMatchCommentActivity.this, comment, view, menuClickListener, true);
		CommentDialogHelper.showCommentDialog(UserMatchCommentActivity.this, popupWindow, view, getCommentBarY());
	}

	/**
	 * 评论栏在屏幕上的Y坐标
	 */
	protected int getCommentBarY() {
		// Index 1 of the array filled by getLocationOnScreen is the Y coordinate, which the popup
		// uses to place itself relative to the comment bar.
		int[] location = new int[2];
		commentBar.getLocationOnScreen(location);
		return location[1];
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		return false;
	}

	protected void resetCommentInput() {
		KeyboardUtil.hideKeyboard(commentBar.getEditText());
		commentBar.collapse();
		// The default hint comes back only when the box is empty; when text remains, the reply
		// hint is left in place.
		if (commentBar.getEditText().getText().length() == 0) {
			commentBar.getEditText().setHint(getString(R.string.comments_hint));
		}
	}

	private void showReplyInput() {
		KeyboardUtil.showKeyboard(commentBar.getEditText());
		// Opening a reply discards any draft, so the reply starts empty under a hint naming the
		// author it answers.
		commentBar.getEditText().setText("");
		commentBar.expand();
		if (replyTarget != null) {
			commentBar.getEditText().setHint(getString(R.string.global_reply) + replyTarget.getUser_name());
		}
	}

	private void initCommentBar() {
		commentBar.expandBar(true);
		commentBar.setOnCommentListener(new CommentBar.CommentActionListener() {
			@Override
			public void onCountClicked() {
				// Tapping the count collapses the bar and jumps the list to the first comment.
				commentBar.collapse();
				scrollToTop();
			}

			@Override
			public void onTeamSelected(String teamId) {
				// Only records the choice here; doSendComment submits it together with the next
				// comment.
				pendingTeamId = teamId;
			}
		});
		commentBar.getSendButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				trySendComment(true);
			}
		});
		commentBar.getEditText().addTextChangedListener(CommentTextWatcherFactory.create(EsportsConfig.COMMENT_MAX_LENGTH,commentBar.getEditText()));
	}

	/**
	 * Checks run in this order: login, empty text, network, then the rate limit and the sending
	 * flag; the first check that fails ends the attempt.
	 */
	private void trySendComment(boolean showLogin) {
		if (!AccountManager.getInstance().getLoginState().isLogin()) {
			// Only the send button opens the login screen; the retry from onActivityResult passes
			// false, so a user who backs out of login is not sent there again.
			if (showLogin) {
				Bundle args = new Bundle();
				args.putInt("from", 108);
				AccountManager.getInstance().getLoginHelper().gotoLogin(UserMatchCommentActivity.this,
						0, args,
						108);
			}
			return;
		}
		// The empty check uses the untrimmed text, while doSendComment sends the trimmed text.
		if (commentBar.getEditText().getText().toString().isEmpty()) {
			ToastUtil.showToast(getApplicationContext(), getString(R.string.comment_empty));
			return;
		}

		if (!NetworkUtil.isNetworkAvailable(UserMatchCommentActivity.this)) {
			NetworkUtil.checkNetwork(this);
			return;
		}

		if (SendTimeLimitHelper.getInstance().isTopicCommentEnable() && !sending) {
			// The time limit starts before the request goes out; a cancel or failure resets it
			// with the same argument, 1.
			SendTimeLimitHelper.getInstance().countdownLimitTime(1);
			showSendingDialog();
			sending = true;
			doSendComment();
		} else {
			ToastUtil.showToast(UserMatchCommentActivity.this, getString(R.string.comment_too_often));
		}
	}

	private void doSendComment() {
		String content = commentBar.getEditText().getText().toString().trim();
		HashMap<String, String> values = new HashMap<>();
		if (replyTarget != null) {
			values.put("params[parent_id]", replyTarget.getId());
			// A reply closes the input bar at once, while a top-level comment keeps it open until
			// the response arrives.
			resetCommentInput();
		}
		values.put("params[game]", gameId);
		values.put("params[item_id]", topicId);
		values.put("params[match_id]", matchId);
		values.put("params[content]", content);
		matchDetailDao.sendComment(values, REQUEST_SEND_COMMENT, COMMENT_REQUEST_TAG);

		// The support request goes out in parallel with the comment and does not wait for the
		// comment's response.
		if (TextUtils.isEmpty(supportedTeamId) && !TextUtils.isEmpty(pendingTeamId)) {
			HashMap<String, String> params = new HashMap<>();
			params.put("params[game]", gameId);
			params.put("params[match_id]", matchId);
			params.put("params[team_id]", pendingTeamId);
			matchDetailDao.supportMatchTeam(params, REQUEST_SUPPORT_MATCH);
		}
	}

	private void resetSendState() {
		SendTimeLimitHelper.getInstance().resetLimitTime(1);
		dismissSendingDialog();
		sending = false;
	}

	private void showSendingDialog() {
		// One dialog is created lazily and reused, and it is made cancelable and given the cancel
		// listener again each time it is shown.
		if (sendingDialog == null) {
			sendingDialog = new LoadingDialog(this);
		}
		sendingDialog.show(getString(R.string.sending_comment));
		sendingDialog.setCancelable(true);
		sendingDialog.setOnCancelListener(sendingCancelListener);
	}

	/**
	 * When it runs, it fetches from the current lastId, and its flag controls only whether the DAO
	 * shows a loading indicator.
	 */
	private class ReloadRunnable implements Runnable {
		private boolean reload;

		public ReloadRunnable(boolean reload) {
			this.reload = reload;
		}

		@Override
		public void run() {
			fetchNewComments(lastId, reload);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 108:
				// Request code 108 comes from the login started by trySendComment; the retry
				// passes false, so it sends if the user is now logged in and otherwise stops
				// quietly.
				trySendComment(false);
				break;

			case 111:
				if (AccountManager.getInstance().getLoginState().isLogin()) {
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the DAO after the activity is destroyed.
		matchDetailDao.onRelease();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The page name and the onResume and onPause calls to the Umeng analytics agent must stay
		// paired between onResume and onPause for page timing to be recorded.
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
