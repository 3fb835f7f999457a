/*
 * Shows a paged list of videos fetched through MatchMainHttpDao, with pull-to-refresh, load-more
 * and a tap-to-retry screen after errors. onCreateView reads the game, sub id and role game from
 * AppPreferences, wires up the views and starts the first load. Every load goes through
 * loadVideos, which sets lastId and fills the shared params map. Results come back through the
 * ResponseListener callbacks, and onSuccess reads refreshMode at that moment to decide whether to
 * append to or replace the videos list the adapter is given.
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
import android.widget.LinearLayout;

import com.evvenix.anzoplayer.util.Logger;
import com.evvenix.bean.BaseBean;
import com.evvenix.module.sns.R;
import com.evvenix.module.sns.homepage.adapter.VideoAdapter;
import com.evvenix.module.sns.homepage.bean.VideoBean;
import com.evvenix.module.sns.homepage.dao.MatchMainHttpDao;
import com.evvenix.module.sns.widget.PullToRefreshRecyclerView;
import com.evvenix.module.sns.news.NewsDetailActivity;
import com.evvenix.module.sns.tim.prefs.AppPreferences;
import com.evvenix.support.component.util.ActivityLauncher;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.component.volley.ResponseListener;

import java.util.ArrayList;
import java.util.HashMap;

public class VideoFragment extends Fragment implements ResponseListener {

    /**
     * Request code passed to getVideoList; the callbacks here never check the tag they receive.
     */
    public static final int VIDEO_REQUEST = 30135;
    private MatchMainHttpDao matchDao;
    private String superGame;
    private String superId;
    private LinearLayout loadingLayout;
    private LinearLayout noNetworkLayout;
    private PullToRefreshRecyclerView videoRecyclerView;
    private HashMap<String, String> params;
    private VideoAdapter adapter;
    /**
     * List handed to VideoAdapter; onSuccess edits it in place and then calls
     * notifyDataSetChanged.
     */
    ArrayList<VideoBean.Videos> videos = new ArrayList<>();
    /**
     * Sent as params[lastId]: "0" for a reload from the start, the last loaded video's id for
     * load-more.
     */
    private String lastId = "0";
    /**
     * Either "old" (reload from the start) or "new" (append the next page). It is set before each
     * loadVideos call and read again in onSuccess, so a change between request and response
     * changes how that response is merged.
     */
    private String refreshMode = "old";
    private String roleGame;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_video, container, false);

        superGame = (String) AppPreferences.getInstance().get("super_game", "");
        superId = (String) AppPreferences.getInstance().get("super_id", "");
        roleGame = (String) AppPreferences.getInstance().get("role_game", "");
        matchDao = new MatchMainHttpDao();
        matchDao.setListener(this);
        // One map is reused for every request; loadVideos overwrites all three keys each time.
        params = new HashMap<>(3);
        loadingLayout = (LinearLayout) layout.findViewById(R.id.match_video_loading_layout);
        noNetworkLayout = (LinearLayout) layout.findViewById(R.id.layout_with_no_network);
        noNetworkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry after an error: hide the error view, show the loading layout and reload
                // from the start.
                noNetworkLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.VISIBLE);
                refreshMode = "old";
                loadVideos(false);
            }
        });
        adapter = new VideoAdapter(getActivity(), videos);
        videoRecyclerView = (PullToRefreshRecyclerView) layout.findViewById(R.id.video_recycler_view);
        videoRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        videoRecyclerView.setAdapter(adapter);
        adapter.setListener(new VideoAdapter.VideoClickListener() {
            @Override
            public void onVideoClick(VideoBean.Videos videos) {
                Intent intent = new Intent(getActivity(), NewsDetailActivity.class);
                intent.putExtra("topic_id", videos.getId());
                // The game extra is roleGame, not the superGame used for the list request.
                intent.putExtra("game", roleGame);
                ActivityLauncher.startActivity(getActivity(), intent);
            }
        });
        videoRecyclerView.setPullListener(new PullToRefreshRecyclerView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Load-more: loadVideos takes lastId from the last item currently in videos.
                refreshMode = "new";
                loadVideos(false);
            }
        });
        videoRecyclerView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Cancels anything still queued under homeVideoListTag before asking for a fresh
                // first page.
                matchDao.cancelNetWorkRequest("homeVideoListTag");
                refreshMode = "old";
                loadVideos(false);
            }
        });
        refreshMode = "old";
        // Only this first load passes true for showLoading; refresh, load-more and retry all pass
        // false.
        loadVideos(true);
        return layout;
    }

    // "new" pages on from the last loaded video, otherwise the list reloads from the start
    private void loadVideos(boolean showLoading) {
        // With an empty list in "new" mode, get(-1) throws IndexOutOfBoundsException, the catch
        // prints it, and lastId keeps its previous value, e.g. "0" after a reload.
        try {
            if (refreshMode.equals("new")) {
                lastId = videos.get(videos.size() - 1).getId();
                Logger.log("lastId.new ------> ", lastId);
            } else {
                lastId = String.valueOf(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Written after lastId is resolved, so the request carries the value just chosen together
        // with the preference values read in onCreateView.
        params.put("params[game]", superGame);
        params.put("params[subId]", superId);
        params.put("params[lastId]", lastId);
        matchDao.getVideoList(params, VideoFragment.VIDEO_REQUEST, showLoading);
    }

    /**
     * True for a null bean, null data or zero items; onSuccess uses it both to flag no more data
     * and to skip merging.
     */
    private boolean isEmpty(VideoBean result) {
        return result == null || result.getData() == null || result.getData().size() == 0;
    }
    @Override
    public void onSuccess(int requestTag, BaseBean bean) {
        // Callbacks can arrive after the fragment is detached; returning here keeps the views from
        // being touched then.
        if (!isAdded()) {
            return;
        }

        loadingLayout.setVisibility(View.GONE);
        noNetworkLayout.setVisibility(View.GONE);
        videoRecyclerView.setVisibility(View.VISIBLE);
        VideoBean result = (VideoBean) bean;
        videoRecyclerView.setLoadMoreEnabled(true);
        // Load-more stays enabled but is marked as having no more data whenever a response carries
        // no items, in either mode.
        videoRecyclerView.setNoMoreData(isEmpty(result));
        videoRecyclerView.setRefreshing(false);
        if (refreshMode.equals("new")) {
            if (!isEmpty(result)) {
                videos.addAll(result.getData());
            }
        } else {
            // An empty reload leaves the current list on screen instead of clearing it; with 20
            // videos shown, a refresh returning 0 items still shows 20.
            if (!isEmpty(result)) {
                videos.clear();
                videos.addAll(result.getData());
            }
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onStart(int requestTag) {
        if (!isAdded()) {
            return;
        }
    }

    @Override
    public void onError(VolleyError error, int requestTag) {

        if (!isAdded()) {
            return;
        }
        // The error path swaps the list for the no-network layout, whose click listener reloads
        // from the start.
        videoRecyclerView.setRefreshing(false);
        loadingLayout.setVisibility(View.GONE);
        videoRecyclerView.setVisibility(View.GONE);
        noNetworkLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // matchDao is null if onCreateView never ran; otherwise pending requests under
        // homeVideoListTag are cancelled.
        if (null != matchDao) {
            matchDao.cancelNetWorkRequest("homeVideoListTag");
        }
    }
}
