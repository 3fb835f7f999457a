/*
 * Shows a paged feed list in one of two modes, all feeds or feeds from followed users, with at
 * most one inline video playing inside a list item. Page requests go through TopicDao with request
 * code 100, and its callbacks come back to onStart, onSuccess and onError. mFetchingList allows
 * only one list request at a time, and mLastId is the paging cursor: "0" asks for the first page
 * and replaces the list, while the sort value of the last loaded item asks for the next page and
 * appends it. A single TopicVideoPlayHelper view is moved into whichever item layout is tapped,
 * released when that item scrolls out of view, and switched to full screen in landscape. The game
 * filter list, match-status callbacks and a connectivity receiver can each trigger a reload or a
 * playback check.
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
import com.evvenix.anzoplayer.util.Logger;
import com.evvenix.attention.GameManager;
import com.evvenix.attention.MatchStatusManager;
import com.evvenix.attention.bean.GameListBean;
import com.evvenix.attention.database.AttentionDao2;
import com.evvenix.base.AppContext;
import com.evvenix.bean.BaseBean;
import com.evvenix.bean.VideoBean;
import com.evvenix.module.sns.helper.ImageOptions;
import com.evvenix.module.sns.helper.FullScreenHelper;
import com.evvenix.module.sns.helper.GameListSyncHelper;
import com.evvenix.module.sns.helper.NetworkPlayChecker;
import com.evvenix.module.sns.R;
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
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SquareFragment extends AbstractListFragment<FeedsListBean> implements GameManager.GameManagerListener, MatchStatusManager.MatchStatusListener, GameListSyncHelper.GameUpdateListener, FeedsListHelper.FeedsProvider, FeedsListHelper.CloseVideoListener, FeedsListAdapter.PlayVideoListener, TopicVideoPlayHelper.TopicVideoListener, ResponseListener, RetryListener {
    public static final String TAG = "SquareFragment";
    /**
     * Mode sent as params[type]; the follow mode (2) also sends the followed user ids as
     * params[subcribes], and the all mode (1) sends an empty value.
     */
    public static final int SQUARE_TYPE_ALLFOLLOW = 1;
    public static final int SQUARE_TYPE_FOLLOW = 2;
    /**
     * Read from the arguments in onCreate; it picks the request parameters, the analytics page
     * name and which match-status changes cause a reload.
     */
    public int mSquaretype = SQUARE_TYPE_ALLFOLLOW;
    public static final String ADVER = "ADVER";
    public static final String KEY = "KEY";
    protected TopicDao mTopicDao = null;
    protected FeedsListBean mTopicListBean = null;
    protected FeedsListAdapter mTopicListAdapter = null;
    /**
     * Position of the item whose topic actions were last requested; the code 104 response is
     * applied to this index.
     */
    private int mCurrPos = 0;
    /**
     * Set when a list request is sent and cleared in onSuccess and onError, so pull-to-refresh,
     * load-more and the reload triggers cannot overlap.
     */
    protected boolean mFetchingList = false;
    /**
     * Page size sent to the server; onSuccess separately compares appended pages against a literal
     * 20 to decide whether to hide the footer.
     */
    protected int pageSize = 20;
    private LinearLayout mVideoFragmentlayout;
    private LinearLayout mVideoLayout;
    private LinearLayout Square_layout;
    private LinearLayout Square_loading;
    private RelativeLayout Square_Rlayout; //顶部
    private String advertising = ""; //顶部搜索推荐词汇

    private String keyword = "";

    private TextView dy_searchTitle; //顶部搜索

    protected RelativeLayout header;

    private LinearLayout dy_fragment_layout;
    protected View mHeaderView;
    /**
     * List position of the item holding the player, or -1 when no item does; the scroll listener
     * only checks positions at or above 0.
     */
    private int mPlayPosition = -1;
    /**
     * Video id of the last video started from the not-paused path; onPlayVideo uses it to skip
     * restarting the same video, and visibility and scroll changes release the player only when it
     * is non-empty.
     */
    private String video_id = "";// 记录当前视频的video_Id
    private TopicVideoPlayHelper mTopicVideoPlayHelper;
    private FeedsListHelper mFeedsListHelper;
    private GameManager mGetGame;
    /**
     * Game names sent as params[games]; setUpdata and status 1001 in onMatchStausChanged replace
     * its contents before reloading.
     */
    protected ArrayList<String> geme;
    private FullScreenHelper videoToolHelper;
    Drawable videoFrameDrawable = null;
    /**
     * When true, the next match-status callback only clears this flag and skips its reload.
     */
    private boolean isSynchronization = false;// 进入后是否是同步操作 如果进入后同步操作则不刷新列表
    protected boolean isFragmentVisible;
    protected CommunityHotRecyclerAdapter mAdapter;


    public static final String EXTRA_FIRST_VISIBLE = "extra_first_visible";

    /**
     * Any type other than 0 maps to SQUARE_TYPE_ALLFOLLOW, so newInstance(0, ad, key) gives the
     * follow mode and newInstance(5, ad, key) gives the all mode; the ad text and keyword are
     * stored under ADVER and KEY.
     */
    public static SquareFragment newInstance(int type, String ad, String key) {
        Bundle b = new Bundle();
        b.putInt(TAG, type == 0 ? SQUARE_TYPE_FOLLOW : SQUARE_TYPE_ALLFOLLOW);
        b.putString(ADVER, ad);
        b.putString(KEY, key);
        SquareFragment fragment = new SquareFragment();
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // If reading the arguments throws, the fields keep their defaults: all mode and empty
        // strings. EXTRA_FIRST_VISIBLE is not written by newInstance, so getBoolean returns false
        // unless a caller adds it.
        try {
            mSquaretype = getArguments().getInt(TAG);
            advertising = getArguments().getString(ADVER);
            keyword = getArguments().getString(KEY);
            isFragmentVisible = getArguments().getBoolean(EXTRA_FIRST_VISIBLE);
        } catch (Exception e) {

        }
        mTopicDao = new TopicDao(getActivity());
        mTopicDao.setListener(this);
        // A detached placeholder, so visibility calls on mVideoFragmentlayout work before any
        // video is played; onPlayVideo later replaces it with the tapped item's layout.
        mVideoFragmentlayout = new LinearLayout(getActivity());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.fragment_square, container, false);
        mLoadingView = LayoutInflater.from(getActivity()).inflate(R.layout.global_empty_loading, null);
        mVideoLayout = (LinearLayout) mView.findViewById(R.id.videoLayout);

        Square_layout = (LinearLayout) mView.findViewById(R.id.Square_layout);
        Square_loading = (LinearLayout) mView.findViewById(R.id.Square_loading);
        Square_Rlayout = (RelativeLayout) mView.findViewById(R.id.Square_Rlayout); //顶部

        // This panel is shown by the empty and error branches; tapping it hides it, shows the
        // loading view and requests the first page again.
        Square_Rlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Square_Rlayout.setVisibility(View.GONE);
                Square_loading.setVisibility(View.VISIBLE);
                mLastId = "0";
                initTopicList(mLastId, false);
            }
        });
        dy_searchTitle = (TextView) mView.findViewById(R.id.dy_searchTitle);
        //顶部搜索
        if (!TextUtils.isEmpty(advertising)) {
            dy_searchTitle.setText(advertising);
        }

        // buildLayout must run before init, because init uses mPullRefreshListView.
        buildLayout(mView);

        init();
        mGetGame = new GameManager(getActivity(), this);
        MatchStatusManager.getInstance().addListener(this);
        // Registered on every onCreateView and unregistered in onDestroy.
        registerNetworkReceiver();
        return mView;
    }

    protected void init() {
        mPullRefreshListView.setRetryListener(this);

        // The helper reads the current list through getFeeds and getList, so getFeeds assumes
        // mTopicListBean has been set by a successful load.
        mFeedsListHelper = new FeedsListHelper(getActivity(), this, mTopicDao);
        mTopicListAdapter = new FeedsListAdapter(getActivity(), mFeedsListHelper);

        mPullRefreshListView.setAdapter(mTopicListAdapter);
        mTopicListAdapter.setPlayVideo(this);

        mTopicVideoPlayHelper = new TopicVideoPlayHelper(getActivity(), null, true, "esportsapp");
        mTopicVideoPlayHelper.setTopicVideoListener(this);
        // The player view starts at index 0 of mVideoLayout; onPlayVideo later removes it from
        // whatever parent it has and adds it to the tapped item's layout.
        mVideoLayout.addView(mTopicVideoPlayHelper.getContentView(), 0);

        videoToolHelper = new FullScreenHelper(mTopicVideoPlayHelper, getActivity());

        //横屏时消费视频区域的触摸事件
        mVideoLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true in landscape consumes touches on the video area there, while
                // portrait touches pass through.
                if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                    return true;
                else
                    return false;
            }
        });
        mFeedsListHelper.setiCloseVideo(this);

        // Turns on the scroll listener that releases the video once its item leaves the screen; it
        // is switched off in landscape and back on in portrait.
        setListViewScrollListener(true);

        initHeader();
    }

    protected void initHeader() {

    }

    /**
     * The request is skipped when another list request is in flight, so a caller that has already
     * changed mLastId will not get a response for that cursor; the response arrives as request
     * code 100.
     */
    protected void initTopicList(String sortId, boolean isRetry) {
        if (!mFetchingList) {
            mFetchingList = true;
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("params[games]", JSON.toJSONString(geme));
            params.put("params[pageSize]", "" + pageSize);
            if (mSquaretype == SQUARE_TYPE_FOLLOW) {
                // The followed user ids are sent as a JSON array only in follow mode.
                params.put("params[subcribes]", JSON.toJSONString(AttentionDao2.getDistinctUserIds()));
            } else {
                params.put("params[subcribes]", "");
            }

            params.put("params[sort]", sortId);
            params.put("params[type]", mSquaretype + "");
            mTopicDao.getFeedsList(params, 100, isRetry);
        }
    }

    /**
     * Builds the same parameters as initTopicList but skips the mFetchingList guard and asks the
     * DAO to refresh its cached copy of the list instead of loading a page.
     */
    private void updateTopicCache(String sortId) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("params[games]", JSON.toJSONString(geme));
        params.put("params[pageSize]", "" + pageSize);
        if (mSquaretype == SQUARE_TYPE_FOLLOW) {
            params.put("params[subcribes]", JSON.toJSONString(AttentionDao2.getDistinctUserIds()));
        } else {
            params.put("params[subcribes]", "");
        }

        params.put("params[sort]", sortId);
        params.put("params[type]", mSquaretype + "");
        mTopicDao.updateFeedsListCache(params);
    }

    /**
     * Hiding the fragment releases the player, but only if a video was started, as shown by a
     * non-empty video_id.
     */
    public void setFragmentVisible(boolean isFragmentVisible) {
        this.isFragmentVisible = isFragmentVisible;
        if (!isFragmentVisible) {
            if (mTopicVideoPlayHelper != null && !TextUtils.isEmpty(video_id)) {
                mTopicVideoPlayHelper.releaseVideoAndVideoView();
            }
        }
    }

    @Override
    protected void loadNewMsg() {
        // A refresh is not queued behind a running request; the pull indicator is simply stopped.
        if (mFetchingList) {
            mPullRefreshListView.onRefreshComplete();
            return;
        }
        mLastId = "0";
        initTopicList(mLastId, false);
    }

    @Override
    protected void loadOldMsg() {
        // Load-more needs an existing non-empty list. For example, if the last of 20 loaded items
        // has sort "8841", the next request sends params[sort]=8841.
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
        return mTopicListBean.getData();
    }

    @Override
    public void onSuccess(int requestCode, BaseBean result) {
        // Responses that arrive after the fragment is detached are ignored, before any view is
        // touched.
        if (!isAdded()) {
            return;
        }
        // A null result for the list request ends the fetch: with no data, the empty panel
        // replaces the list; with data already shown, the list stays and a toast is shown.
        if (result == null) {
            switch (requestCode) {
                case 100:
                    if (mTopicListBean == null || mTopicListBean.getData().size() <= 0) {
                        Square_layout.setVisibility(View.VISIBLE);
                        TextView empty = (TextView) mView.findViewById(R.id.loading_retry);
                        empty.setText("暂无相关数据");
                        ImageView imageView = (ImageView) mView.findViewById(R.id.try_icon);
                        imageView.setBackgroundResource(R.drawable.empty_icon_4);
                        Square_Rlayout.setVisibility(View.VISIBLE);
                        mPullRefreshListView.setVisibility(View.GONE);
                        mFetchingList = false;
                        mPullRefreshListView.onRefreshComplete();
                        mPullRefreshListView.hideFooter();
                    } else {
                        mFetchingList = false;
                        mPullRefreshListView.onRefreshComplete();
                        ToastUtil.showToast(getActivity(), "暂无相关数据");
                    }
                    break;
            }
            return;
        }

        try {
            switch (requestCode) {
                case 100:
                    mFetchingList = false;
                    mPullRefreshListView.onRefreshComplete();
                    // The reference is replaced by the new page before the branch, so the null
                    // check below only fails when the response itself is null.
                    List<FeedsBean> list = ((FeedsListBean) result).getData();
                    mTopicListBean = (FeedsListBean) result;
                    // A "0" cursor marks a first page or refresh, which replaces the adapter
                    // contents and shows the empty panel when the page has no items.
                    if ("0".equals(mLastId) || mTopicListBean == null) {
                        mTopicListAdapter.setDataList(list);
                        mPullRefreshListView.hideFooter();

                        if (list.size() <= 0) {
                            mPullRefreshListView.setVisibility(View.GONE);
                            Square_Rlayout.setVisibility(View.VISIBLE);
                            Square_layout.setVisibility(View.VISIBLE);
                            TextView empty = (TextView) mView.findViewById(R.id.loading_retry);
                            empty.setText("暂无相关数据");
                            ImageView imageView = (ImageView) mView.findViewById(R.id.try_icon);
                            imageView.setBackgroundResource(R.drawable.empty_icon_4);
                        } else {
                            Square_layout.setVisibility(View.GONE);
                            Square_loading.setVisibility(View.GONE);
                            mPullRefreshListView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // An empty appended page shows the no-more footer, and a page shorter than
                        // 20 hides the footer. For example, an append of 7 items adds them and
                        // hides the footer.
                        if (list.isEmpty()) {
                            mPullRefreshListView.showNoMoreFooter();
                        } else {
                            mTopicListAdapter.addDataList(list);
                            if (list.size() < 20)
                                mPullRefreshListView.hideFooter();
                        }
                        Square_layout.setVisibility(View.GONE);
                        Square_loading.setVisibility(View.GONE);
                        mPullRefreshListView.setVisibility(View.VISIBLE);
                        mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        // After appending, mTopicListBean's data is replaced with the adapter's
                        // full list, so its last item, the next load-more cursor, is the last item
                        // shown.
                        mTopicListBean.getData().clear();
                        mTopicListBean.getData().addAll(mTopicListAdapter.getList());
                    }
                    break;
                case 104:
                    TopicActionBean actionBean = (TopicActionBean) result;
                    // The action counts are applied to mCurrPos, set by the most recent
                    // updateUpDownStatus; a newer call before this response arrives moves the
                    // target.
                    updateActionsToItem(mCurrPos, actionBean);
                    break;
                case 10024:
                    updateListViewItem(result);
                    break;

            }
        } catch (Exception e) {
            // Any exception while applying a response is only printed, so the list is left in
            // whatever state it reached.
            e.printStackTrace();
        }

    }

    @Override
    public void onStart(int requestCode) {
        switch (requestCode) {
            case 100:
                // The full-screen loading view appears only before the first list has arrived;
                // later requests rely on the pull header or the footer.
                if (mTopicListBean == null) {
                    mPullRefreshListView.showLoadingView(mLoadingView, "" + mLastId);
                }
                break;
        }
    }

    @Override
    public void onError(VolleyError errorMsg, int requestCode) {
        // Every error clears the fetch flag and hides the loading panel, whatever the request
        // code.
        mFetchingList = false;
        Square_loading.setVisibility(View.GONE);
        mPullRefreshListView.onRefreshComplete();
        switch (requestCode) {
            case 100:
                // With nothing loaded, the retry panel replaces the list; with data and a paging
                // cursor, only the footer shows the error; a failed first-page refresh over
                // existing data just stops the refresh indicator.
                if (mTopicListBean == null || mTopicListBean.getData().size() <= 0) {
                    Square_Rlayout.setVisibility(View.VISIBLE);
                    Square_layout.setVisibility(View.VISIBLE);
                    TextView empty = (TextView) mView.findViewById(R.id.loading_retry);
                    empty.setText("加载失败，请点击屏幕重新加载");
                    ImageView imageView = (ImageView) mView.findViewById(R.id.try_icon);
                    imageView.setBackgroundResource(R.drawable.global_retry_icon);
                    mPullRefreshListView.setVisibility(View.GONE);
                } else if (!mLastId.equals("0")) {
                    mPullRefreshListView.showErrorFooter();
                }

                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            //发帖成功后刷新
            case 200:
                if (data != null) {
                    refreshing();
                }

                break;
            //点赞刷新
            case 201:
                // Votes returned from a detail screen update the item at extra "pos" (default 0),
                // only when this fragment is visible and "IsUp" is 1.
                if (isFragmentVisible) {
                    if ((null != data) && data.getIntExtra("IsUp", 0) == 1) {
                        int pos = data.getIntExtra("pos", 0);
                        mFeedsListHelper.updateViewItem(pos);
                        mTopicListAdapter.notifyDataSetChanged();
                    }
                }
                break;
            // When the user is logged in, this opens the post screen with request code 200, whose
            // result is handled by the refresh case above.
            case 805:
                if (AppContext.getInstance().getUserManager().isLoggedIn()) {
                    Intent intent = new Intent(getActivity(), NewTopicSendActivity.class);
                    ActivityLauncher.startActivityForResult(getActivity(), intent, 200);
                }
                break;
        }

    }

    /**
     * After the helper updates the item, the cached first page is refreshed so the cache matches
     * the change.
     */
    private void updateListViewItem(BaseBean result) {
        mFeedsListHelper.updateListViewItem(result);
        mTopicListAdapter.notifyDataSetChanged();
        updateTopicCache("0");
    }

    private void updateActionsToItem(int position, TopicActionBean actionBean) {
        mFeedsListHelper.updateActionsToItem(position, actionBean);
        mTopicListAdapter.notifyDataSetChanged();
    }

    public void activityOnUpItem(String id) {
        mFeedsListHelper.activityOnUpItem(id);
    }

    public void refreshing() {
        if (mPullRefreshListView != null)
            mPullRefreshListView.setRefreshing(true);
    }

    /**
     * Positions past the end are ignored. For example, with 5 items, position 5 returns early;
     * position 4 stores mCurrPos = 4 and requests that topic's actions as code 104.
     */
    public void updateUpDownStatus(int position) {
        if (getList() == null || getList().getData() == null) return;
        if (getList().getData().size() <= position) return;
        mCurrPos = position;
        String id = getList().getData().get(position).getId();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("params[topicId]", id);
        mTopicDao.fetchTopicActions(params, 104, false, true);
    }

    public void refreshTopicList(int itemPos) {
        // Removes the item from the list that the adapter also holds after an append, then
        // redraws.
        getList().getData().remove(itemPos);
        if (mTopicListAdapter != null)
            mTopicListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRequestRetry() {
        mLastId = "0";
        mPullRefreshListView.showLoadingFooter();
        initTopicList(mLastId, true);
    }

    @Override
    public void onRequestLoadMoreRetry() {
        // Recomputes the cursor from the data: "0" when nothing is loaded, otherwise the last
        // item's sort, as loadOldMsg does.
        if (mTopicListBean == null || mTopicListBean.getSize() == 0) {
            mLastId = "0";
        } else {
            mLastId = mTopicListBean.getItem(mTopicListBean.getSize() - 1).getSort();
        }

        mPullRefreshListView.showLoadingFooter();
        initTopicList(mLastId, true);
    }

    @Override
    public void OnLineDataSuccess(List<GameListBean.GameItemBean> datas, List<GameListBean.GameItemBean> alldatas) {

    }

    @Override
    public void OnLineDataFailed(List<GameListBean.GameItemBean> datas, List<GameListBean.GameItemBean> alldatas) {

    }

    private void NextSearchActivity() {
        MobclickAgent.onEvent(getActivity(), "searchPortal");
        Bundle b = new Bundle();
        b.putString(ADVER, advertising);
        b.putString(KEY, keyword);
        ActivityLauncher.startActivity(getActivity(), SearchActivity.class, b);
    }

    @Override
    public void addVideoView(int height) {
        if (mVideoFragmentlayout != null) {
            mVideoFragmentlayout.setVisibility(View.VISIBLE);
        }
        mVideoLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void removeVideoView() {
        // Clearing the position stops the scroll listener from releasing the video.
        mPlayPosition = -1;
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
    public void onPlayVideo(FeedsBean bean, int position, LinearLayout layout) {
        try {
            MobclickAgent.onEvent(getActivity(), "Frontpage_playVideo");
            // Only the first video of the item is played; items whose first video id is empty are
            // ignored.
            if (!TextUtils.isEmpty(bean.getVideos().get(0).getVideo_id())) {
                // A video that is still playing or buffering is released first, and the layout
                // passed for the new item is hidden until it is made visible again below.
                if (mTopicVideoPlayHelper != null && (mTopicVideoPlayHelper.isPlaying() || mTopicVideoPlayHelper.isBuffering())) {
                    mTopicVideoPlayHelper.releaseVideoAndVideoView();
                    if (layout != null) {
                        layout.setVisibility(View.GONE);
                    }
                    mTopicVideoPlayHelper.setIsBuffering(false);
                }

                // The previous item's layout is hidden before the field is pointed at the newly
                // tapped item's layout.
                if (mVideoFragmentlayout != null)
                    mVideoFragmentlayout.setVisibility(View.GONE);
                mVideoFragmentlayout = layout;

                mVideoFragmentlayout.setVisibility(View.VISIBLE);
                // The player view can have one parent only, so its current parent (mVideoLayout at
                // first, later an earlier item's layout) is emptied before the view is added to
                // the new item.
                ViewGroup viewGroup = (ViewGroup) mTopicVideoPlayHelper.getContentView().getParent();
                if (viewGroup != null) {
                    viewGroup.removeAllViews();
                }
                ImageLoader.getInstance().displayImage(bean.getVideos().get(0).getCover_url(), mTopicVideoPlayHelper.getVideoTopBg(), ImageOptions.videoFailedOptions);
                mTopicVideoPlayHelper.getVideoTopBg().setVisibility(View.VISIBLE);
                // The game is set on the player only when the item has more than one video.
                if (bean.getVideos() != null && bean.getVideos().size() > 1) {
                    mTopicVideoPlayHelper.setGame(bean.getVideos().get(0).getGame());
                }
                mTopicVideoPlayHelper.closeView.setVisibility(View.GONE);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                mVideoFragmentlayout.addView(mTopicVideoPlayHelper.getContentView(), lp);
                mPlayPosition = position;

                // A player that is still playing the same video id is left running in its new
                // place; any other playing video is released before starting again.
                if (mTopicVideoPlayHelper.isPlaying()) {
                    // 如果相同的video id不需要重复播放
                    if (!TextUtils.isEmpty(video_id) && video_id.equals(bean.getVideos().get(0).getVideo_id())) {
                        return;
                    }
                    if (mTopicVideoPlayHelper.loadRateLayout != null) {
                        mTopicVideoPlayHelper.loadRateLayout.setVisibility(View.VISIBLE);
                    }
                    mTopicVideoPlayHelper.releaseVideo();
                }

                // A paused player resumes where it stopped instead of loading the tapped video,
                // and video_id is left unchanged in that case.
                if (mTopicVideoPlayHelper.isPaused()) {
                    mTopicVideoPlayHelper.resume();

                } else {
                    mTopicVideoPlayHelper.mProgressBarView.setVisibility(View.VISIBLE);
                    mTopicVideoPlayHelper.loadRateView.setVisibility(View.VISIBLE);
                    mTopicVideoPlayHelper.loadRateLayout.setVisibility(View.VISIBLE);

                    FeedsBean.FeedsVideosBean m = bean.getVideos().get(0);
                    // video_id is recorded before playback starts, so the visibility, scroll and
                    // duplicate checks see the new id.
                    video_id = m.getVideo_id();
                    if (m != null) {
                        VideoBean vm = videoToolHelper.toVideoBean(m);
                        mTopicVideoPlayHelper.onVideoInit(vm, vm.getTitle());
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

    /**
     * 屏幕旋转切换
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        try {
            // Rotation handling runs only for the visible fragment, so other instances leave their
            // players alone.
            if (!isFragmentVisible) {
                return;
            }
            // When the video is paused and its background is hidden, the current frame is saved as
            // a drawable and then shown as the background after the layout switch.
            if (mTopicVideoPlayHelper.isPaused() && mTopicVideoPlayHelper.getVideoBackGround().getVisibility() == View.GONE) {
                videoFrameDrawable = new BitmapDrawable(getActivity().getResources(), mTopicVideoPlayHelper.getBuffer());
            }
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // The scroll listener is removed in landscape, so list scroll events during full
                // screen do not release the video.
                setListViewScrollListener(false);
                videoToolHelper.switchContentView(false, mVideoFragmentlayout, mVideoLayout, mView);
                mTopicVideoPlayHelper.showTopMediaController(false);
                videoToolHelper.enterFullScreen();
            } else {
                videoToolHelper.switchContentView(true, mVideoFragmentlayout, mVideoLayout, mView);
                videoToolHelper.exitFullScreen(Square_Rlayout);
                // In portrait the scroll listener comes back only after 500 ms, so scroll
                // callbacks in the first half second after the switch are not checked against
                // mPlayPosition.
                Square_Rlayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setListViewScrollListener(true);
                    }
                }, 500);
                mTopicVideoPlayHelper.showTopMediaController(true);
            }
            videoToolHelper.showBackground(videoFrameDrawable);
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onMatchStausChanged(int status, String matchId, String id) {
        try {
            if (isSynchronization) {
                isSynchronization = false;
            } else {
                // Status 1001 rebuilds the game filter from the games loaded as "added" and
                // reloads the first page; any other status reloads only in follow mode.
                if (status == 1001) {
                    List<GameListBean.GameItemBean> tempdata = mGetGame.loadGames("added", false);
                    if (geme != null) {
                        geme.clear();
                    } else {
                        geme = new ArrayList<>();
                    }
                    for (int i = 0; i < tempdata.size(); i++) {
                        geme.add(tempdata.get(i).getGame());
                    }
                    mLastId = "0";
                    initTopicList(mLastId, false);
                } else {

                    if (mSquaretype == SQUARE_TYPE_FOLLOW) {
                        mLastId = "0";
                        initTopicList(mLastId, false);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception during the sync is only logged, and no reload happens.
            Logger.log("wtu", "同步异常");
        }
    }

    @Override
    public void OnCloseVideo() {
        if (mTopicVideoPlayHelper != null) {
            try {
                mTopicVideoPlayHelper.releaseVideoAndVideoView();
            } catch (Exception e) {
                Log.e("异常", "关闭视频异常，可能没有视频化");
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The analytics page name follows the mode: 2 is logged as DynamicFollow and everything
        // else as DynamicAll; onResume uses the same choice.
        MobclickAgent.onPageEnd(mSquaretype == 2 ? "DynamicFollow" : "DynamicAll");
        if (mTopicVideoPlayHelper != null) {
            mTopicVideoPlayHelper.onPlayPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mSquaretype == 2 ? "DynamicFollow" : "DynamicAll");
        if (mTopicVideoPlayHelper != null) {
            mTopicVideoPlayHelper.onPlayResume();
        }

    }

    public void updateUp(Intent data) {
        // The item is updated only for a logged-in user whose "Followtype" extra matches this
        // mode. For example, 2 reaches only the follow-mode fragment. data must not be null.
        if (AppContext.getInstance().getUserManager().isLoggedIn() && data.getIntExtra("Followtype", 0) == mSquaretype) {
            activityOnUpItem(data.getStringExtra("topicid"));
        }
    }

    @Override
    public void setUpdata(List<String> data) {
        if (geme != null) {
            geme.clear();
        } else {
            geme = new ArrayList<>();
        }
        if (data != null && data.size() > 0) {
            geme.addAll(data);
        }
        initTopicList(mLastId, true);
    }

    private void setListViewScrollListener(boolean open) {
        if (open) {
            mPullRefreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(final AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem,
                                     int visibleItemCount, int totalItemCount) {
                    // The video is released when its item's position is either two below the first
                    // visible position or equal to the last visible position. For example, with
                    // mPlayPosition 5, it is released at firstVisibleItem 7, or at
                    // firstVisibleItem 2 with 4 visible items (2+4-1=5).
                    if (mPlayPosition >= 0 && (mPlayPosition == firstVisibleItem - 2 || firstVisibleItem
                            + visibleItemCount - 1 == mPlayPosition)) {
                        if (mTopicVideoPlayHelper != null && !TextUtils.isEmpty(video_id)) {
                            mTopicVideoPlayHelper.releaseVideoAndVideoView();
                        }
                    }
                }
            });

        } else {
            mPullRefreshListView.setOnScrollListener((AbsListView.OnScrollListener) null);
        }
    }

    public NetworkPlayChecker mReceiverBroad;
    /**
     * Handles connectivity broadcasts only: losing the network dismisses the non-Wi-Fi tip, and
     * regaining it re-checks the network for playback; exceptions are swallowed.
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

            } catch (Exception e) {
            }
        }
    };


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView.
        getActivity().unregisterReceiver(mNetReceiver);
        MatchStatusManager.getInstance().removeListener(this);
        if (mTopicVideoPlayHelper != null) {
            mTopicVideoPlayHelper.releaseVideoAndVideoView();
        }
    }

    public void setNotNetWork() {
        // The checker is created on first use by either network callback and kept in
        // mReceiverBroad.
        if (mReceiverBroad != null) {
            mReceiverBroad.dismissNonWifiTip(getActivity(), mTopicVideoPlayHelper);
        } else {
            mReceiverBroad = new NetworkPlayChecker();
            mReceiverBroad.dismissNonWifiTip(getActivity(), mTopicVideoPlayHelper);
        }
    }


    public void setWork() {
        if (mReceiverBroad == null) {
            mReceiverBroad = new NetworkPlayChecker();
        }
        // The playback check runs only while this fragment is visible.
        if (isFragmentVisible) {
            mReceiverBroad.checkNetworkForPlay(getActivity(), mTopicVideoPlayHelper, getFragmentManager());
        }
    }

    private void registerNetworkReceiver() {
        // The receiver listens for ConnectivityManager.CONNECTIVITY_ACTION only.
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        getActivity().registerReceiver(mNetReceiver, mFilter);

    }
}
