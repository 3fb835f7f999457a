/*
 * Shows a news item's comments in a pull-to-refresh list and lets the user post, reply to, upvote,
 * copy, report and delete them. Every server call goes through one TopicDao whose results come
 * back to onSuccess, onStart or onError keyed by a request number: 100 for the list fetch, 106
 * upvote, 107 send, 101 delete. Paging is driven by the lastId field: empty means the first page,
 * which replaces the adapter data, otherwise the id of the last row is sent and the result is
 * appended. isLoading stops overlapping list fetches and isSending stops double sends; the
 * response callbacks clear both. Actions that need a login open the user page for a result and
 * resume in onActivityResult.
 */
package com.evvenix.module.sns.news;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.evvenix.AppConfig;
import com.evvenix.base.AppContext;
import com.evvenix.bean.BaseBean;
import com.evvenix.bean.ListBean;
import com.evvenix.bean.Params;
import com.evvenix.commonutils.ClipboardHelper;
import com.evvenix.module.sns.R;
import com.evvenix.module.sns.topic.CommentDialogHelper;
import com.evvenix.module.sns.topic.SendTimeLimitHelper;
import com.evvenix.module.sns.topic.TopicDao;
import com.evvenix.module.sns.topic.activity.ReporterActivity;
import com.evvenix.module.sns.topic.bean.CommentBean;
import com.evvenix.module.sns.topic.bean.TopicCommentsBean;
import com.evvenix.module.sns.topic.callback.CommentActionListener;
import com.evvenix.module.sns.topic.utils.TopicLayoutUtils;
import com.evvenix.module.sns.topic.widget.EditBar;
import com.evvenix.module.sns.topic.widget.ToolBarLayout;
import com.evvenix.support.component.util.ActivityLauncher;
import com.evvenix.support.component.util.EmptyViewFactory;
import com.evvenix.support.component.util.LoadingDialog;
import com.evvenix.support.component.util.NetworkUtil;
import com.evvenix.support.component.util.ToastUtil;
import com.evvenix.support.component.volley.ResponseListener;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.lib.chatwidget.KeyboardUtils;
import com.evvenix.support.lib.dialogs.DialogButtonListener;
import com.evvenix.support.lib.dialogs.SimpleDialogFragment;
import com.evvenix.support.lib.pullToRefresh.PullToRefreshBase;
import com.evvenix.support.lib.pullToRefresh.PullToRefreshListView;
import com.evvenix.support.lib.pullToRefresh.RetryListener;
import com.evvenix.support.lib.pullToRefresh.ui.OnAdapterItemClickListener;
import com.evvenix.ui.BaseActivity;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 新闻评论列表界面
 */
public class NewsCommentsActivity extends BaseActivity implements CommentActionListener, ResponseListener, DialogButtonListener, RetryListener {
    /**
     * Also used as the request tag for sending a comment, so cancelRequest(TAG) in cancelListener
     * aborts an in-flight send.
     */
    public static final String TAG = "NewsCommentsActivity";

    /** 全部评论模式 */
    public static final int MODE_NORMAL = 0;
    /** 从最新评论进入模式 */
    public static final int MODE_LAST_COMMENT = 1;

    /** 传入新闻ID */
    public static final String EXTRA_NEWS_ID = "NewsId";
    /** 评论的起始id，排除置顶评 */
    public static final String EXTRA_LAST_ID = "LastId";
    /** 传入进入模式 */
    public static final String EXTRA_NEWS_MODE = "NewsMode";

    /** 评论的listView */
    protected PullToRefreshListView pullRefreshList;
    /** 空界面 */
    private View emptyView;

    /**
     * Turns pull-down refresh and load-more events from the list into clearHeaderAndReload and
     * paged loadComments calls.
     */
    private CommentPageHelper pageHelper;
    private NewsCommentsAdapter commentAdapter;
    /** 评论输入框 */
    private EditBar editBar;
    /** 游戏标识 */
    private String gameCode;
    /** 表情输入框 */
    private ToolBarLayout toolBar;
    /** 评论根视图 */
    private RelativeLayout container;
    /** 评论请求的起始 */
    protected String lastId = "";

    /** 数据是否在加载中 */
    protected boolean isLoading = false;
    /** 当前被选中的评论列表条目id */
    protected int selectedPosition = 0;
    /** 选中的评论 */
    protected CommentBean selectedComment = null;
    /** 长按弹窗的评论 */
    protected CommentBean menuComment = null;
    /** 评论对话框 */
    protected PopupWindow commentPopup = null;

    /**
     * Last list response; it stays null until the first fetch succeeds, which onStart uses to
     * decide whether to show the full-page loading view, and getListBean hands it to the page
     * helper.
     */
    private TopicCommentsBean commentsBean = null;
    private TopicDao topicDao = null;
    /**
     * Created lazily in showSendingDialog and reused for later sends.
     */
    private LoadingDialog progressDialogHelper = null;

    /** 头部视图 */
    private View headerView = null;
    /** 上一次点赞的位置 */
    private int upPosition = -1;
    /** 新闻Id */
    private String newsId = "";
    /** 页面进入模式 */
    private int newsMode = MODE_NORMAL;
    /**
     * True from the moment a send starts until its success, error, null result or cancel, and
     * blocks a second send in that window.
     */
    private boolean isSending = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_comments);

        if (getIntent() == null) {
            finish();
        } else {
            topicDao = new TopicDao(this);
            topicDao.setListener(this);

            // gameCode is only forwarded in the report intent; newsMode falls back to MODE_NORMAL
            // when the extra is absent.
            newsId = getIntent().getStringExtra(EXTRA_NEWS_ID);
            gameCode = getIntent().getStringExtra("game");
            newsMode = getIntent().getIntExtra(EXTRA_NEWS_MODE, 0);

            setActionBar();
            mActionBar.setTitle(getText(R.string.comments));

            // The edit bar is set up before the list because initListView starts a fetch at once,
            // and its response and the list's touch listeners use editBar, toolBar and container.
            initEditBar();
            initListView();
        }
    }

    /**
     * 初始化评论列表
     */
    private void initListView() {
        // The empty view is only attached in onSuccess for request 100, so the empty state cannot
        // appear before the first response.
        emptyView = EmptyViewFactory.createEmptyView(this, R.drawable.empty_icon_1,
                getString(R.string.no_topic_comments),
                getResources().getColor(R.color.t_2));
        // Touching the empty area collapses the keyboard and emoji panel; returning false leaves
        // the touch to normal handling.
        emptyView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideInput();
                return false;
            }
        });

        pullRefreshList = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        // Only pull-down is enabled; older pages are fetched through pageHelper.onLoadMore rather
        // than a pull from the end.
        pullRefreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullRefreshList.setRetryListener((RetryListener) this);
        // The header has to be added before setAdapter, which older ListView versions require.
        initHeaderView();
        commentAdapter = new NewsCommentsAdapter(this, this);
        pullRefreshList.setAdapter(commentAdapter);
        pageHelper = new CommentPageHelper(this, pullRefreshList);
        // Same as the empty view: any touch on the list hides input without consuming the event.
        pullRefreshList.getRefreshableView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideInput();
                return false;
            }
        });

        // In last-comment mode the first fetch starts after the given id, and because lastId is
        // then non-empty the response is appended rather than replacing the list.
        if (newsMode == MODE_LAST_COMMENT) {
            lastId = getIntent().getStringExtra(EXTRA_LAST_ID);
        }

        // Only this first load passes refresh=true to the dao; every later reload passes false.
        loadComments(lastId, true);
    }

    /**
     * 初始化头视图
     */
    private void initHeaderView() {
        // The header exists only in last-comment mode; tapping it leaves that mode and shows the
        // full list from the top.
        if (newsMode == MODE_LAST_COMMENT) {
            headerView = LayoutInflater.from(this).inflate(R.layout.header_news_comments, null);
            headerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    clearHeaderAndReload();
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
            pullRefreshList.getRefreshableView().addHeaderView(headerView);
        }
    }

    /**
     * 移除列表头部并重新加载
     */
    private void clearHeaderAndReload() {
        if (headerView != null) {
            pullRefreshList.getRefreshableView().removeHeaderView(headerView);
        }
        // Resetting mode and lastId first makes the next list response replace the adapter data.
        // If a fetch is still running, loadComments ignores this call even though both fields have
        // already been reset.
        newsMode = MODE_NORMAL;
        lastId = "";
        loadComments(lastId, false);
    }

    /**
     * 初始化评论输入框
     */
    private void initEditBar() {
        editBar = (EditBar) findViewById(R.id.editBar);
        container = (RelativeLayout) findViewById(R.id.container);
        toolBar = (ToolBarLayout) findViewById(R.id.toolbar);
        // Binds the emoji panel to the edit text so that picked emoji are inserted into the
        // comment box.
        toolBar.setEditText(this, (LinearLayout) findViewById(R.id.root_layout), editBar.getEditText());
        editBar.setEditHint(R.string.comments_hint);
        editBar.getSendBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                checkAndSendComment();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        // Only text and emoji input are offered; the extra-actions button is disabled and hidden.
        editBar.setEnableMore(false);
        editBar.getMoreBtn().setVisibility(View.GONE);
        editBar.getFaceBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                toolBar.showEmojiLayout();
                // The panel is given the current keyboard state so it can switch from the keyboard
                // to the emoji layout.
                TopicLayoutUtils.showToolBar(NewsCommentsActivity.this, toolBar, container, KeyboardUtils.isKeyboardShown(NewsCommentsActivity.this));
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        editBar.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int selectionEnd = editBar.getEditText().getSelectionEnd();
                String content = s.toString();
                if (content.contains("\ufffc")) {//这个是图片符号，会影响字数统计用
                    content = content.replace("\ufffc", "");
                    editBar.getEditText().setText(content);
                    selectionEnd = Math.min(selectionEnd, content.length());
                    editBar.getEditText().setSelection(selectionEnd);
                }

                // Caps the text at AppConfig.MAX_IMAGE_HEIGHT characters and keeps the cursor
                // within the kept part; the re-entrant call from setText is then within the limit
                // and changes nothing.
                if (AppConfig.MAX_IMAGE_HEIGHT < content.length()) {
                    String neededString = content.substring(0, AppConfig.MAX_IMAGE_HEIGHT);
                    editBar.getEditText().setText(neededString);
                    selectionEnd = Math.min(selectionEnd, AppConfig.MAX_IMAGE_HEIGHT);
                    editBar.getEditText().setSelection(selectionEnd);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // A first back press only closes the keyboard; the next one finishes the activity.
        if (KeyboardUtils.isKeyboardShown(this)) {
            hideInput();
        } else {
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The return-to-news menu appears only in last-comment mode; returning false shows no
        // options menu.
        if (newsMode == MODE_LAST_COMMENT) {
            getMenuInflater().inflate(R.menu.actionbar_menu_news_comments, menu);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean b = false;
        // Home finishes the activity. menu_return opens the news detail with newsId as "topic_id",
        // but b stays false, so that case also reaches super.
        if (item.getItemId() == android.R.id.home) {
            finish();
            b = true;
        } else if (item.getItemId() == R.id.menu_return) {
            Intent intent = new Intent(this, NewsDetailActivity.class);
            intent.putExtra("topic_id", newsId);
            ActivityLauncher.startActivity(this, intent);
        }
        return b || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 811 is the request code that onCommentUpClick uses when the user is not logged in. After
        // a login it retries the vote on the remembered row with that row's current is_up value.
        if (requestCode == 811) {
            if (AppContext.getInstance().getUserManager().isLoggedIn()) {
                if (upPosition != -1) {
                    String isUp = commentAdapter.getItem(upPosition).getIs_up();
                    upvoteComment(upPosition, isUp);
                }
            }
        } else if (requestCode == 808) {
            if (AppContext.getInstance().getUserManager().isLoggedIn()) {
                checkAndSendComment();
            }
        }
    }

    @Override
    public void onSuccess(int what, BaseBean result) {
        // A null result is handled as a failure of whichever request produced it: the send limit,
        // dialog and isSending are reset, and isLoading is cleared only for the list fetch.
        if (result == null) {
            SendTimeLimitHelper.getInstance().resetLimitTime(1);
            dismissSendingDialog();
            isSending = false;
            if (what == 100) {
                isLoading = false;
            }

            pullRefreshList.onRefreshComplete();
            pullRefreshList.hideFooter();
            return;
        }

        switch (what) {
            case 100:
                isLoading = false;
                pullRefreshList.onRefreshComplete();
                // The empty view is attached only now, after the first real response.
                pullRefreshList.setEmptyView(emptyView);
                pullRefreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

                TopicCommentsBean bean = (TopicCommentsBean) result;
                if (bean != null && bean.getData() != null) {

                    List<CommentBean> arr = new ArrayList<CommentBean>(bean.getData());

                    commentsBean = bean;
                    // An empty lastId means a first page, whose rows replace the adapter data;
                    // otherwise the page is appended, and an empty page shows the no-more footer
                    // instead.
                    if (lastId.isEmpty()) {
                        commentAdapter.setDataList(arr);
                        pullRefreshList.hideFooter();
                    } else {
                        if (arr.isEmpty()) {
                            pullRefreshList.showNoMoreFooter();
                        } else {
                            commentAdapter.addDataList(arr);
                        }

                        // In last-comment mode the footer is hidden after every page.
                        if (newsMode == MODE_LAST_COMMENT) {
                            pullRefreshList.hideFooter();
                        }

                        // arr is a copy of bean's own list, so clearing and refilling leaves
                        // commentsBean holding exactly this page's rows.
                        commentsBean.getData().clear();
                        commentsBean.getData().addAll(arr);
                    }
                    // 评论被锁定时禁用输入框
                    // Row 0 is the adapter's section title, which carries no lock flag; the
                    // last row is always a comment.
                    if (commentAdapter.getCount() > 0) {
                        // The lock flag is read from the last row, and a value of "1" disables the
                        // input box.
                        boolean isLock = commentAdapter.getItem(commentAdapter.getCount() - 1).getIs_lock().equals("1");
                        editBar.setEditEnable(!isLock);
                    }
                } else {
                    // A response without data only clears the footer and leaves the list as it
                    // was.
                    pullRefreshList.hideFooter();
                }
                break;

            case 106:
                if (result.getParams() != null) {
                    // The params carry the row position that upvoteComment passed to the dao, and
                    // the count is flipped locally without a reload. Example: good_count "12" with
                    // is_up "0" becomes "13" and "1".
                    final int position = (int) result.getParams();
                    int countNum = 0;
                    String isUp = "";
                    try {
                        countNum = Integer.parseInt(commentAdapter.getItem(position).getGood_count());
                        isUp = commentAdapter.getItem(position).getIs_up();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if ("0".equals(isUp)) { // 未点赞
                        commentAdapter.getItem(position).setGood_count(String.valueOf(countNum + 1));
                        commentAdapter.getItem(position).setIs_up("1");
                    } else if ("1".equals(isUp)) { // 已点赞
                        commentAdapter.getItem(position).setGood_count(String.valueOf(countNum - 1));
                        commentAdapter.getItem(position).setIs_up("0");
                    }
                    commentAdapter.notifyDataSetChanged();
                }
                break;
            case 107:
                // The dialog and isSending are reset whatever code comes back. Only code "200"
                // clears the reply target and the typed text, so on any other code the draft stays
                // in the box.
                dismissSendingDialog();
                isSending = false;

                if (result.getCode().equals("200")) {
                    selectedComment = null;
                    ToastUtil.showToast(getApplicationContext(), getString(R.string.comment_send_success));
                    editBar.getEditText().setText("");
                }
                hideInput();
                lastId = "";

                // Reloads the first page after 500 ms. The delayed task reads the lastId field
                // when it runs, not the value at posting time.
                editBar.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadComments(NewsCommentsActivity.this.lastId, false);
                    }
                }, 500);
                break;
            case 101:
                // A deleted comment leaves the list: reload the first page from the server.
                lastId = "";
                loadComments(lastId, false);
                break;
            default:
                break;
        }
    }

    @Override
    public void onStart(int what) {
        switch (what) {
            case 100:
                if (commentsBean == null) {
                    pullRefreshList.showLoadingView(pageHelper.getLoadingView(), "0");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onError(VolleyError error, int what) {
        // Any error stops the refresh and footer, resets the send limit and clears isSending. Only
        // a failed list fetch shows the retry view and clears isLoading.
        pullRefreshList.hideFooter();
        pullRefreshList.onRefreshComplete();
        SendTimeLimitHelper.getInstance().resetLimitTime(1);
        dismissSendingDialog();
        isSending = false;

        switch (what) {
            case 100:
                pullRefreshList.showRetryView(pageHelper.getRetryView(), this, "0");
                isLoading = false;
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestRetry() {
        // A retry from the retry view always restarts from the first page.
        lastId = "";
        loadComments(lastId, false);
    }

    @Override
    public void onRequestLoadMoreRetry() {
        // A load-more retry recomputes lastId from the current last row.
        pageHelper.onLoadMore();
    }

    private void showSendingDialog() {
        if (progressDialogHelper == null) {
            progressDialogHelper = new LoadingDialog(this);
        }
        progressDialogHelper.show(getString(R.string.sending_comment));
        // Cancelling the dialog, for example with back, runs cancelListener.
        progressDialogHelper.setOnCancelListener(cancelListener);
    }

    private void dismissSendingDialog() {
        if (progressDialogHelper != null) {
            progressDialogHelper.dismiss();
        }
    }

    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            // Aborts the send tagged with TAG and resets the rate limit and isSending, so the user
            // can send again right away.
            topicDao.cancelRequest(TAG);
            SendTimeLimitHelper.getInstance().resetLimitTime(1);
            isSending = false;
        }
    };

    /**
     * 在评论界面点击评论人头像
     */
    @Override
    public void onUserAvatarClick(CommentBean commentBean) {
        Bundle bundle = new Bundle();
        bundle.putString("user_id", commentBean.getUser_id());
        // Opens the poster's profile with page type 1 and the commenter's user_id in the bundle.
        AppContext.getInstance().getActivityRouter().openUserPage(this, 1, bundle);
    }

    /**
     * Deletion is reached through the long-press menu and its confirm dialog instead of this
     * callback.
     */
    @Override
    public void onCommentDelClick(int position) {

    }

    /**
     * 点赞或取消点赞
     */
    @Override
    public void onCommentUpClick(int position) {
        // The position is remembered so that onActivityResult can finish the vote after a login
        // with request code 811.
        upPosition = position;
        if (AppContext.getInstance().getUserManager().isLoggedIn()) {
            upvoteComment(position, commentAdapter.getItem(position).getIs_up());
        } else {
            AppContext.getInstance().getActivityRouter().openUserPageForResult(this, 0, null, 811);
        }
    }

    @Override
    public void onCommentCountClick(int position) {
    }

    @Override
    public void onCommentItemClick(int position) {

    }

    @Override
    public void onCommentItemClick(int position, CommentBean comment, View view) {
        // checkNetwork only warns; the reply flow continues either way.
        NetworkUtil.checkNetwork(this);
        selectedComment = comment;
        selectedPosition = position;
        replyToComment();
    }

    @Override
    public void onCommentItemLongClick(int position, CommentBean comment, View view) {
        // menuComment is kept apart from selectedComment, so opening the long-press menu does not
        // change the reply target.
        menuComment = comment;
        selectedPosition = position;
        commentPopup = CommentDialogHelper.buildCommentDialog(this, comment, view, commentMenuListener, true);
        // The popup is placed using the edit bar's on-screen Y, so it can be positioned relative
        // to the input bar.
        CommentDialogHelper.showCommentDialog(this, commentPopup, view, getEditBarScreenY());
    }

    @Override
    public void onSecondCommentItemClick(int groupPosition, int childPosition) {

    }

    @Override
    public void onSecondCommentLongClick(int groupPosition, int childPosition, CommentBean comment, View view) {

    }

    /**
     * 获取评论条在屏幕中的位置
     */
    private int getEditBarScreenY() {
        int[] location = new int[2];
        editBar.getLocationOnScreen(location);
        // Index 1 of getLocationOnScreen is the vertical coordinate.
        return location[1];
    }

    private class CommentPageHelper<TopicCommentsBean> extends OnAdapterItemClickListener {

        public CommentPageHelper(Context context, PullToRefreshListView listView) {
            super(context, listView);
        }

        @Override
        public ListBean getListBean() {
            // Returns null until the first list fetch succeeds.
            return commentsBean;
        }

        @Override
        public void onRefresh() {
            // Pull-down drops any last-comment header and reloads the first page.
            clearHeaderAndReload();
        }

        @Override
        public void onLoadMore() {
            // Nothing happens while the list is empty or a fetch is running. Otherwise the id of
            // the last row becomes lastId; with 20 rows, that is the id of item 19.
            if (commentAdapter.getCount() > 0 && !isLoading) {
                int lastPos = commentAdapter.getCount();
                lastId = commentAdapter.getItem(lastPos - 1).getId();
                loadComments(lastId, false);
                pullRefreshList.showLoadingFooter();
            }
        }

        @Override
        public void onListItemClick(AdapterView viewGroup, View view, int position, long id) {
        }
    }

    /**
     * This is the single path for list fetches, and it is silently skipped while isLoading is set,
     * so each request 100 must end in onSuccess or onError to clear it. The parameter shadows the
     * field, so callers set the lastId field first, because onSuccess reads the field to choose
     * between replacing and appending.
     */
    private void loadComments(String lastId, boolean refresh) {
        if (!isLoading) {
            isLoading = true;
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("params[topicId]", newsId);
            params.put("params[lastId]", lastId);
            topicDao.fetchNewsComments(params, 100, refresh, true);
        }
    }

    private void upvoteComment(int position, String isUp) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("params[target_type]", "1");
        // The dao gets the position and the current is_up value; the position comes back as the
        // result params in onSuccess for request 106.
        params.put("params[target_id]", commentAdapter.getItem(position).getId());
        params.put("params[action]", "0");
        topicDao.upComment(params, 106, position, isUp);
    }

    @Override
    public void onDestroy() {
        // The long-press popup is dismissed so its window does not outlive the activity.
        if (commentPopup != null) {
            commentPopup.dismiss();
        }
        super.onDestroy();
    }

    /**
     * The checks run in this order: login, non-empty trimmed text, network, then the rate limit
     * and isSending. Each failing check shows its own prompt and stops.
     */
    private void checkAndSendComment() {
        if (!AppContext.getInstance().getUserManager().isLoggedIn()) {
            AppContext.getInstance().getActivityRouter().openUserPageForResult(this, 0, null, 808);
            return;
        }
        String strCmt = editBar.getEditText().getText().toString().trim();
        if (strCmt.length() == 0) {
            ToastUtil.showToast(getApplicationContext(), getString(R.string.comment_empty));
            return;
        }
        if (!NetworkUtil.isNetworkAvailable(this)) {
            NetworkUtil.checkNetwork(this);
            return;
        }
        if (!SendTimeLimitHelper.getInstance().isTopicCommentEnable() || isSending) {
            ToastUtil.showToast(this, getString(R.string.comment_too_often));
            return;
        }
        // The rate-limit countdown starts before the request; a null result, an error or a cancel
        // resets it.
        SendTimeLimitHelper.getInstance().countdownLimitTime(1);
        showSendingDialog();
        isSending = true;
        doSendComment();
    }

    private void doSendComment() {
        String comment = editBar.getEditText().getText().toString().trim();
        HashMap<String, String> params = new HashMap<String, String>();
        // parentId is sent only when a comment was chosen by tapping it, which makes the post a
        // reply.
        if (selectedComment != null) {
            params.put("params[parentId]", selectedComment.getId());
        }
        params.put("params[topicId]", newsId);
        params.put("params[content]", comment);
        topicDao.sendNewsComment(params, 107, TAG);
    }

    private void replyToComment() {
        KeyboardUtils.showKeyboard(editBar.getEditText());
        // Clears the box and sets the hint to the reply label plus the commenter's name.
        editBar.getEditText().setText("");
        if (selectedComment != null) {
            editBar.getEditText().setHint(getString(R.string.global_reply) + selectedComment.getUser_name());
        }
    }

    private View.OnClickListener commentMenuListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            // The popup is always dismissed before any action, and clicks are ignored if no popup
            // or comment is set.
            if (commentPopup == null) {
                NBSEventTraceEngine.onClickEventExit();
                return;
            }
            commentPopup.dismiss();
            NetworkUtil.checkNetwork(NewsCommentsActivity.this);
            if (menuComment == null) {
                NBSEventTraceEngine.onClickEventExit();
                return;
            }
            int id = v.getId();
            // Copy and report clear menuComment at once; delete goes through the confirm dialog,
            // which uses selectedPosition instead.
            if (id == R.id.copy) {
                final String content = menuComment.getContent();
                ClipboardHelper.copyToClipboard(NewsCommentsActivity.this, content);
                ToastUtil.showToast(NewsCommentsActivity.this, getString(R.string.copy_ok));
                menuComment = null;
            } else if (id == R.id.report) {
                reportComment(menuComment);
                menuComment = null;
            } else if (id == R.id.delete) {
                showDeleteDialog();
            }
            NBSEventTraceEngine.onClickEventExit();
        }
    };

    private void reportComment(CommentBean comment) {
        // Without a network nothing happens here; the earlier checkNetwork call in the menu
        // listener is the only feedback.
        if (NetworkUtil.isNetworkAvailable(this)) {
            Intent reportIntent = new Intent();
            reportIntent.setClass(this, ReporterActivity.class);
            String id = comment.getId();
            String title = comment.getTitle();
            String content = comment.getContent();
            String userName = comment.getUser_name();
            reportIntent.putExtra("type", "1");
            reportIntent.putExtra("game", gameCode);
            reportIntent.putExtra("targetId", id);
            reportIntent.putExtra("report_title", title);
            reportIntent.putExtra("report_content", content);
            reportIntent.putExtra("report_name", userName);
            reportIntent.putExtra("imagesize", comment.getImage_count());
            ActivityLauncher.startActivity(this, reportIntent);
        }
    }

    protected void hideInput() {
        // Collapses the emoji panel and keyboard. An empty box also drops the reply target and
        // restores the normal hint, while a non-empty draft keeps its reply target.
        TopicLayoutUtils.hideToolBar(this, toolBar, container, editBar.getEditText(), false);
        KeyboardUtils.hideKeyboard(editBar.getEditText());
        if (editBar.getEditText().getText().toString().isEmpty()) {
            selectedComment = null;
            editBar.getEditText().setHint(getString(R.string.comments_hint));
        }
    }

    @Override
    public void onPositiveButtonClicked(int requestCode, Params params) {
        switch (requestCode) {
            // 1001 is the request code set in showDeleteDialog, and args1 holds the row position
            // captured when that dialog was shown.
            case 1001:
                deleteComment(params.args1);
                break;
            default:
                break;
        }
    }

    @Override
    public void onNegativeButtonClicked(int requestCode, Params params) {

    }

    @Override
    public void onNeutralButtonClicked(int requestCode, Params params) {

    }

    @SuppressWarnings("deprecation")
    private void showDeleteDialog() {
        // The position is fixed into the dialog's Params when it is shown, so a later long-press
        // on another row does not change what gets deleted.
        SimpleDialogFragment.createBuilder(this, getSupportFragmentManager())
                .setTitle(R.string.dialog_tip_title)
                .setMessage(R.string.del_comment)
                .setPositiveButtonText(R.string.positive_del)
                .setNegativeButtonText(R.string.negative_button)
                .setParams(new Params(selectedPosition))
                .setRequestCode(1001)
                .setTag("")
                .show();
    }

    private void deleteComment(int position) {
        HashMap<String, String> params = new HashMap<String, String>();
        // The row is deleted by its id; the response for request 101 then reloads the first page.
        params.put("params[id]", commentAdapter.getItem(position).getId());
        topicDao.delNewsComment(params, 101, position);
    }
}
