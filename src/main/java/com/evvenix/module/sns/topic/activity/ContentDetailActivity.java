/*
 * Base screen for one topic or news item, holding its comment list, an inline video player,
 * favouriting, comment likes, reporting and sharing. Subclasses supply the layout-specific parts
 * through the abstract hooks: the adapter, the bottom bar, header and list updates, and content
 * and comment fetches. This class wires the flows they share. Results from TopicDao and
 * MatchDetailDao come back to onSuccess and onError, which dispatch on the integer request id and
 * then call the subclass hooks. Actions that need a login open the user page for a result and
 * resume in onActivityResult by request code. Video visibility, fullscreen and keep-screen-on are
 * switched through the player helper callbacks and orientation changes.
 */
package com.evvenix.module.sns.topic.activity;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.evvenix.base.AppContext;
import com.evvenix.bean.BaseBean;
import com.evvenix.bean.ListBean;
import com.evvenix.bean.Params;
import com.evvenix.bean.VideoBean;
import com.evvenix.model.ShareContent;
import com.evvenix.module.sns.R;
import com.evvenix.module.sns.match.dao.MatchDetailDao;
import com.evvenix.module.sns.topic.ImageUploadHelper;
import com.evvenix.module.sns.topic.SendTimeLimitHelper;
import com.evvenix.module.sns.topic.TopicDao;
import com.evvenix.module.sns.topic.callback.CommentActionListener;
import com.evvenix.module.sns.topic.callback.VideoListener;
import com.evvenix.module.sns.topic.adapter.AbstractCommentsAdapter;
import com.evvenix.module.sns.topic.bean.CommentBean;
import com.evvenix.module.sns.topic.bean.TopicActionBean;
import com.evvenix.module.sns.topic.bean.TopicCommentsBean;
import com.evvenix.module.sns.topic.bean.TopicContentBean;
import com.evvenix.module.sns.topic.widget.ContentDetail;
import com.evvenix.module.sns.topic.widget.NewsContent;
import com.evvenix.module.sns.topic.widget.ToolBarLayout;
import com.evvenix.module.sns.topic.widget.TopicVideoPlayHelper;
import com.evvenix.share.ShareManager;
import com.evvenix.share.interfaces.ShareEnum;
import com.evvenix.share.interfaces.ShareActionListener;
import com.evvenix.share.interfaces.PermissionResultListener;
import com.evvenix.support.component.util.ToastUtil;
import com.evvenix.support.component.util.DensityUtils;
import com.evvenix.support.component.util.ActivityLauncher;
import com.evvenix.support.component.util.BroadcastActions;
import com.evvenix.support.component.util.LoadingDialog;
import com.evvenix.support.component.util.NetworkUtil;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.component.volley.ResponseListener;
import com.evvenix.support.lib.chatwidget.KeyboardUtils;
import com.evvenix.support.lib.pullToRefresh.PullToRefreshBase;
import com.evvenix.support.lib.pullToRefresh.PullToRefreshListView;
import com.evvenix.support.lib.pullToRefresh.RetryListener;
import com.evvenix.support.lib.pullToRefresh.ui.OnAdapterItemClickListener;
import com.evvenix.ui.BaseActivity;
import com.evvenix.ui.JSCallHelper_new;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;

/**
 * topic and info detail Activity 父类
 *
 */
public abstract class ContentDetailActivity extends BaseActivity implements
        ImageUploadHelper.ImageUploadListener, VideoListener, CommentActionListener,
        ToolBarLayout.ResizeListener, TopicVideoPlayHelper.TopicVideoListener, ShareActionListener, PermissionResultListener, ResponseListener, RetryListener {

    /**
     * Request id whose success refreshes the header with the toolbar included, via
     * updateHeader(true, ...).
     */
    public static final int REQUEST_CONTENT_ONLY = 1001;

    /**
     * Request id for a full content load. On success the header is refreshed without the toolbar.
     * On error the retry view is shown, just as for request 100.
     */
    public static final int REQUEST_ALL_DATA = 1002;

    public static final int REQUEST_ACTION = 1003;

    public static final int REQUEST_COMMENTS_COUNT = 114;

    public static final String TAG = "ContentDetailActivity";

    public static final String FROM_MESSAGE = "message";

    public static final String CONTENT_ID = "topic_id";
    public static final String EXR_GAME = "game";
    public static final String EXR_FROM = "from";

    public static final String EXR_LASTID = "LastId";

    protected PullToRefreshListView mPullRefreshListView;
    /**
     * Pull mode restored on the list when the inline video closes; while the video is shown the
     * mode is forced to DISABLED.
     */
    protected PullToRefreshBase.Mode mPListMode = PullToRefreshBase.Mode.DISABLED;

    protected String mContentId;
    protected String mGame;

    protected Params mParams;

    protected TopicContentBean mTopicContentBean = null;

    protected TopicCommentsBean mTopicCommentsBean = null;

    protected ContentDetail mContentDetail = null; // 内容视图管理类

    /**
     * Chooses the branch report() takes: REPORT_TYPE_FEEDS reports the content itself, and any
     * other value reports the comment passed in.
     */
    protected String mReportType = "3"; // 默认为REPORT_TYPE_FEEDS

    protected CommentListHelper mListHelper;

    /**
     * Paging cursor passed to fetchFullContent and fetchComments. Refresh and retry reset it to
     * "0", and onLoadMore sets it from the last adapter item.
     */
    protected String mLastId = "0";

    /**
     * True from setOrientationLandspace until setOrientaionPortrait runs.
     */
    protected boolean mIsFullIsScreen = false;

    protected int mTopicPos = 0; // 位置参数

    protected String mFrom = ""; // 默认为"",从消息界面(message)跳转过来

    /**
     * Cleared when a response is null and when request 100 or REQUEST_ALL_DATA fails.
     */
    protected boolean mFetchingList = false;

    protected MenuItem mShareMenu;
    /**
     * Menu item captured by onMenuFav, so that the favourite result in onSuccess can update its
     * icon and title; it is null until the menu is used.
     */
    protected MenuItem favMenu;
    /**
     * Set by onPrepareOptionsMenu from the content's is_fav value.
     */
    protected boolean isFav;

    // =============评论相关操作=================
    protected abstract void initBottomBar();


    /**
     * Built by createListener during onCreate and attached to the download-manage row in
     * initVideoFrame, so initVideoFrame must run after onCreate.
     */
    private View.OnClickListener mClickListener;
    private RelativeLayout downloadManageLayout;

    public static final int MAX_PARSE_VIDEO_COUNT = 2;

    // =================视屏状态接口===================
    protected boolean mIsVideoShow;

    /**
     * One dialog is reused for both sending and loading, so showSending and showLoading each set
     * the cancel behaviour again, since the other may have changed it.
     */
    protected LoadingDialog mLoadingProgressUtil = null;
    protected int mCurrPos = 0; // 全部评论中一级评论位置
    protected int mCurr2ndPos = 0; // 全部评论中二级评论位置
    protected CommentBean mCurrComment = null; // 当前选中的评论
    protected PopupWindow mPopupWindow = null; // 弹出窗口

    protected View mBottomBar = null; // 底部工具条


    protected ImageUploadHelper mImageUploadHelper;

    /**
     * Created while the activity is constructed on the main thread, so posted runnables run on the
     * main looper; onModifyPageTitle relies on this to touch the action bar.
     */
    protected Handler mDelayHandler = new Handler();
    /**
     * Guards the network receiver. It is cleared when a playing video is paused for a non-Wi-Fi
     * connection and set again 2000 ms later, so a burst of connectivity broadcasts gives one
     * prompt.
     */
    protected boolean mNotifiable = true; // 网络切换状态量

    protected AbstractCommentsAdapter mCommentsListAdapter = null; // 评论列表适配器

    protected TopicVideoPlayHelper mTopicVideoPlayHelper;
    protected TopicDao mTopicDao;

    protected MatchDetailDao mMatchDetailDao;

    public static final String REPORT_TYPE_COMMENT = "1";
    public static final String REPORT_TYPE_2ND_COMMENT = "2";

    public static final String REPORT_TYPE_FEEDS = "3";
    public static final int FETCH_COMMENTS_DELAY = 500;
    protected ShareManager mShareManager;

    public static final int VIDEO_DOWNLOAD_REQUEST = 1000;

    protected ViewGroup mVideoContainerLayout;
    protected FrameLayout mHeaderWraper;

    /**
     * Static, so every instance shares it and each onCreate rewrites it; setOrientationLandspace
     * uses it as the video height in landscape.
     */
    public static int mScreenWidth;
    protected Animation mUpAnimation;

    /**
     * Request codes matched in onPermissionsResult to choose between opening the full share board
     * and sharing straight to one platform.
     */
    public static final int PERMISSION_REQUEST_SHARE_ALL = 0;

    public static final int PERMISSION_REQUEST_SHARE_WEIBO = 1;
    public static final int PERMISSION_REQUEST_SHARE_MOMENTS = 2;


    protected abstract void initListAdapter();

    protected abstract boolean isEditTextEmpty();


    protected abstract void fetchComments(String lastId, boolean cache);

    protected boolean isShowContentDelay = false;

    protected abstract void onSendComment();

    protected abstract void resetCommentLayout();

    /**
     * cache up/down list
     */
    protected void cacheUpDownActions() {
    }

    /**
     * 满足点赞条件，执行点赞数字更新
     */
    protected abstract void upTopicClick();


    /**
     * 更新缓存 当发表评论成功之后，缓存中更新评论，或当修改board或取消收藏、点赞之后刷新缓存
     */
    protected abstract void updateContentCache(boolean addOrDel);

    protected void updateToolBar(TopicActionBean data) {
    }

    protected abstract void updateList(BaseBean response);

    protected abstract void updateHeader(boolean updateToolbar, BaseBean response);

    protected abstract void fetchFullContent(String lastId, boolean cache);

    /**
     * Returns the bottom bar's top edge in screen coordinates from getLocationOnScreen, or 0 when
     * no bottom bar has been set.
     */
    protected int getBottomY() {
        int y = 0;
        if (mBottomBar != null) {
            int[] coords = new int[2];
            mBottomBar.getLocationOnScreen(coords);
            y = coords[1]; // bottomBar y坐标
        }
        return y;
    }

    /**
     * 未登录时按需跳转登录，否则校验内容、网络和发送频率后发送评论
     */
    protected void doSendComment(boolean gotoLogin) {
        // The checks run in a fixed order: login, non-empty input (text or at least one compressed
        // image), network, then the rate limit and the in-flight guard. Only the first check that
        // fails reports to the user.
        if (!AppContext.getInstance().getUserManager().isLoggedIn()) {
            // Passing false, as onActivityResult does for request 808, keeps a second login page
            // from opening when the user comes back still logged out.
            if (gotoLogin) {
                Bundle bundle = new Bundle();
                bundle.putString("topicid", mContentId);
                bundle.putInt("from", 808);
                AppContext.getInstance().getActivityRouter().openUserPageForResult(this, 0, bundle, 808);
            }
        } else if (isEditTextEmpty() && mImageUploadHelper.getCompressedImages().isEmpty()) {
            ToastUtil.showToast(getApplicationContext(), getString(R.string.comment_empty));
        } else if (!NetworkUtil.isNetworkAvailable(this)) {
            NetworkUtil.checkNetwork(this);
        } else if (SendTimeLimitHelper.getInstance().isTopicCommentEnable() && !mIsSending) {
            SendTimeLimitHelper.getInstance().countdownLimitTime(1);
            showSending();
            mIsSending = true;
            onSendComment();
        } else {
            // Reached both when the rate limit refuses the send and when a send is already in
            // progress, so both cases show the same too-often message.
            ToastUtil.showToast(this, getString(R.string.comment_too_often));
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both DAOs report to this activity through onSuccess and onError, so they are created and
        // given their listener before any subclass fetch can start.
        mShareManager = new ShareManager(this);
        mTopicDao = new TopicDao(this);
        mMatchDetailDao = new MatchDetailDao(TAG);
        mTopicDao.setListener(this);
        mMatchDetailDao.setListener(this);
        setActionBar();
        // Forced before the menu is built, so the action bar shows an overflow button even on
        // devices with a hardware menu key.
        setOverflowShowingAlways();
        // Must run before initVideoFrame, which attaches the listener created here.
        createListener();

        mImageUploadHelper = new ImageUploadHelper(this, this);
        // Measured once per onCreate; setOrientationLandspace later uses this value as the
        // landscape video height.
        mScreenWidth = DensityUtils.getScreenWidth(this);
        mUpAnimation = AnimationUtils.loadAnimation(this, R.anim.up_animate);

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Paired with unregisterReceiver in onDestroy. The receiver acts only while a video is
        // playing.
        registerReceiver(mNetReceiver, filter);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the video player first, then drops the network receiver registered in onCreate.
        releasePlayer();
        unregisterReceiver(mNetReceiver);
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
        if (mContentDetail != null) {
            mContentDetail.releaseWebView();
        }

        PhotoChooseActivity.deleteCacheFile();

        if (null != mTopicVideoPlayHelper) {
            mTopicVideoPlayHelper.onDanmakuRelease();
        }
        if (null != mMatchDetailDao) {
            mMatchDetailDao.onRelease();
        }
        if (mTopicContentBean != null) {
            mTopicContentBean = null;
        }
        // The comment lists are emptied before the reference is dropped, which assumes getData()
        // and getItemList() are both non-null.
        if (mTopicCommentsBean != null) {
            mTopicCommentsBean.getData().clear();
            mTopicCommentsBean.getItemList().clear();
            mTopicCommentsBean = null;
        }
        if (mContentDetail != null) {
            mContentDetail = null;
        }
        if (mCurrComment != null) {
            mCurrComment.getComments().clear();
            mCurrComment = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Playback follows the activity lifecycle: it resumes here and pauses in onPause, but only
        // once initVideoFrame has created the helper.
        if (mTopicVideoPlayHelper != null) {
            mTopicVideoPlayHelper.onPlayResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mTopicVideoPlayHelper != null) {
            mTopicVideoPlayHelper.onPlayPause();
        }
    }



    /**
     * Must be called after the layout holding pull_refresh_list has been set. The header wrapper
     * is added before the subclass adapter is set up in initListAdapter.
     */
    protected void initListView() {
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        mListHelper = new CommentListHelper(this, mPullRefreshListView);
        initHeaders();
        initListAdapter();
        getListView().setDivider(null);
        // Any touch on the list collapses the comment input through resetCommentLayout. Returning
        // false leaves the event to the list, so scrolling and clicks still work.
        getListView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                resetCommentLayout();
                return false;
            }
        });
    }

    /**
     * Needs mGame to be set already, because the player helper is created with it. The helper's
     * view is placed inside the video_container layout.
     */
    protected void initVideoFrame() {
        mVideoContainerLayout = (LinearLayout) findViewById(R.id.video_container);
        mTopicVideoPlayHelper = new TopicVideoPlayHelper(this, mVideoContainerLayout, true, mGame);
        mTopicVideoPlayHelper.setTopicVideoListener(this);
        mVideoContainerLayout.addView(mTopicVideoPlayHelper.getContentView());
        downloadManageLayout = (RelativeLayout) findViewById(R.id.download_manage);
        downloadManageLayout.setOnClickListener(mClickListener);
    }

    private void createListener() {
        mClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The enter and exit calls bracket the click for the NBS event tracing agent.
                NBSEventTraceEngine.onClickEventEnter(view, this);
                if (view.getId() == R.id.download_manage) {
                    AppContext.getInstance().getVideoModule().openVideoPage(ContentDetailActivity.this,
                            0, null);
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        };
    }

    public ListView getListView() {
        return mPullRefreshListView.getRefreshableView();
    }

    /**
     * Shows the download-manage row only when the current video has been downloaded and the inline
     * player is hidden; in every other case the row is hidden.
     */
    protected void showEnterDownloadManageView() {
        if (mContentDetail != null) {
            VideoBean videoBean = mContentDetail.getVideoBean();
            if (null != videoBean) {
                try {
                    // The video module is called through its generic invokeMethod by method name
                    // and parameter types. Any failure there, including a result that is not a
                    // Boolean, skips the visibility change, but the download icon is still
                    // refreshed.
                    boolean isDownloaded = (Boolean) AppContext.getInstance().getVideoModule()
                            .invokeMethod("isDownloadedByVideoId", 2, new Object[]{videoBean.getId()}, new Class<?>[]{String.class});
                    if (isDownloaded && !mIsVideoShow) {
                        downloadManageLayout.setVisibility(View.VISIBLE);
                    } else {
                        downloadManageLayout.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                }
                mContentDetail.changeDownloadIcon();
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        try {
            // Only the internal MenuBuilder class has setOptionalIconsVisible, and calling it by
            // reflection makes overflow items show their icons. Any reflection failure is printed
            // and ignored.
            if (menu.getClass().getSimpleName().equals("MenuBuilder")) {
                Method m = menu.getClass().getDeclaredMethod("setOptionalIconsVisible", Boolean.TYPE);
                m.setAccessible(true);
                m.invoke(menu, true);
                for (int i = 0; i < menu.size(); i++) {
                    MenuItem item = menu.getItem(i);
                    // Sets the favourite item's icon and title and the isFav field from the loaded
                    // content's is_fav, where "1" means favourited.
                    if (R.id.menu_fav == item.getItemId()) {
                        if ("1".equals(mTopicContentBean.getData().getIs_fav())) {
                            item.setIcon(R.drawable.collect_p);
                            item.setTitle(getString(R.string.global_fav));
                            isFav = true;
                        } else {
                            item.setIcon(R.drawable.collect_d);
                            item.setTitle(getString(R.string.global_unfav));
                            isFav = false;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onPrepareOptionsMenu(menu);
    }

    private void setOverflowShowingAlways() {
        try {
            ViewConfiguration config = ViewConfiguration.get(this);
            // sHasPermanentMenuKey is a private ViewConfiguration field; forcing it to false makes
            // the system treat the device as having no menu key.
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            menuKeyField.setAccessible(true);
            menuKeyField.setBoolean(config, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initHeaders() {
        // Taps on the list's retry views come back through onRequestRetry and
        // onRequestLoadMoreRetry.
        mPullRefreshListView.setRetryListener((RetryListener) this);
        // An empty FrameLayout becomes the list header container, mHeaderWraper. Touches on it
        // collapse the comment layout, just like touches on the list.
        mHeaderWraper = new FrameLayout(this);
        mHeaderWraper.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                resetCommentLayout();
                return false;
            }
        });
        mPullRefreshListView.getRefreshableView().addHeaderView(mHeaderWraper);
    }

    private BroadcastReceiver mNetReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Handles only connectivity broadcasts that arrive while a video is playing and
            // prompts are not suppressed.
            if (mNotifiable && mTopicVideoPlayHelper != null && mTopicVideoPlayHelper.isPlaying() && ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                if (!NetworkUtil.isNetworkAvailable(context)) {
                    NetworkUtil.checkNetwork(context);
                } else {
                    // 从4g 切到 wifi状态 不提示
                    if (!NetworkUtil.isWifiConnected(ContentDetailActivity.this)) {
                        // On a non-Wi-Fi connection the video position is saved and the current
                        // frame is frozen into the top background. Playback then pauses and the
                        // non-Wi-Fi dialog asks the user what to do.
                        mNotifiable = false;
                        mTopicVideoPlayHelper.setVideoLastPosition(mTopicVideoPlayHelper.mVideoId);
                        if (mTopicVideoPlayHelper.getVideoTopBg() != null) {
                            mTopicVideoPlayHelper.getVideoTopBg().setImageBitmap(mTopicVideoPlayHelper.getBuffer());
                        }
                        mTopicVideoPlayHelper.mVideoView.pause();
                        mTopicVideoPlayHelper.isFH = false;
                        mTopicVideoPlayHelper.popNonWifiDialog();
                        if (mBottomBar != null) {
                            // Re-enables prompts after 2000 ms; the bottom bar serves only as a
                            // view to post the delayed runnable on.
                            mBottomBar.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    mNotifiable = true;
                                }
                            }, 2000);
                        }
                    }
                }
            }
        }

    };

    @Override
    public void OnResizeRelative(int w, int h, int oldw, int oldh) {
    }

    @Override
    public void onUserAvatarClick(CommentBean comment) {
        // Opens the profile of the comment's author by passing its user_id.
        Bundle bundle = new Bundle();
        bundle.putString("user_id", comment.getUser_id());
        AppContext.getInstance().getActivityRouter().openUserPage(this, 1, bundle);
    }

    @Override
    public void onCommentUpClick(int position) {
        // Logged-out users are sent to the user page with request code 811 instead of sending the
        // like. For logged-in users, the row's current is_up value is passed along with its
        // position.
        if (AppContext.getInstance().getUserManager().isLoggedIn()) {
            upTopicItem(position, mCommentsListAdapter.getItem(position).getIs_up());
        } else {
            AppContext.getInstance().getActivityRouter().openUserPageForResult(this, 0, null,
                    811);
        }
    }

    private void upTopicItem(final int position, String isUp) {
        // Builds the like request for one comment, with target_type "1", action "0" and the
        // comment id read from the adapter at position. The position goes to the DAO with request
        // id 106, and onSuccess reads it back as an Integer to find the row.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("params[game]", mGame);
        params.put("params[target_type]", "1");
        params.put("params[target_id]", mCommentsListAdapter.getItem(position).getId());
        params.put("params[action]", "0");
        mTopicDao.upComment(params, 106, position, isUp);
    }

    @Override
    public void onCommentCountClick(int position) {

    }

    @Override
    public void onCommentItemClick(int position) {

    }

    @Override
    public void onCommentDelClick(int position) {

    }

    @Override
    public void onCommentItemLongClick(int position, CommentBean comment, View anchor) {

    }

    @Override
    public void onSecondCommentItemClick(int position, int secondPosition) {

    }

    @Override
    public void onSecondCommentLongClick(int position, int secondPosition, CommentBean comment, View anchor) {

    }

    @Override
    public void onRequestRetry() {
        // fetch from server straight ahead.
        mLastId = "0";
        fetchFullContent(mLastId, false);
    }

    @Override
    public void onRequestLoadMoreRetry() {
        // Retrying a failed load-more repeats the same paging step as reaching the end of the
        // list.
        mListHelper.onLoadMore();
    }

    @Override
    public void onSuccess(int requestId, BaseBean response) {
        // Results that arrive after finish() are dropped, so no view of a closing screen is
        // touched.
        if (isFinishing()) {
            return;
        }

        // A null response ends every pending state at once, whatever request it belonged to: the
        // send status, the refresh spinner, the list-fetch flag and the loading dialog.
        if (response == null) {
            resetSendingStatus();
            mPullRefreshListView.onRefreshComplete();
            mFetchingList = false;
            this.hideLoading();
            return;
        }

        switch (requestId) {
            case REQUEST_CONTENT_ONLY:
                try {
                    mPullRefreshListView.onRefreshComplete();
                    updateHeader(true, response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case REQUEST_ALL_DATA:
                try {
                    // When isShowContentDelay is true, the refresh spinner is left running here.
                    if (!isShowContentDelay) {
                        mPullRefreshListView.onRefreshComplete();
                    }
                    updateHeader(false, response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            // Favourite result from favTopic. With code "200", params equal to "1" mark the
            // content favourited, and any other value marks it not favourited. The menu item, the
            // bean's is_fav, a NewsContent view and the cache are all updated to match.
            case 105:
                try {
                    if ("200".equals(response.getCode())) {
                        if ("1".equals(response.getParams())) {
                            if (null != favMenu) {
                                favMenu.setIcon(R.drawable.collect_p);
                                favMenu.setTitle(getString(R.string.global_fav));
                            }
                            mTopicContentBean.getData().setIs_fav("1");
                            ToastUtil.showToast(getApplicationContext(), getString(R.string.fav_success));
                        } else {
                            if (null != favMenu) {
                                favMenu.setIcon(R.drawable.collect_d);
                                favMenu.setTitle(getString(R.string.global_unfav));
                            }
                            mTopicContentBean.getData().setIs_fav("0");
                            ToastUtil.showToast(getApplicationContext(), getString(R.string.cancel_fav_success));
                        }
                        if (mContentDetail instanceof NewsContent) {
                            ((NewsContent) mContentDetail).updateFavStatus(isFavTopic(mTopicContentBean));
                        }
                        updateContentCache(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            // Like result from upTopicItem, whose params hold the adapter position. The row's
            // is_up flips and good_count moves by one: "7" with is_up "0" becomes "8" with "1",
            // and "7" with "1" becomes "6" with "0".
            case 106:
                try {
                    if (response.getParams() != null) {
                        String isUp = "";
                        int pos = (Integer) response.getParams();
                        int count = 0;
                        // If good_count does not parse, isUp stays "" and neither branch runs, but
                        // the list is still redrawn and the cache still updated.
                        try {
                            count = Integer.parseInt(mCommentsListAdapter.getItem(pos).getGood_count());
                            isUp = mCommentsListAdapter.getItem(pos).getIs_up();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if ("0".equals(isUp)) {
                            count++;
                            mCommentsListAdapter.getItem(pos).setGood_count(String.valueOf(count));
                            mCommentsListAdapter.getItem(pos).setIs_up("1");
                        } else if ("1".equals(isUp)) {
                            count--;
                            mCommentsListAdapter.getItem(pos).setGood_count(String.valueOf(count));
                            mCommentsListAdapter.getItem(pos).setIs_up("0");
                        }
                        mCommentsListAdapter.notifyDataSetChanged();
                        updateContentCache(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            // Results for request 100 go to the subclass's updateList once the loading dialog and
            // the refresh spinner are closed.
            case 100:
                try {
                    this.hideLoading();
                    mPullRefreshListView.onRefreshComplete();
                    updateList(response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onError(VolleyError arg0, int requestId) {
        if (isFinishing()) {
            return;
        }

        // Every error ends the refresh spinner and the sending state, whatever the request was.
        mPullRefreshListView.onRefreshComplete();
        resetSendingStatus();
        switch (requestId) {
            case 100:
            case REQUEST_ALL_DATA:
                // Only list and full-content failures show the retry view, which carries the
                // current mLastId.
                mPullRefreshListView.showRetryView(mListHelper.getRetryView(), this, mLastId);
                mFetchingList = false;
                hideLoading();
                break;

            default:
                break;
        }
    }

    /**
     * The sending dialog can be cancelled, and cancelling it aborts the request through
     * mOnCancelSendListener.
     */
    protected void showSending() {
        if (mLoadingProgressUtil == null)
            mLoadingProgressUtil = new LoadingDialog(this);
        mLoadingProgressUtil.show(getString(R.string.sending_comment));
        mLoadingProgressUtil.setCancelable(true);
        mLoadingProgressUtil.setOnCancelListener(mOnCancelSendListener);

    }

    /**
     * The loading dialog cannot be cancelled. Any cancel listener set by an earlier showSending is
     * removed, because the same dialog object is reused.
     */
    protected void showLoading() {
        if (mLoadingProgressUtil == null)
            mLoadingProgressUtil = new LoadingDialog(this);
        mLoadingProgressUtil.show(getString(R.string.attation_loading));
        mLoadingProgressUtil.setCancelable(false);
        mLoadingProgressUtil.setOnCancelListener((DialogInterface.OnCancelListener) null);
    }

    protected void hideLoading() {
        if (mLoadingProgressUtil != null)
            mLoadingProgressUtil.dismiss();
    }

    private DialogInterface.OnCancelListener mOnCancelSendListener = new DialogInterface.OnCancelListener() {

        @Override
        public void onCancel(DialogInterface arg0) {
            // Cancels this activity's TopicDao requests tagged TAG and drops pending image upload
            // ids. It then lifts the send limit and clears mIsSending, so a new send is accepted.
            mTopicDao.cancelRequest(TAG);
            mImageUploadHelper.clearUploadIds();
            SendTimeLimitHelper.getInstance().resetLimitTime(1);
            mIsSending = false;
        }

    };

    protected boolean mIsSending = false;

    /**
     * Called on every error and on a null response, so a failed send never leaves the dialog up or
     * mIsSending set to true.
     */
    protected void resetSendingStatus() {
        SendTimeLimitHelper.getInstance().resetLimitTime(1);
        hideLoading();
        mIsSending = false;
    }

    protected void onMenuFav(MenuItem item) {
        // Keeps the item so the favourite result handled in onSuccess can update it.
        favMenu = item;
        performToggleFav();
    }

    public void performToggleFav() {
        // Does nothing until the content has loaded, because isFavTopic dereferences the bean
        // without a check.
        if (mTopicContentBean == null) {
            return;
        }
        // The request sends the opposite of the current state: "0" removes an existing favourite
        // and "1" adds one. Logged-out users go to the user page with request code 806 instead.
        boolean isFav = isFavTopic(mTopicContentBean);
        if (AppContext.getInstance().getUserManager().isLoggedIn()) {
            if (isFav) {
                favTopic("0");
            } else {
                favTopic("1");
            }
        } else {
            AppContext.getInstance().getActivityRouter().openUserPageForResult(this, 0, null,
                    806);
        }

    }

    public boolean isFavTopic(TopicContentBean topic) {
        // Needs a non-null bean with data; only the exact string "1" counts as favourited.
        return "1".equals(topic.getData().getIs_fav());
    }

    private void favTopic(String isFav) {
        if (mTopicContentBean != null) {
            // Sends target_type "0" with the content id, unlike the "1" with a comment id in
            // upTopicItem; the result arrives as request 105.
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("params[target_id]", mTopicContentBean.getData().getId());
            params.put("params[target_type]", "0");
            params.put("params[game]", mGame);
            mTopicDao.favTopic(params, 105, isFav);
        }
    }


    protected int mVideoOffsetY = 0;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each action that needed a login resumes here by its request code. After a login for 806
        // the content is favourited, not toggled.
        if (requestCode == 806) {
            if (AppContext.getInstance().getUserManager().isLoggedIn()) { // 已经登录
                favTopic("1");
            }
        } else if (requestCode == 808) {
            // Retries the send without offering the login page again, so a user who backed out is
            // not looped back to it.
            this.doSendComment(false);
        } else if (requestCode == 804) {
            if (AppContext.getInstance().getUserManager().isLoggedIn()) { // 已经登录
                upTopicClick();
            }
        } else if (requestCode == VIDEO_DOWNLOAD_REQUEST) {
            if (mContentDetail != null) {
                showEnterDownloadManageView();
                mContentDetail.changeDownloadIcon();
            }
        } else if (requestCode == 801) {
            // The JS listener waiting for a native login receives errorCode 0 when the user is now
            // logged in, and -1 otherwise.
            int errorCode = AppContext.getInstance().getUserManager().isLoggedIn() ? 0 : -1;
            JSCallHelper_new.notifyJSCallListener(JSCallHelper_new.JSCallType.NATIVE_LOGIN, null, errorCode);
        }
    }

    public void report(CommentBean comment) {
        // Does nothing without a network. With REPORT_TYPE_FEEDS the content itself is reported
        // and comment may be null. Any other type reads every field from comment, which must then
        // be non-null, and also sends its image count.
        if (NetworkUtil.isNetworkAvailable(this)) {
            try {
                Intent intent = new Intent();
                intent.setClass(this, ReporterActivity.class);
                String id;
                String title;
                String content;
                String user_name;
                if (REPORT_TYPE_FEEDS.equals(mReportType)) {
                    id = mContentId;
                    title = getBriefContent();
                    content = mTopicContentBean.getData().getContent();
                    user_name = mTopicContentBean.getData().getUser_name();
                } else {
                    id = comment.getId();
                    title = comment.getTitle();
                    content = comment.getContent();
                    user_name = comment.getUser_name();

                    intent.putExtra("imagesize", comment.getImage_count());
                }
                intent.putExtra("type", mReportType);
                intent.putExtra("game", mGame);
                intent.putExtra("targetId", id);
                intent.putExtra("report_title", title);
                intent.putExtra("report_content", content);
                intent.putExtra("report_name", user_name);
                ActivityLauncher.startActivity(this.getCurrentActivity(), intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public ShareContent getShareContent(ShareEnum.PlatformType platformType) {
        // Falls back to an empty ShareContent while the content view does not exist yet.
        if (mContentDetail != null) {
            return mContentDetail.getShareContent(platformType);
        }
        return new ShareContent();
    }

    protected String getBriefContent() {
        // Title used when reporting the content itself; it is protected, so a subclass can supply
        // another.
        return mTopicContentBean.getData().getTitle();
    }

    @Override
    public void onPlatformAction(ShareEnum.ActionType arg0, ShareEnum.PlatformType arg1) {
        if (mContentDetail != null) {
            mContentDetail.onPlatformAction(arg0, arg1);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rotation drives fullscreen: landscape enters it, and every other orientation returns to
        // the portrait layout.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setOrientationLandspace();
        } else {
            setOrientaionPortrait();
        }
    }

    /**
     * 设置竖屏状态
     */
    public void setOrientaionPortrait() {
        // Restores the container to full width and a height of VIDEO_HEIGHT dp, creating
        // LinearLayout params if none were set.
        ViewGroup.LayoutParams params = mVideoContainerLayout.getLayoutParams();
        if (params == null) {
            params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    DensityUtils.dip2px(this, TopicVideoPlayHelper.VIDEO_HEIGHT));
        } else {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = DensityUtils.dip2px(this, TopicVideoPlayHelper.VIDEO_HEIGHT);
        }
        mVideoContainerLayout.setLayoutParams(params);

        showAcitonBar();
        showListView();

        mIsFullIsScreen = false;
        // Reverses the flags and visibility that setOrientationLandspace changed, then tells the
        // player helper to switch back.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        BroadcastActions.exitFullScreen(this);
        mBottomBar.setVisibility(View.VISIBLE);

        mTopicVideoPlayHelper.showTopMediaController(false);
        mTopicVideoPlayHelper.setOrientaionPortrait();
    }

    /**
     * 设置横屏状态
     */
    public void setOrientationLandspace() {
        // 进行全屏变换时先收起键盘
        KeyboardUtils.hideKeyboard(mHeaderWraper);

        // FLAG_FORCE_NOT_FULLSCREEN is cleared first, because it would otherwise override
        // FLAG_FULLSCREEN.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        mIsFullIsScreen = true;
        ViewGroup.LayoutParams params = mVideoContainerLayout.getLayoutParams();
        if (params == null) {
            params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            // Uses the width measured in onCreate. When that was taken in portrait, it equals the
            // height of the rotated screen.
            params.height = mScreenWidth;
        }
        mVideoContainerLayout.setLayoutParams(params);

        hiddenAcitonBar();
        hideListView();
        mBottomBar.setVisibility(View.GONE);

        // Danmaku is switched off and its view disallowed while in landscape.
        mTopicVideoPlayHelper.allowDanmakuView(false);
        mTopicVideoPlayHelper.setDanmakuOpen(false);
        mTopicVideoPlayHelper.setOrientationLandspace();
    }

    protected void showListView() {
        mPullRefreshListView.setVisibility(View.VISIBLE);
    }

    protected void hideListView() {
        mPullRefreshListView.setVisibility(View.GONE);
    }

    @Override
    public void addVideoView(final int offsetY) {
        // Called when the inline player opens. After 200 ms the list scrolls by offsetY over 100
        // ms. When the fade animation ends, pull-to-refresh is disabled until removeVideoView
        // restores mPListMode.
        mVideoOffsetY = offsetY;
        mIsVideoShow = true;
        mVideoContainerLayout.setVisibility(View.VISIBLE);

        // Stops any running animation on the download row; its visibility is recomputed at the end
        // of this method.
        downloadManageLayout.clearAnimation();

        mVideoContainerLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPullRefreshListView.getRefreshableView()
                        .smoothScrollBy(offsetY, 100);

            }
        }, 200);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.video_alpha_animate);
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mVideoContainerLayout.clearAnimation();
                mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
            }
        });
        mVideoContainerLayout.startAnimation(animation);

        showEnterDownloadManageView();
    }

    @Override
    public void removeVideoView() {
        // Undoes addVideoView. It hides the player and scrolls the list back by the video height
        // in pixels. After 100 ms it restores the list's pull mode, and it lets the screen turn
        // off again.
        mIsVideoShow = false;
        mVideoContainerLayout.setVisibility(View.GONE);
        showEnterDownloadManageView();
        mPullRefreshListView.getRefreshableView().smoothScrollBy(
                -DensityUtils.dip2px(this, TopicVideoPlayHelper.VIDEO_HEIGHT), 5);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.video_close_alpha_animate);
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }
        });
        mVideoContainerLayout.startAnimation(animation);
        mPullRefreshListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPullRefreshListView.setMode(mPListMode);

            }
        }, 100);
        unLock(false);
    }

    @Override
    public void onVideoInit(VideoBean bean, String imageUrl) {
        // Ignored while the video container is visible, so an incoming init does not replace the
        // video on screen.
        if (mVideoContainerLayout.getVisibility() != View.VISIBLE) {
            mTopicVideoPlayHelper.onVideoInit(bean, imageUrl);
        }
    }

    @Override
    public void onPlayClick(final int offsetY) {
        if (mVideoContainerLayout.getVisibility() != View.VISIBLE) { // 非视频播放状态才开始播放

            // Logs an analytics event and starts playback at offsetY with danmaku and the top
            // controller off. The screen then stays on until removeVideoView.
            MobclickAgent.onEvent(this, "Details_playVideo");

            mTopicVideoPlayHelper.onPlayClick(offsetY);
            mTopicVideoPlayHelper.setDanmakuOpen(false);
            mTopicVideoPlayHelper.allowDanmakuView(false);
            mTopicVideoPlayHelper.showTopMediaController(false);

            unLock(true);
        }
    }

    @Override
    public void onVideoEnd() {
        releasePlayer();
    }

    @Override
    public boolean checkVideoView() {
        // Delegates to the player helper, which initVideoFrame must already have created.
        return mTopicVideoPlayHelper.checkVideoView();
    }

    @Override
    public void onDeleteTopic() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("params[dynamicId]", mContentId);
        // Deletes the current content by its id under request id 103, with -1 as the position
        // argument.
        mTopicDao.delFeeds(params, 103, -1);
    }

    @Override
    public void onChangeListOrder() {
    }

    @Override
    public void onVideoDownloadBarChanged() {
        showEnterDownloadManageView();
    }

    @Override
    public void onModifyPageTitle(final String title) {
        // Posted so the action bar title is always set on the main thread, whichever thread the
        // callback arrives on.
        mDelayHandler.post(new Runnable() {
            @Override
            public void run() {
                getSupportActionBar().setTitle(title);
            }
        });
    }

    protected void onReport() {
        MobclickAgent.onEvent(this, "topic_report");
        // Forces the content branch of report(), which is why no comment is passed.
        mReportType = REPORT_TYPE_FEEDS;
        report(null);
    }

    protected void releasePlayer() {
        try {
            // Failures while releasing are printed and ignored, so onDestroy and onVideoEnd carry
            // on.
            if (mTopicVideoPlayHelper != null) {
                mTopicVideoPlayHelper.releaseVideoAndVideoView();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCompressingFinished(List<String> upLoadFilePaths, boolean isSuccess) {

    }

    @Override
    public void onPermissionsResult(final int requestCode, List<String> grantedPermissions, List<String> deniedPermissions) {
        switch (requestCode) {
            case PERMISSION_REQUEST_SHARE_ALL: {
                // Each share action goes ahead only when no permission was denied; otherwise
                // nothing happens.
                if (deniedPermissions.isEmpty()) {
                    mShareManager.showShareBoard();
                }
                break;
            }

            case PERMISSION_REQUEST_SHARE_WEIBO: {
                if (deniedPermissions.isEmpty()) {
                    mShareManager.shareTo(ShareEnum.PlatformType.SINA_WEIBO);
                }
                break;
            }

            case PERMISSION_REQUEST_SHARE_MOMENTS: {
                if (deniedPermissions.isEmpty()) {
                    mShareManager.shareTo(ShareEnum.PlatformType.WX_MOMENTS);
                }
                break;
            }
        }
    }

    private void unLock(boolean isLocked) {
        // Passing true adds FLAG_KEEP_SCREEN_ON while a video plays; passing false clears it.
        if (isLocked) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Bridges the pull-to-refresh list to this activity. It exposes the comments bean as the list
     * data, maps a pull-down to a full reload from cursor "0", and maps reaching the end to a
     * fetch of the next comment page.
     */
    public class CommentListHelper<TopicCommentsBean> extends OnAdapterItemClickListener {
        public CommentListHelper(Context context, PullToRefreshListView listView) {
            super(context, listView);
        }

        @Override
        public ListBean getListBean() {
            return mTopicCommentsBean;
        }

        @Override
        public void onListItemClick(AdapterView parent, View view, int position, long id) {

        }

        @Override
        public void onRefresh() {
            mLastId = "0";
            fetchFullContent(mLastId, false);
        }

        @Override
        public void onLoadMore() {
            int count = mCommentsListAdapter.getCount();
            // Needs more than one row, so a list with a single item never pages.
            if (count > 1) {
                try {
                    // The cursor field depends on the topmost running task. Under a
                    // TopicDetailActivity the last item's sort value is used, and otherwise its
                    // id. If that lookup throws, the id is used.
                    ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                    ComponentName topActivity = am.getRunningTasks(1).get(0).topActivity;
                    if (topActivity.toString().contains("TopicDetailActivity")) {
                        mLastId = mCommentsListAdapter.getItem(count - 1).getSort();
                    } else {
                        mLastId = mCommentsListAdapter.getItem(count - 1).getId();
                    }
                } catch (Exception e) {
                    mLastId = mCommentsListAdapter.getItem(count - 1).getId();
                    e.printStackTrace();
                }

                // An empty cursor falls back to "0".
                if (TextUtils.isEmpty(mLastId)) {
                    mLastId = "0";
                }
                fetchComments(mLastId, false);
                // The loading footer appears once the fetch has been started.
                mPullRefreshListView.showLoadingFooter();
            }
        }
    }

}
