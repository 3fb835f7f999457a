/*
 * Shows a feed of posts with pull-to-refresh, load-more and likes, all fetched through one
 * MatchMainHttpDao that reports back to this fragment. Refresh and the retry panel set sortMode to
 * "old" and load from sort "0", replacing the list. Load-more sets "new" and sends the last item's
 * sort as the cursor, appending the reply. onSuccess and onError tell list and like replies apart
 * by action id and ignore replies once the fragment is no longer added. A like stores the tapped
 * item and position first, so the like reply knows which row to update.
 */
package com.evvenix.module.sns.homepage.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.evvenix.base.AppContext;
import com.evvenix.anzoplayer.util.Logger;
import com.evvenix.bean.BaseBean;
import com.evvenix.module.sns.R;
import com.evvenix.module.sns.homepage.adapter.FeedsAdapter;
import com.evvenix.module.sns.topic.bean.FeedsBean;
import com.evvenix.module.sns.topic.bean.FeedsListBean;
import com.evvenix.module.user.bean.BooleanBean;
import com.evvenix.module.sns.homepage.dao.MatchMainHttpDao;
import com.evvenix.module.sns.widget.PullToRefreshRecyclerView;
import com.evvenix.module.sns.tim.prefs.AppPreferences;
import com.evvenix.module.sns.topic.callback.TopicListener;
import com.evvenix.module.sns.topic.activity.TopicDetailActivity;
import com.evvenix.support.component.util.ActivityLauncher;
import com.evvenix.support.component.util.ToastUtil;
import com.evvenix.support.component.volley.ResponseListener;
import com.evvenix.support.component.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 电竞首页：动态
 */
public class MatchDynamicFragment extends Fragment implements ResponseListener {

    /**
     * Action ids passed to httpDao and compared in onSuccess to tell list and like replies apart,
     * so the two values must differ. onError leaves the list shown when only a like request
     * fails.
     */
    public static final int LIST_REQUEST_CODE = 26751;
    public static final int UP_LIKE_REQUEST_CODE = 4356;

    private PullToRefreshRecyclerView dynamicRecyclerView;
    private ArrayList<FeedsBean> dynamicList = new ArrayList<>();
    private FeedsAdapter adapter;
    /**
     * Reused for every list request; loadData overwrites both keys each time.
     */
    private HashMap<String, String> params;

    private MatchMainHttpDao httpDao;
    private LinearLayout loadingLayout;
    /**
     * Paging cursor sent as params[sort]: "0" for a fresh load, otherwise the sort of the last
     * loaded item.
     */
    private String lastSort = "0";
    /**
     * Read by onSuccess when a list reply arrives to choose append ("new") or replace ("old"), so
     * it has to be set before each loadData call.
     */
    private String sortMode = "old";
    private LinearLayout noNetworkLayout;
    private BooleanBean upLikeBean;
    private String userId;
    protected Animation upAnimation;
    /**
     * Item and position of the latest like tap; the like reply updates this row, whichever item
     * the request named.
     */
    private FeedsBean selectedData;
    private int selectedPosition;

    @Override
    public
    @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                      @Nullable Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_match_dynamic,
                container, false);

        // Empty string when no user id is stored; sent as params[userId] with every list request.
        userId = (String) AppPreferences.getInstance().get(
                "user_id", "");

        upAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.up_animate);


        httpDao = new MatchMainHttpDao();
        httpDao.setListener(this);

        params = new HashMap<>(2);


        adapter = new FeedsAdapter(getContext(), dynamicList);
        adapter.setTopicListener(new TopicListener() {
            @Override
            public void onUserAvatarClick(int id, String nikeName, String url) {

            }

            @Override
            public void onUserAvatarClick(int pos) {

            }

            @Override
            public void onUserAvatarClick(int pos, String type) {

            }

            @Override
            public void onTopicItemClick(int pos) {
                openTopicDetail(pos);
            }

            @Override
            public void onTopicUpClick(View view, int pos, boolean isHot) {

            }

            @Override
            public void onTopicUpClick(View view, FeedsBean data, int pos, boolean isHot) {
                try {
                    // Logged-in users like at once. Others are sent to the user page for request
                    // code 104, with the tapped item's user id under "topicid".
                    if (AppContext.getInstance().getUserManager().isLoggedIn()) {
                        selectedData = data;
                        selectedPosition = pos;
                        view.startAnimation(upAnimation);
                        likeTopic(pos, isHot);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("topicid", "" + dynamicList.get(pos).getUser_id());
                        bundle.putInt("from", 104);
                        AppContext
                                .getInstance().getActivityRouter().openUserPageForResult(getActivity(), 0, bundle, 104);
                    }
                } catch (Exception ee) {
                    ee.printStackTrace();
                }
            }

            @Override
            public void onTopicDownClick(int pos, boolean isTop) {

            }

            @Override
            public void onTopicDelClick(int pos) {

            }

            @Override
            public void onTopicCommentClick(int pos) {
                openTopicDetail(pos);
            }

        });

        loadingLayout = (LinearLayout) view
                .findViewById(R.id.match_dynamic_loading_layout);

        noNetworkLayout = (LinearLayout) view
                .findViewById(R.id.layout_with_no_network);
        // Retry after a failed list load: hides the panel, shows the loading view and reloads from
        // the start.
        noNetworkLayout.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noNetworkLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.VISIBLE);
                sortMode = "old";
                loadData(false);
            }
        });

        dynamicRecyclerView = (PullToRefreshRecyclerView) view.findViewById(R.id.dynamic_recycler_view);
        dynamicRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        dynamicRecyclerView.setAdapter(adapter);
        dynamicRecyclerView.setPullListener(new PullToRefreshRecyclerView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                sortMode = "new";
                loadData(false);
            }
        });
        dynamicRecyclerView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                sortMode = "old";
                loadData(false);
            }
        });

        // Only this first load asks the dao for its loading dialog; pull, load-more and retry pass
        // false.
        loadData(true);

        return view;
    }


    /**
     * Example: with three items whose last sort is "57", load-more sends params[sort]=57. On an
     * empty list the lookup throws, the exception is printed, and the previous lastSort is sent
     * unchanged.
     */
    private void loadData(boolean isNeedLoadingDialog) {
        try {
            if (sortMode.equals("new")) {
                lastSort = dynamicList.get(dynamicList.size() - 1).getSort();
                Logger.log("lastId.new ------> ", lastSort);

            } else {
                lastSort = "0";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.put("params[userId]", userId);
        params.put("params[sort]", lastSort);

        httpDao.getHomeDynamicList(params, LIST_REQUEST_CODE, isNeedLoadingDialog);
    }

    /**
     * 是否已经请求到底
     */
    private boolean isEmptyData(FeedsListBean bean) {
        // A null reply, null data or an empty page all count as the end of the feed.
        return bean == null || bean.getData() == null || bean.getData().size() == 0;
    }

    @Override
    public void onSuccess(int actionId, BaseBean result) {
        // Replies that arrive after the fragment is detached are dropped, so no views are touched.
        if (!isAdded()) {
            return;
        }

        if (actionId == LIST_REQUEST_CODE) {
            loadingLayout.setVisibility(View.GONE);
            FeedsListBean dynamicBean = (FeedsListBean) result;

            noNetworkLayout.setVisibility(View.GONE);
            dynamicRecyclerView.setVisibility(View.VISIBLE);
            // Load-more is re-enabled on every list reply; setNoMoreData below gets true only for
            // an empty next page.
            dynamicRecyclerView.setLoadMoreEnabled(true);

            if (sortMode.equals("new")) {
                dynamicRecyclerView.setNoMoreData(isEmptyData(dynamicBean));
                if (!isEmptyData(dynamicBean)) {
                    dynamicList.addAll(dynamicBean.getData());
                }

            } else {
                dynamicRecyclerView.setRefreshing(false);
                // An empty refresh reply keeps the current rows instead of clearing them.
                if (!isEmptyData(dynamicBean)) {
                    dynamicList.clear();
                    dynamicList.addAll(dynamicBean.getData());
                }
            }

            adapter.notifyDataSetChanged();
        } else if (actionId == UP_LIKE_REQUEST_CODE) {
            upLikeBean = (BooleanBean) result;
            if (upLikeBean != null && upLikeBean.isData()) {
                selectedData.setIs_up("1");
                // The count is a string, so "12" becomes "13"; with is_up set to "1", only this
                // row is redrawn, with the item as payload.
                selectedData.setGood_count(String.valueOf(Integer.parseInt(selectedData.getGood_count()) + 1));
                adapter.notifyItemChanged(selectedPosition, selectedData);
            }
        }

    }


    @Override
    public void onStart(int actionId) {
        if (!isAdded()) {
            return;
        }

    }

    @Override
    public void onError(VolleyError error, int actionId) {
        if (!isAdded()) {
            return;
        }
        // A failed like changes nothing on screen.
        if (actionId == UP_LIKE_REQUEST_CODE) {
            return;
        }
        // A failed list load, refresh or load-more hides the list and shows the retry panel.
        dynamicRecyclerView.setRefreshing(false);
        loadingLayout.setVisibility(View.GONE);
        dynamicRecyclerView.setVisibility(View.GONE);
        noNetworkLayout.setVisibility(View.VISIBLE);
    }


    public void likeTopic(int pos, boolean isTop) {
        try {
            // isTop carries the caller's isHot flag; when it is true only a toast is shown and no
            // request is sent.
            if (isTop) {
                ToastUtil.showToast(getContext(), "您已经点过赞了");
            } else {
                HashMap<String, String> map = new HashMap<>();
                map.put("params[target_type]", "0");
                map.put("params[target_id]", "" + dynamicList.get(pos).getId());
                map.put("params[action]", "0");

                httpDao.upTopic(map, UP_LIKE_REQUEST_CODE);
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }


    /**
     * Starts the detail screen with request code 201, passing the topic id, the list position and,
     * when the post has videos, the game of the first video. A bad position is caught and printed.
     */
    private void openTopicDetail(int pos) {
        try {
            Intent intent = new Intent(getActivity(), TopicDetailActivity.class);
            intent.putExtra("topic_id", dynamicList.get(pos).getId());
            intent.putExtra("pos", pos);

            if (dynamicList.get(pos).getVideos() != null && dynamicList.get(pos).getVideos().size() > 0) {
                Logger.log("video_game ----- > ", dynamicList.get(pos).getVideos().get(0).getGame());
                intent.putExtra("Game", dynamicList.get(pos).getVideos().get(0).getGame());
            }
            ActivityLauncher.startActivityForResult(getActivity(), intent, 201);
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (httpDao != null) {
            // Cancels requests under the two tags given to httpDao, so replies for a destroyed
            // fragment are not handled.
            httpDao.cancelNetWorkRequest("homeDynamicListTag");
            httpDao.cancelNetWorkRequest("homeDynamicUp");
        }
    }

    /**
     * Called by the template page when it leaves this tab. The tab plays no video, so there is
     * nothing to stop.
     */
    public void pause() {
    }
}
