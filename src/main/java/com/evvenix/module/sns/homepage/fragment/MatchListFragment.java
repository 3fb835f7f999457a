/*
 * Shows a list of match groups that can be extended at either end, plus per-match reminder
 * toggles, using one MatchMainHttpDao whose responses all return to onSuccess or onError here.
 * Before each call to loadMatches, the shared field direction is set to "new" (load more, retry,
 * first load) or "old" (refresh). loadMatches turns direction and the loaded matches into a
 * last_time cursor. onSuccess reads direction again to append or prepend the page, flash an end
 * hint for two seconds when the page is empty, and scroll after prepending. A reminder response is
 * routed to handleRemindResult, which sets is_notice on the matching entry and reports the match
 * through MatchStatusManager.
 */
package com.evvenix.module.sns.homepage.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.evvenix.base.AppContext;
import com.evvenix.attention.MatchStatusManager;
import com.evvenix.bean.BaseBean;
import com.evvenix.module.sns.R;
import com.evvenix.module.sns.homepage.activity.CommonTemplatePageActivity;
import com.evvenix.module.sns.match.activity.SportDetailActivity;
import com.evvenix.module.sns.homepage.adapter.MatchListAdapter;
import com.evvenix.module.sns.homepage.bean.HomeMatchListBean;
import com.evvenix.module.sns.match.bean.MatchRemindbBean;
import com.evvenix.module.sns.helper.MatchUtils;
import com.evvenix.module.sns.homepage.dao.MatchMainHttpDao;
import com.evvenix.module.sns.widget.RecyclerViewLayout;
import com.evvenix.module.sns.tim.prefs.AppPreferences;
import com.evvenix.support.component.util.ActivityLauncher;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.component.volley.ResponseListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 比赛列表fragment
 */

public class MatchListFragment extends Fragment implements RecyclerViewLayout.RecyclerViewLoadListener, ResponseListener {
    /**
     * Request code used for reminder changes; onSuccess routes responses with this code to
     * handleRemindResult.
     */
    public static final int REQUEST_MATCH_REMIND = 28907;
    /**
     * Request code used for list pages; only responses with this code change matches.
     */
    public static final int REQUEST_MATCH_LIST = 7456;
    private String roleGame;
    private String userId;
    private String commonName;
    private MatchMainHttpDao matchDao;
    private LinearLayout loadingLayout;
    private LinearLayout noNetworkLayout;
    private MatchListAdapter adapter;
    private View bottomView, upTopView;
    /**
     * Groups of matches in display order. The list is handed to the adapter when it is created,
     * and the changes made here are followed by notifyDataSetChanged.
     */
    ArrayList<HomeMatchListBean.HomeMatchObject.HomeMatchData> matches = new ArrayList<>();
    /**
     * Cursor sent as params[last_time]. loadMatches sets it to "0" when nothing is loaded or the
     * timestamp cannot be read.
     */
    private String lastTime = "0";
    /**
     * "new" fetches past the last loaded match and appends; "old" fetches before the first one and
     * prepends. onSuccess reads the current value when the response arrives.
     */
    private String direction = "new";
    /**
     * Reused for every list request; loadMatches overwrites all three keys each time.
     */
    private HashMap<String, String> requestParams;
    RecyclerViewLayout refreshLayout;
    /**
     * Runs the delayed tasks that hide the hint views; onDestroy clears them.
     */
    private Handler handler = new Handler();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_match_list, container, false);
        userId = (String) AppPreferences.getInstance().get("user_id", "");
        roleGame = (String) AppPreferences.getInstance().get("role_game", "");
        commonName = (String) AppPreferences.getInstance().get("common_name_", "");
        requestParams = new HashMap<>(3);
        matchDao = new MatchMainHttpDao();
        // Both list and reminder responses come back to this fragment's onSuccess and onError.
        matchDao.setListener(this);
        bottomView = view.findViewById(R.id.fragment_match_bottom_view);
        upTopView = view.findViewById(R.id.up_top_view);
        loadingLayout = (LinearLayout) view.findViewById(R.id.match_list_loading_layout);
        noNetworkLayout = (LinearLayout) view.findViewById(R.id.layout_with_no_network);
        // Retry keeps the matches already loaded and sets direction to "new", so the cursor comes
        // from the last loaded match, or "0" if none are loaded.
        noNetworkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noNetworkLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.VISIBLE);
                direction = "new";
                loadMatches(false);
            }
        });
        adapter = new MatchListAdapter(getContext(), matches, commonName);
        adapter.setOnMatchActionListener(new MatchListAdapter.OnMatchActionListener() {
            @Override
            public void onMatchClick(HomeMatchListBean.HomeMatchObject.HomeMatchData.HomeMatch match) {
                Intent intent;
                intent = new Intent(getActivity(), CommonTemplatePageActivity.class);
                // Opens the template page for the user id of the match's competitions object.
                intent.putExtra("user_id", match.getCompetitions().getUser_id());
                ActivityLauncher.startActivity(getActivity(), intent);
            }

            @Override
            public void onAlarmToggle(String matchId, boolean isAdd) {
                if (!AppContext.getInstance().getUserManager().isLoggedIn()) {
                    AppContext.getInstance().getActivityRouter().openUserPageForResult(getActivity(), 0, null, 106);
                } else {
                    MobclickAgent.onEvent(getActivity(), "remind");
                    adapter.notifyDataSetChanged();
                    HashMap<String, String> params = new HashMap<>();
                    String str = isAdd ? "1" : "0";
                    params.put("params[if_notice]", str);
                    params.put("params[match_id]", matchId);
                    params.put("params[game]", roleGame);
                    matchDao.setMatchRemind(params, REQUEST_MATCH_REMIND);
                }
            }

            @Override
            public void onFollowClick(HomeMatchListBean.HomeMatchObject.HomeMatchData.HomeMatch match) {
                // Opens the match detail page with the match id, the game from preferences and the
                // match status.
                Intent intent = new Intent(getActivity(), SportDetailActivity.class);
                intent.putExtra("match_id", match.getMatch_id());
                intent.putExtra("ext_game", roleGame);
                intent.putExtra("status", match.getStatus());
                ActivityLauncher.startActivity(getActivity(), intent);
            }
        });
        refreshLayout = (RecyclerViewLayout) view.findViewById(R.id.fragment_match_list_refresh_layout);
        refreshLayout.getRecyclerView().setLayoutManager(new LinearLayoutManager(getContext()));
        refreshLayout.setAdapter(adapter);
        refreshLayout.setLoadMoreListener(this);
        // First load: matches is empty, so the cursor is "0". The show flag is true only here and
        // is passed through to the dao.
        loadMatches(true);
        return view;
    }

    /**
     * MatchUtils decides from the response whether the reminder is now on. The code then scans
     * every group for the returned match id and sets is_notice to 1 or 0. The break leaves only
     * the inner loop, so later groups are still scanned. If the cast or lookup throws, the
     * exception is printed, matchId may stay "", and the adapter refresh and status report still
     * run.
     */
    private void handleRemindResult(BaseBean baseBean) {
        boolean addSucess = MatchUtils.handleRemindResult(baseBean, getActivity());
        String matchId = "";
        try {
            MatchRemindbBean remindbBean = (MatchRemindbBean) baseBean;
            matchId = remindbBean.getData().getMatch_id();
            if (matches.size() > 0 && !TextUtils.isEmpty(matchId)) {
                int count = matches.size();
                for (int i = 0; i < count; i++) {
                    for (int j = 0; j < matches.get(i).getMatch().size(); j++) {
                        if (matchId.equals(matches.get(i).getMatch().get(j).getMatch_id())) {
                            if (addSucess) {
                                matches.get(i).getMatch().get(j).setIs_notice(1);
                            } else {
                                matches.get(i).getMatch().get(j).setIs_notice(0);
                            }
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        adapter.notifyDataSetChanged();
        // Reports the match through MatchStatusManager with code 5 and the game. matchId can be an
        // empty string here.
        MatchStatusManager.getInstance().notifyMatchStatus(5, roleGame, matchId);
    }

    @Override
    public void onStart(int requestCode) {

    }

    @Override
    public void onSuccess(int requestCode, BaseBean baseBean) {
        // Responses that arrive after the fragment is detached are ignored, so the views are not
        // touched.
        if (!this.isAdded()) {
            return;
        }

        loadingLayout.setVisibility(View.GONE);

        // The loading layout above is hidden for reminder responses too.
        if (requestCode == REQUEST_MATCH_LIST) {
            refreshLayout.finishLoading();
            try {
                HomeMatchListBean bean = (HomeMatchListBean) baseBean;
                refreshLayout.setVisibility(View.VISIBLE);
                noNetworkLayout.setVisibility(View.GONE);

                // A "new" page is appended. An "old" page is inserted at index 0, which keeps the
                // page's own order at the front.
                if ("new".equals(direction)) {
                    if (!isEmptyResult(bean)) {
                        matches.addAll(bean.getData().getList());
                    }
                } else {
                    if (!isEmptyResult(bean)) {
                        matches.addAll(0, bean.getData().getList());
                    }
                }
                // With nothing loaded at all, the empty view is shown. Otherwise an empty page
                // shows bottomView (for "new") or upTopView (for "old"), and a handler task hides
                // it after 2000 ms.
                if (matches.size() == 0) {
                    refreshLayout.showEmptyView(true);
                } else {
                    refreshLayout.showEmptyView(false);
                    if ("new".equals(direction)) {
                        if (isEmptyResult(bean)) {
                            bottomView.setVisibility(View.VISIBLE);
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    bottomView.setVisibility(View.GONE);
                                }
                            }, 2000);
                        } else {
                            bottomView.setVisibility(View.GONE);
                        }
                    } else {
                        if (isEmptyResult(bean)) {
                            upTopView.setVisibility(View.VISIBLE);
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    upTopView.setVisibility(View.GONE);
                                }
                            }, 2000);
                        } else {
                            upTopView.setVisibility(View.GONE);
                        }
                    }
                }

                adapter.notifyDataSetChanged();
                // After a prepend, the target position adds the page's group count to its total
                // match count, plus one. For example, a page of two groups with 3 and 4 matches
                // gives 7 + 2 + 1 = 10.
                if ("old".equals(direction)) {
                    if (!isEmptyResult(bean)) {
                        int count = bean.getData().getList().size();
                        int num = 0;
                        for (int i = 0; i < count; i++) {
                            num += bean.getData().getList().get(i).getMatch().size();
                        }
                        refreshLayout.getRecyclerView().smoothScrollToPosition(num + count + 1);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == REQUEST_MATCH_REMIND) {
            handleRemindResult(baseBean);
        }
    }

    /**
     * Treats a null bean, null data, null list or zero-length list alike as an empty page.
     */
    private boolean isEmptyResult(HomeMatchListBean bean) {
        return bean == null || bean.getData() == null || bean.getData().getList() == null || bean.getData().getList().size() == 0;
    }

    @Override
    public void onError(VolleyError error, int requestCode) {
        if (!this.isAdded()) {
            return;
        }

        loadingLayout.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.GONE);
        upTopView.setVisibility(View.GONE);
        bottomView.setVisibility(View.GONE);
        noNetworkLayout.setVisibility(View.VISIBLE);
    }

    /**
     * For "new", the cursor is the timestamp of the last match in the last group, stepping back
     * one group if the last group has no matches. For example, groups [A with 2 matches, B with 0]
     * give size 1, then 0, and the cursor is A's second match. For "old", the cursor is the first
     * match of the first group, or of the second group when the first is empty. Any exception
     * resets the cursor to "0".
     */
    private void loadMatches(boolean show) {
        try {
            if (matches.size() == 0) {
                lastTime = "0";
            } else {
                if (direction.equals("new")) {
                    int size = matches.size();
                    size -= 1;
                    if (matches.get(size).getMatch().size() <= 0) {
                        size -= 1;
                    }
                    int size2 = matches.get(size).getMatch().size();
                    lastTime = matches.get(size).getMatch().get(size2 - 1).getTimestamp();
                } else {
                    if (matches.get(0).getMatch().size() > 0) {
                        lastTime = matches.get(0).getMatch().get(0).getTimestamp();
                    } else {
                        lastTime = matches.get(1).getMatch().get(0).getTimestamp();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            lastTime = "0";
        }
        // Cancels the pending list request under its tag before a new one is sent with the current
        // direction, cursor and user id.
        matchDao.cancelNetWorkRequest("homeMatchListTag");
        requestParams.put("params[direction]", direction);
        requestParams.put("params[last_time]", lastTime);
        requestParams.put("params[user_id]", userId);
        matchDao.getHomeMatchList(requestParams, REQUEST_MATCH_LIST, show);
    }

    @Override
    public void onRefresh3() {
        direction = "old";
        loadMatches(false);
    }

    @Override
    public void onLoadMore() {
        direction = "new";
        loadMatches(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (matchDao != null) {
            matchDao.cancelNetWorkRequest("MatchRemind");
            matchDao.cancelNetWorkRequest("homeMatchListTag");
        }
    }
}
