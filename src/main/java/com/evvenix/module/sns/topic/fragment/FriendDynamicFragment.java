/*
 * Shows a paged feed of posts from followed users, with pull-to-refresh, load-more by sort cursor,
 * and inline video playback. The first page is requested only once the view exists and the page is
 * visible, and it is refreshed again when the page comes back after more than five minutes hidden.
 * Page requests go through TopicDao with request id 100, and item action requests use id 104.
 * Replies arrive in onStart, onSuccess and onError, which switch between the list, the loading
 * view, the retry screen and the empty screen. One shared video player view is moved into
 * whichever row is played; it is released when that row scrolls to an edge and switched to full
 * screen on rotation. A connectivity receiver, registered in onCreateView and unregistered in
 * onDestroy, drives network checks for playback.
 */
package com.evvenix.module.sns.topic.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.evvenix.ApiEndpoints;
import com.evvenix.attention.GameManager;
import com.evvenix.attention.bean.GameListBean;
import com.evvenix.attention.database.AttentionDao2;
import com.evvenix.base.AppContext;
import com.evvenix.bean.BaseBean;
import com.evvenix.bean.VideoBean;
import com.evvenix.module.sns.R;
import com.evvenix.module.sns.helper.GameListSyncHelper;
import com.evvenix.module.sns.helper.ImageOptions;
import com.evvenix.module.sns.helper.FullScreenHelper;
import com.evvenix.module.sns.helper.NetworkPlayChecker;
import com.evvenix.module.sns.topic.FeedsListHelper;
import com.evvenix.module.sns.topic.TopicDao;
import com.evvenix.module.sns.topic.activity.SearchActivity;
import com.evvenix.module.sns.topic.activity.NewTopicSendActivity;
import com.evvenix.module.sns.topic.adapter.CommunityHotRecyclerAdapter;
import com.evvenix.module.sns.topic.adapter.FeedsListAdapter;
import com.evvenix.module.sns.topic.bean.FeedsBean;
import com.evvenix.module.sns.topic.bean.FeedsListBean;
import com.evvenix.module.sns.topic.bean.TopicActionBean;
import com.evvenix.module.sns.topic.widget.TopicVideoPlayHelper;
import com.evvenix.support.component.util.ActivityLauncher;
import com.evvenix.support.component.util.NetworkUtil;
import com.evvenix.support.component.util.ToastUtil;
import com.evvenix.support.component.volley.ResponseListener;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.lib.pullToRefresh.PullToRefreshBase;
import com.evvenix.support.lib.pullToRefresh.RetryListener;
import com.evvenix.support.lib.pullToRefresh.ui.AbstractListFragment;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 动态列表
 */

public class FriendDynamicFragment extends AbstractListFragment<FeedsListBean> implements GameManager.GameManagerListener, GameListSyncHelper.GameUpdateListener, FeedsListHelper.FeedsProvider, FeedsListHelper.CloseVideoListener, FeedsListAdapter.PlayVideoListener, TopicVideoPlayHelper.TopicVideoListener, ResponseListener, RetryListener {
    /**
     * TAG is also the arguments key from which onCreate reads mSquaretype. ADVER and KEY carry the
     * search hint text and keyword, which are passed on unchanged to SearchActivity.
     */
    public static final String TAG = "SquareFragment";
    public static final String ADVER = "ADVER";
    public static final String KEY = "KEY";
    public static final String EXTRA_FIRST_VISIBLE = "extra_first_visible";
    /**
     * mSquaretype values: type 2 selects the "DynamicFollow" analytics page and a subscribe list
     * in updateTopicCache. SQUARE_TYPE_ALLFOLLOW is also used as a multiplier in the short-page
     * check in onSuccess.
     */
    public static final int SQUARE_TYPE_ALLFOLLOW = 1;
    public static final int SQUARE_TYPE_FOLLOW = 2;
    public static final String FRAGMENT_GAME_ALIAS = "game_name";
    public static final String FRAGMENT_DYNAMIC_ID = "dynamic_id";
    protected CommunityHotRecyclerAdapter mAdapter;
    private LinearLayout mVideoLayout;
    private FullScreenHelper videoToolHelper;
    /**
     * Starts as a detached placeholder created in onCreate. onPlayVideo replaces it with the
     * container of the row being played, so later show and hide calls act on that row.
     */
    private LinearLayout mVideoFragmentlayout;
    private RelativeLayout Square_Rlayout;
    private LinearLayout Square_layout;
    private LinearLayout Square_loading;
    private LinearLayout dy_fragment_layout;
    private TextView dy_searchTitle;
    private int mType = 1001;
    protected boolean isFragmentVisible;
    /**
     * onLazyLoad requests data only when both flags are true. isPrepared becomes true only in
     * onViewCreated, so a visibility change before the view exists never touches the list.
     */
    private boolean isVisible = false;
    //标志位，标志已经初始化完成
    private boolean isPrepared = false;
    /**
     * Time in milliseconds when the page was last hidden. It stays 0 until the first hide, which
     * keeps the five-minute refresh from firing on first show.
     */
    protected long mCacheTime = 0;
    public int mSquaretype = 1;
    /**
     * The data provider instance.
     */
    protected TopicDao mTopicDao = null;

    /**
     * The currently displaying list bean.
     */
    protected FeedsListBean mTopicListBean = null;
    /**
     * The adapter which binds the v to the topic task list;
     */
    protected FeedsListAdapter mTopicListAdapter = null;

    protected RelativeLayout header;
    protected View mHeaderView;
    private FeedsListHelper mFeedsListHelper;
    /**
     * Row index whose actions request (104) is outstanding; the 104 reply is applied to whatever
     * index is stored here when it arrives.
     */
    private int mCurrPos = 0;
    private String mGameAlias;
    private String mDynamic_id;
    /**
     * Keeps the parameter map of the first page request together with an "api" entry; it is set
     * only once.
     */
    private HashMap<String, String> cachedParams;

    /**
     * Game names supplied by setUpdata; only updateTopicCache reads them, serialized as JSON into
     * params[games].
     */
    protected ArrayList<String> geme;

    /**
     * True while a page request (id 100) is in flight; initTopicList drops new page calls until
     * onSuccess or onError clears it.
     */
    protected boolean mFetchingList = false;
    protected int pageSize = 20;
    private String advertising = "";
    private String keyword = "";
    /**
     * Id of the last video started by onPlayVideo. A non-empty value is what allows
     * setFragmentVisible and the scroll listener to release the player.
     */
    private String video_id = "";

    private TopicVideoPlayHelper mTopicVideoPlayHelper;

    /**
     * Snapshot of the paused video frame, taken in onConfigurationChanged and shown as a
     * background while the player view moves.
     */
    Drawable pausedFrame = null;

    public NetworkPlayChecker mReceiverBroad;


    /**
     * The bundle holds only the game alias and dynamic id, so onCreate reads Bundle defaults for
     * the other keys (0, null, null, false).
     */
    public static FriendDynamicFragment newInstance(String gameAlias, String dynamic_id) {
        Bundle bundle = new Bundle();
        bundle.putString(FRAGMENT_GAME_ALIAS, gameAlias);
        bundle.putString(FRAGMENT_DYNAMIC_ID, dynamic_id);
        FriendDynamicFragment fragment = new FriendDynamicFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Marks the view as ready and assumes it is visible, so a fragment that never receives
        // setUserVisibleHint still loads once.
        isPrepared = true;
        isVisible = true;
        onLazyLoad();
    }


    //setUserVisibleHint()用于获知fragment的显示状态。
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // This may be called before the view exists; onLazyLoad then does nothing. Hiding stores
        // the time that the five-minute check measures from.
        super.setUserVisibleHint(isVisibleToUser);
        isVisible = isVisibleToUser;
        onLazyLoad();
        if (!isVisibleToUser) {
            mCacheTime = System.currentTimeMillis();
        }
    }

    /**
     * Example: hidden at t and shown at t plus 6 minutes gives 360000 ms, which is more than
     * 300000 ms, so the list is put into its refreshing state. Resetting mCacheTime stops a second
     * show within five minutes from refreshing again.
     */
    private void onLazyLoad() {
        if (isVisible && isPrepared) {
            if (mTopicListBean == null) {
                // mTopicListBean stays null until the first successful reply. A repeated call
                // while the request is pending is dropped by the mFetchingList guard in
                // initTopicList.
                initTopicList("0", true);
            }

            // 离开超过5分钟后重新刷新
            if (mTopicListBean != null && mCacheTime != 0) {
                if ((System.currentTimeMillis() - mCacheTime) > 5 * 60 * 1000) {
                    mPullRefreshListView.setRefreshing(true);
                    mCacheTime = System.currentTimeMillis();
                }
            }
        }
    }

    public void initHeader() {

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Missing keys give Bundle defaults rather than exceptions, so with newInstance arguments
        // mSquaretype becomes 0 and advertising and keyword become null. TextUtils.isEmpty accepts
        // null for advertising.
        try {
            // 判断是游戏的关注（2）,还是全部关注（1）
            mSquaretype = getArguments().getInt(TAG);
            advertising = getArguments().getString(ADVER);
            keyword = getArguments().getString(KEY);
            isFragmentVisible = getArguments().getBoolean(EXTRA_FIRST_VISIBLE);
        } catch (Exception e) {

        }

        mTopicDao = new TopicDao(getActivity());
        // Makes this fragment the DAO's ResponseListener, so every request result comes back
        // through onStart, onSuccess and onError, keyed by request id.
        mTopicDao.setListener(this);


        mVideoFragmentlayout = new LinearLayout(getActivity());

        // A default of "" is supplied so that missing alias and id arguments become empty strings.
        mGameAlias = getArguments().getString(FRAGMENT_GAME_ALIAS, "");
        mDynamic_id = getArguments().getString(FRAGMENT_DYNAMIC_ID, "");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_square, container, false);

        mLoadingView = LayoutInflater.from(getActivity()).inflate(R.layout.global_empty_loading, null);

        mVideoLayout = (LinearLayout) mView.findViewById(R.id.videoLayout);
        Square_layout = (LinearLayout) mView.findViewById(R.id.Square_layout);
        Square_loading = (LinearLayout) mView.findViewById(R.id.Square_loading);
        Square_Rlayout = (RelativeLayout) mView.findViewById(R.id.Square_Rlayout);

        // Shown only on load failure, when it is clickable. A tap hides the retry screen, shows
        // the inline loading bar and reloads the first page. The empty-feed state sets it
        // unclickable, so tapping there does not reload.
        Square_Rlayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                Square_Rlayout.setVisibility(View.GONE);
                Square_loading.setVisibility(View.VISIBLE);

                // 重新加载
                mLastId = "0";
                initTopicList(mLastId, false);
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        dy_searchTitle = (TextView) mView.findViewById(R.id.dy_searchTitle);
        // 搜索提示文字
        if (!TextUtils.isEmpty(advertising)) {
            dy_searchTitle.setText(advertising);
        }

        buildLayout(mView);
        init();
        // Pairs with the unregisterReceiver call in onDestroy; the receiver field is created at
        // construction, so it exists before this call.
        registerNetworkReceiver();

        return mView;
    }


    /**
     * Wires the feeds helper, adapter and player together. The player's content view first sits at
     * index 0 of mVideoLayout, until onPlayVideo moves it into a row.
     */
    protected void init() {

        mPullRefreshListView.setRetryListener(this);

        mFeedsListHelper = new FeedsListHelper(getActivity(), this, mTopicDao);
        mTopicListAdapter = new FeedsListAdapter(getActivity(), mFeedsListHelper);
        mPullRefreshListView.setAdapter(mTopicListAdapter);

        mTopicListAdapter.setPlayVideo(this);
        mTopicVideoPlayHelper = new TopicVideoPlayHelper(getActivity(), null, true , "esportsapp");
        mTopicVideoPlayHelper.setTopicVideoListener(this);
        mVideoLayout.addView(mTopicVideoPlayHelper.getContentView(), 0);
        videoToolHelper = new FullScreenHelper(mTopicVideoPlayHelper, getActivity());
        //防止多个View一起滑动
        mVideoLayout
                .setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // In landscape the touch is consumed, so the full-screen video area keeps
                        // the list beneath it from scrolling. In portrait returning false passes
                        // touches on.
                        if (getActivity().getResources()
                                .getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            return true;
                        }
                        return false;
                    }
                });

        mFeedsListHelper.setiCloseVideo(this);
        setListViewScrollListener(true);
        initHeader();
    }


    /**
     * 开始请求接口
     *
     * @param lastId 分页的sort值，"0"为第一页
     * @param showLoading 是否显示加载
     */
    protected void initTopicList(String lastId, boolean showLoading) {
        // A call made while a page is loading is dropped, not queued. The flag is cleared by the
        // rid 100 paths in onSuccess and by every onError.
        if (!mFetchingList) {
            mFetchingList = true;

            HashMap<String, String> parameters = new HashMap<String, String>();
            // Example: the first page sends pageSize "20" and sort "0"; later pages send the sort
            // value of the last loaded row.
            parameters.put("params[pageSize]", "" + pageSize);
            parameters.put("params[sort]", lastId);
            mTopicDao.getSquareAttentionList(parameters, 100, showLoading);
            if (cachedParams == null) {
                cachedParams = parameters;
                cachedParams.put("api", ApiEndpoints.SQUARE_ATTENTION_LIST_API);
            }
        }
    }

    /**
     * Refreshes the DAO's cached feed after a like change. Only type 2 sends the distinct followed
     * user ids as subscribes; other types send an empty string.
     */
    private void updateTopicCache(String lastId) {
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("params[games]", JSON.toJSONString(geme));
        parameters.put("params[pageSize]", "" + pageSize);
        if (mSquaretype == 2) {
            parameters.put("params[subcribes]", JSON.toJSONString(AttentionDao2.getDistinctUserIds()));
        } else {
            parameters.put("params[subcribes]", "");
        }
        parameters.put("params[sort]", lastId);
        parameters.put("params[type]", "" + mSquaretype);
        mTopicDao.updateFeedsListCache(parameters);
    }

    public void setFragmentVisible(boolean isFragmentVisible) {
        this.isFragmentVisible = isFragmentVisible;
        // Hiding the page releases the player only if a video has been started, meaning video_id
        // is non-empty.
        if (isFragmentVisible == false && mTopicVideoPlayHelper != null && TextUtils.isEmpty(video_id) == false) {
            mTopicVideoPlayHelper.releaseVideoAndVideoView();
        }
    }

    @Override
    protected void loadNewMsg() {
        // If a request is already running, the spinner is simply stopped so it does not hang;
        // otherwise the list restarts from page "0".
        if (mFetchingList) {
            mPullRefreshListView.onRefreshComplete();
            return;
        }
        mLastId = "0";
        initTopicList(mLastId, false);
    }

    @Override
    protected void loadOldMsg() {
        // The cursor is the sort value of the last row in mTopicListBean, which holds every loaded
        // row after a load-more. Nothing happens while fetching or when the list is empty.
        if (!mFetchingList && mTopicListBean != null && mTopicListBean.getSize() > 0) {
            mPullRefreshListView.showLoadingFooter();
            mLastId = mTopicListBean.getItem(mTopicListBean.getSize() - 1).getSort();
            initTopicList(mLastId, false);
        }
    }

    @Override
    protected void listViewItemClick(AdapterView parent, View view, int position, long id) {

    }

    @Override
    public FeedsListBean getList() {
        return mTopicListBean;
    }

    @Override
    public List<FeedsBean> getFeeds() {
        // Valid only after a page has loaded, since mTopicListBean is null before the first
        // successful reply.
        return mTopicListBean.getData();
    }

    @Override
    public void onSuccess(int rid, BaseBean response) {
        // Replies that arrive after the fragment is detached are ignored, so no view is touched
        // without an activity.
        if (isAdded()) {
            // For page requests, a null response is handled like a failure; for other ids it is
            // ignored.
            if (response == null) {
                //请求失败
                switch (rid) {
                    case 100:

                        // When rows are already shown they are kept. A failed first-page refresh
                        // shows a toast, while a failed load-more shows the error footer.
                        if (mTopicListBean != null && mTopicListBean.getData().size() > 0) {
                            mFetchingList = false;
                            mPullRefreshListView.onRefreshComplete();
                            if (mLastId.equals("0")) {
                                ToastUtil.showToast(getActivity(), "暂无相关数据");
                            } else {
                                mPullRefreshListView.showErrorFooter();
                            }
                        } else {
                            // When nothing has been shown yet, the failure switches to the retry
                            // screen and makes it clickable, so a tap reloads through the
                            // Square_Rlayout listener.
                            Square_layout.setVisibility(View.VISIBLE);
                            TextView loading_text = (TextView) mView.findViewById(R.id.loading_retry);
                            loading_text.setText("加载失败，请点击屏幕重新加载");
                            ImageView iv = (ImageView) mView.findViewById(R.id.try_icon);
                            iv.setBackgroundResource(R.drawable.global_retry_icon);
                            Square_Rlayout.setVisibility(View.VISIBLE);
                            Square_Rlayout.setClickable(true);
                            mPullRefreshListView.setVisibility(View.GONE);
                            mFetchingList = false;
                            mPullRefreshListView.onRefreshComplete();
                            mPullRefreshListView.hideFooter();
                        }
                        break;
                }
                return;
            }
            try {
                List<FeedsBean> topic = null;
                switch (rid) {
                    case 100:
                        // The flag is cleared before parsing, so a cast or data exception caught
                        // below still leaves later page loads possible.
                        mFetchingList = false;
                        mPullRefreshListView.onRefreshComplete();

                        topic = ((FeedsListBean) response).getData();
                        mTopicListBean = (FeedsListBean) response;
                        // response is non-null at this point, so the branch depends on mLastId
                        // alone: "0" means the first page or a refresh, which replaces the adapter
                        // contents.
                        if ("0".equals(mLastId) || mTopicListBean == null) {
                            Square_layout.setVisibility(View.GONE);
                            Square_loading.setVisibility(View.GONE);
                            mPullRefreshListView.setVisibility(View.VISIBLE);
                            mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

                            mTopicListAdapter.setDataList(topic);
                            mPullRefreshListView.hideFooter();
                            // An empty first page shows an empty screen that cannot be tapped.
                            // getIs_attention "0" selects the "you follow no one yet" text; any
                            // other value selects the "the people you follow have not posted"
                            // text.
                            if (topic.size() <= 0) {
                                mPullRefreshListView.setVisibility(View.GONE);

                                Square_Rlayout.setVisibility(View.VISIBLE);
                                Square_layout.setVisibility(View.VISIBLE);
                                Square_Rlayout.setClickable(false);
                                if (mTopicListBean.getIs_attention().equals("0")) {
                                    TextView loading_text = (TextView) mView.findViewById(R.id.loading_retry);
                                    loading_text.setText("你还没有关注的人哦");
                                    ImageView iv = (ImageView) mView.findViewById(R.id.try_icon);
                                    iv.setBackgroundResource(R.drawable.empty_icon_4);
                                } else {
                                    TextView loading_text = (TextView) mView.findViewById(R.id.loading_retry);
                                    loading_text.setText("你关注的人没有发表动态，\n感受到沉默的力量了吗？");
                                    ImageView iv = (ImageView) mView.findViewById(R.id.try_icon);
                                    iv.setBackgroundResource(R.drawable.empty_icon_4);
                                }
                            }
                        } else {

                            //判断如果没有数据，那么提示没有更多内容
                            if (topic.isEmpty()) {
                                mPullRefreshListView.showNoMoreFooter();
                            } else {

                                mTopicListAdapter.addDataList(topic);

                                // 小于一页上拉也没用，数据为0
                                if (topic.size() < SQUARE_TYPE_ALLFOLLOW * 20) {
                                    mPullRefreshListView.hideFooter();
                                }
                            }
                            Square_layout.setVisibility(View.GONE);
                            Square_loading.setVisibility(View.GONE);
                            mPullRefreshListView.setVisibility(View.VISIBLE);
                            mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            // mTopicListBean was just set to this page alone. Refilling it from
                            // the adapter's full list keeps getFeeds and the loadOldMsg cursor
                            // based on every loaded row.
                            mTopicListBean.getData().clear();
                            mTopicListBean.getData().addAll(mTopicListAdapter.getList());
                        }
                        break;

                    case 10024:

                        // Like-status reply: the item is updated through the helper, and the
                        // cached first page is refreshed.
                        updateListViewItem(response);
                        break;
                    case 104:
                        // Actions reply: applied to mCurrPos, the row recorded by
                        // updateUpDownStatus.
                        TopicActionBean actions = (TopicActionBean) response;
                        updateActionsToItem(mCurrPos, actions);
                        break;

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onStart(int rid) {
        switch (rid) {
            case 100:

                // The full loading view appears only before anything has loaded; refreshes and
                // load-more keep the existing list on screen.
                if (mTopicListBean == null) {
                    mPullRefreshListView.showLoadingView(mLoadingView, "" + mLastId);
                }

                break;
        }
    }

    @Override
    public void onError(VolleyError error, int rid) {
        // These resets run for every request id, so any failure clears mFetchingList and hides the
        // inline loading bar.
        mFetchingList = false;
        Square_loading.setVisibility(View.GONE);
        mPullRefreshListView.onRefreshComplete();
        switch (rid) {
            case 100:

                if (mTopicListBean != null && mTopicListBean.getData().size() > 0) {
                    // A failed first-page refresh with rows on screen keeps the rows without a
                    // toast, unlike the null-response path in onSuccess.
                    if (mLastId.equals("0")) {
                    } else {
                        mPullRefreshListView.showErrorFooter();
                    }
                } else {
                    // With no rows, the failure shows the same clickable retry screen as the
                    // null-response path.
                    Square_Rlayout.setVisibility(View.VISIBLE);
                    Square_layout.setVisibility(View.VISIBLE);
                    Square_Rlayout.setClickable(true);
                    TextView loading_text = (TextView) mView.findViewById(R.id.loading_retry);
                    loading_text.setText("加载失败，请点击屏幕重新加载");
                    ImageView iv = (ImageView) mView.findViewById(R.id.try_icon);
                    iv.setBackgroundResource(R.drawable.global_retry_icon);
                    mPullRefreshListView.setVisibility(View.GONE);
                }
                break;


            default:
                return;
        }
    }


    /**
     * Adapter position of the row whose video was last started; onScroll compares it with the
     * visible range.
     */
    private int mPos = 0;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handled codes: 200 refreshes when result data comes back; 201 updates one row when IsUp
        // is 1, and only while visible; 805 opens the composer with code 200, but only when the
        // user is logged in.
        switch (requestCode) {
            case 200:
                if (data != null) {
                    refreshing();
                }
                break;
            case 201:
                if (isFragmentVisible) {
                    if (data != null) {
                        int IsUp = data.getIntExtra("IsUp", 0);
                        if (IsUp == 1) {
                            int pos = data.getIntExtra("pos", 0);
                            mFeedsListHelper.updateViewItem(pos);
                            mTopicListAdapter.notifyDataSetChanged();
                        }
                    }
                }

                break;
            case 805:
                if (AppContext.getInstance().getUserManager().isLoggedIn()) {
                    Intent intent = new Intent(getActivity(), NewTopicSendActivity.class);
                    ActivityLauncher.startActivityForResult(getActivity(), intent, 200);
                }
                break;
            default:
                break;
        }
    }


    /**
     * 更新点赞的状态
     *
     * @param hobj 接口返回的数据
     */
    private void updateListViewItem(BaseBean hobj) {
        // After the like state is applied to the row, the DAO cache of the first page ("0") is
        // refreshed so that cached data matches.
        mFeedsListHelper.updateListViewItem(hobj);
        mTopicListAdapter.notifyDataSetChanged();

        updateTopicCache("0");
    }

    private void updateActionsToItem(int pos, TopicActionBean actions) {
        mFeedsListHelper.updateActionsToItem(pos, actions);
        mTopicListAdapter.notifyDataSetChanged();
    }

    /**
     * when the activity resumed, and the topic up event is fired on, update the
     * up list of the topic.
     *
     * @param topicId the id of the topic whose up list need be update;
     */
    public void activityOnUpItem(String topicId) {
        mFeedsListHelper.activityOnUpItem(topicId);
    }


    public void refreshing() {
        // The list exists only after onCreateView, so calls made before then are ignored.
        if (mPullRefreshListView != null) {
            mPullRefreshListView.setRefreshing(true);
        }
    }

    public void updateUpDownStatus(int position) {
        // The index must be below the row count. For example, with 3 rows, position 3 is ignored
        // and mCurrPos keeps its old value.
        if (getList() != null && getList().getData() != null && getList().getData().size() > position) {
            mCurrPos = position;
            String topicId = getList().getData().get(position).getId();
            HashMap<String, String> parameters = new HashMap<String, String>();
            parameters.put("params[topicId]", topicId);
            mTopicDao.fetchTopicActions(parameters, 104, false, true);
        }
    }

    public void refreshTopicList(int pos) {
        // Removes the row from the shared list backing getFeeds; pos must be a valid index.
        getList().getData().remove(pos);
        if (mTopicListAdapter != null) {
            mTopicListAdapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onRequestRetry() {
        // Retry from the full-screen error: restarts at page "0" with loading requested. onStart
        // shows the loading view only while nothing has loaded.
        mLastId = "0";
        mPullRefreshListView.showLoadingFooter();
        initTopicList(mLastId, true);
    }


    @Override
    public void onRequestLoadMoreRetry() {
        // Retries the failed load-more from the last row's sort value. An empty list falls back to
        // "0", which makes onSuccess treat the reply as a first page.
        if (mTopicListBean != null && mTopicListBean.getSize() != 0) {
            mLastId = mTopicListBean.getItem(mTopicListBean.getSize() - 1).getSort();
        } else {
            mLastId = "0";
        }
        mPullRefreshListView.showLoadingFooter();
        initTopicList(mLastId, true);
    }


    /**
     * 离线数据调用成功api
     */
    @Override
    public void OnLineDataSuccess(List<GameListBean.GameItemBean> game_list,
                                  List<GameListBean.GameItemBean> attention_list) {

    }

    /**
     * 离线数据调用失败api
     */
    @Override
    public void OnLineDataFailed(List<GameListBean.GameItemBean> game_list,
                                 List<GameListBean.GameItemBean> attention_list) {

    }

    /**
     * 跳转搜索界面
     */
    private void NextSearchActivity() {
        // Records the search entry event, then hands the hint text and keyword to SearchActivity.
        MobclickAgent.onEvent(getActivity(), "searchPortal");
        Bundle bundle = new Bundle();
        bundle.putString(ADVER, advertising);
        bundle.putString(KEY, keyword);
        ActivityLauncher.startActivity(getActivity(), SearchActivity.class, bundle);

    }

    @Override
    public void addVideoView(int position) {
        // Shows the current row container and the top-level video area; the player itself is not
        // started here.
        if (mVideoFragmentlayout != null) {
            mVideoFragmentlayout.setVisibility(View.VISIBLE);
        }
        mVideoLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void removeVideoView() {
        // Hides only the current row container; the player keeps its state until released
        // elsewhere.
        if (mVideoFragmentlayout != null) {
            mVideoFragmentlayout.setVisibility(View.GONE);
        }
    }


    @Override
    public void shareOnVideo() {

    }

    @Override
    public void onStartBuffer() {
        mTopicVideoPlayHelper.showTopMediaController(false);
    }

    @Override
    public void onPlayVideo(FeedsBean feedsBean, int pos, LinearLayout videoLayout) {
        try {
            MobclickAgent.onEvent(getActivity(), "Frontpage_playVideo");
            if (TextUtils.isEmpty(feedsBean.getVideos().get(0).getVideo_id()) == false) {
                mPos = pos;
                if (mTopicVideoPlayHelper != null && (mTopicVideoPlayHelper.isPlaying() || mTopicVideoPlayHelper.isBuffering())) {
                    mTopicVideoPlayHelper.pause();
                    mTopicVideoPlayHelper.releaseVideoAndVideoView();
                    if (videoLayout != null) {
                        videoLayout.setVisibility(View.GONE);
                    }
                    mTopicVideoPlayHelper.setIsBuffering(false);
                }

                if (mVideoFragmentlayout != null) {
                    mVideoFragmentlayout.setVisibility(View.GONE);
                }

                mVideoFragmentlayout = videoLayout;
                mVideoFragmentlayout.setVisibility(View.VISIBLE);


                // A view can have only one parent, so the player is detached by clearing its
                // current parent; this removes every child of that parent, not just the player.
                ViewGroup parent = (ViewGroup) mTopicVideoPlayHelper.getContentView().getParent();
                if (parent != null) {
                    parent.removeAllViews();
                }
                ImageLoader.getInstance().displayImage(feedsBean.getVideos().get(0).getCover_url(), mTopicVideoPlayHelper.getVideoBackGround(), ImageOptions.videoFailedOptions);

                mTopicVideoPlayHelper.getVideoBackGround().setVisibility(View.VISIBLE);

                // The game is set only when a post carries more than one video, and it is taken
                // from the first video.
                if (feedsBean.getVideos() != null && feedsBean.getVideos().size() > 1) {
                    mTopicVideoPlayHelper.setGame(feedsBean.getVideos().get(0).getGame());
                }

                mTopicVideoPlayHelper.closeView.setVisibility(View.GONE);

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                mVideoFragmentlayout.addView(mTopicVideoPlayHelper.getContentView(), lp);
                if (mTopicVideoPlayHelper.isPlaying()) {
                    // If the same video is still playing, the move is all that is needed; a
                    // different video is released before starting the new one.
                    if (TextUtils.isEmpty(video_id) == false && video_id.equals(feedsBean.getVideos().get(0).getVideo_id()) == true) {
                        return;
                    }
                    if (mTopicVideoPlayHelper.loadRateLayout != null) {
                        mTopicVideoPlayHelper.loadRateLayout.setVisibility(View.VISIBLE);
                    }

                    mTopicVideoPlayHelper.releaseVideo();
                }

                if (mTopicVideoPlayHelper.isPaused()) {
                    mTopicVideoPlayHelper.resume();
                } else {
                    mTopicVideoPlayHelper.mProgressBarView.setVisibility(View.VISIBLE);
                    mTopicVideoPlayHelper.loadRateView.setVisibility(View.VISIBLE);
                    mTopicVideoPlayHelper.loadRateLayout.setVisibility(View.VISIBLE);
                    FeedsBean.FeedsVideosBean video = feedsBean.getVideos().get(0);
                    // video_id is recorded here, which is what enables the scroll and visibility
                    // checks to release this player later.
                    video_id = video.getVideo_id();
                    if (video != null) {
                        VideoBean bean = videoToolHelper.toVideoBean(video);
                        mTopicVideoPlayHelper.onVideoInit(bean, bean.getTitle());
                        mTopicVideoPlayHelper.onPlayClick(0);
                        mTopicVideoPlayHelper.showTopMediaController(false);
                    }
                }
            }
        } catch (Exception e) {
            Log.e("waaa", "视频播放异常====" + e.toString());
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        try {
            // Does nothing while the page is hidden, so only the visible fragment moves the
            // player.
            if (isFragmentVisible == false) {
                return;
            }
            // When paused with the cover hidden, the current frame is captured so it can be shown
            // as a background while the view switches.
            if (mTopicVideoPlayHelper.isPaused() && mTopicVideoPlayHelper.getVideoBackGround().getVisibility() == View.GONE) {
                pausedFrame = new BitmapDrawable(getActivity().getResources(), mTopicVideoPlayHelper.getBuffer());
            }

            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // The scroll listener is removed first, so the list's re-layout under full screen
                // cannot release the video being shown.
                setListViewScrollListener(false);
                videoToolHelper.switchContentView(false, mVideoFragmentlayout, mVideoLayout, mView);
                mTopicVideoPlayHelper.showTopMediaController(false);
                videoToolHelper.enterFullScreen();
            } else {
                videoToolHelper.switchContentView(true, mVideoFragmentlayout, mVideoLayout, mView);
                videoToolHelper.exitFullScreen(Square_Rlayout);
                // The scroll listener comes back only after 500 ms, so onScroll calls fired while
                // the list settles in portrait cannot release the player.
                Square_Rlayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setListViewScrollListener(true);
                    }
                }, 500);

                mTopicVideoPlayHelper.showTopMediaController(true);
            }

            // pausedFrame may be null, or may be left over from an earlier rotation if the video
            // was not paused this time.
            videoToolHelper.showBackground(pausedFrame);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void OnCloseVideo() {
        if (mTopicVideoPlayHelper != null) {
            try {
                // Release errors are only logged, because no video may have been set up yet.
                mTopicVideoPlayHelper.releaseVideoAndVideoView();
            } catch (Exception e) {
                Log.e("异常", "关闭视频异常，可能没有视频化");
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The analytics page name follows the feed type: "DynamicFollow" for type 2, "DynamicAll"
        // otherwise.
        MobclickAgent.onPageEnd(mSquaretype == SQUARE_TYPE_FOLLOW ? "DynamicFollow" : "DynamicAll");
        if (mTopicVideoPlayHelper != null && mTopicVideoPlayHelper.isPlaying()) {
            mTopicVideoPlayHelper.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes only a video that is paused, such as one paused by onPause.
        if (mTopicVideoPlayHelper != null && mTopicVideoPlayHelper.isPaused()) {
            mTopicVideoPlayHelper.resume();
        }
    }

    public void updateUp(Intent intent) {
        if (AppContext.getInstance().getUserManager().isLoggedIn()) {
            // Applies the up event only for a logged-in user and only when the intent's Followtype
            // matches this feed type; a missing extra reads as 0.
            if (intent.getIntExtra("Followtype", 0) == mSquaretype) {
                activityOnUpItem(intent.getStringExtra("topicid"));
            }
        }
    }

    @Override
    public void setUpdata(List<String> attention_list) {
        if (geme != null) {
            geme.clear();
        } else {
            geme = new ArrayList<String>();
        }
        if (attention_list != null && attention_list.size() > 0) {
            geme.addAll(attention_list);
        }
        initTopicList(mLastId, true);
    }

    /**
     * 列表滚动时，正在播放的视频滑出屏幕则释放
     */
    private void setListViewScrollListener(boolean enbale) {
        if (enbale){
            mPullRefreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    if (mPos == (firstVisibleItem - 2) || (visibleItemCount + firstVisibleItem - 1) == mPos) {
                        if (mTopicVideoPlayHelper != null && TextUtils.isEmpty(video_id) == false) {
                            mTopicVideoPlayHelper.pause();
                            mTopicVideoPlayHelper.releaseVideoAndVideoView();
                            mVideoFragmentlayout.setVisibility(View.GONE);
                        }
                    }
                }
            });
        } else {
            mPullRefreshListView.setOnScrollListener(null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver that onCreateView registered, then releases the player.
        getActivity().unregisterReceiver(mNetReceiver);
        if (mTopicVideoPlayHelper != null) {
            mTopicVideoPlayHelper.releaseVideoAndVideoView();
        }
    }

    /**
     * No connectivity: the checker is created on first need and told to dismiss its non-Wi-Fi tip
     * for the player.
     */
    public void setNotNetWork() {
        if (mReceiverBroad != null) {
            mReceiverBroad.dismissNonWifiTip(getActivity(), mTopicVideoPlayHelper);
        } else {
            mReceiverBroad = new NetworkPlayChecker();
            mReceiverBroad.dismissNonWifiTip(getActivity(), mTopicVideoPlayHelper);
        }
    }

    public void setWork() {
        // The checker is created on first need, but playback is checked only while the page is
        // visible.
        if (mReceiverBroad == null) {
            mReceiverBroad = new NetworkPlayChecker();
        }
        if (isFragmentVisible) {
            mReceiverBroad.checkNetworkForPlay(getActivity(), mTopicVideoPlayHelper, getFragmentManager());
        }

    }

    /**
     * 注册网络监听广播
     */
    private void registerNetworkReceiver() {
        // Listens only for connectivity changes, which mNetReceiver routes to setNotNetWork or
        // setWork.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        getActivity().registerReceiver(mNetReceiver, filter);
    }

    /**
     * 网络变化的broadcast
     */
    private BroadcastReceiver mNetReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {


            String action = intent.getAction();
            try {
                if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    if (!NetworkUtil.isNetworkAvailable(context)) {
                        setNotNetWork();

                    } else {
                        setWork();
                    }
                }
            } catch (Exception e1) {
            }
        }

    };

}
