/*
 * Shows one match's detail page as a single RecyclerView: a header with brief, situation and news
 * widgets, then hot and new comments with a loading footer, plus pull-to-refresh. Loading is a
 * chain through MatchDetailDao. fetchMatchData asks for detail, situation and news. The detail
 * answer sets itemId and whether comments are on from the match status, then asks for the text
 * cast and, when comments are on, hot comments and a page of new comments. Answers return to
 * onSuccess or onError by request code; the scroll listener pages in more comments, and
 * EventTracker status events for this game and match trigger a full refresh.
 */
package com.evvenix.module.sns.esports.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvenix.account.EventTracker;
import com.evvenix.bean.BaseBean;
import com.evvenix.module.sns.R;
import com.evvenix.module.sns.esports.adapter.CommentListAdapter;
import com.evvenix.module.sns.esports.bean.MatchDetailBean;
import com.evvenix.module.sns.esports.bean.MatchNewsBean;
import com.evvenix.module.sns.esports.bean.MatchSituationBean;
import com.evvenix.module.sns.esports.bean.TextCastBean;
import com.evvenix.module.sns.esports.dao.MatchDetailDao;
import com.evvenix.module.sns.esports.widget.MatchBrief;
import com.evvenix.module.sns.esports.widget.MatchNews;
import com.evvenix.module.sns.esports.widget.MatchSituation;
import com.evvenix.module.sns.topic.bean.CommentBean;
import com.evvenix.module.sns.topic.bean.TopicCommentsBean;
import com.evvenix.support.component.volley.ResponseListener;
import com.evvenix.support.component.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;

public class MatchCommentsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, ResponseListener {
    public static final String TAG = "MatchCommentsFragment";
    /**
     * The six request codes tell the DAO calls apart in onSuccess and onError.
     */
    public static final int REQUEST_NEW_COMMENTS = 1000;
    public static final int REQUEST_HOT_COMMENTS = 1001;
    public static final int REQUEST_NEWS = 1002;
    public static final int REQUEST_SITUATION = 1003;
    public static final int REQUEST_DETAIL = 1004;
    public static final int REQUEST_TEXT_CAST = 1005;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private MatchBrief matchBrief;
    private MatchSituation matchSituation;
    private MatchNews matchNews;
    private CommentListAdapter commentAdapter;
    private LinearLayoutManager layoutManager;
    private View headerView;
    private View loadingView;
    private CommentListAdapter.CommentActionListener itemListener;
    private View emptyHint;
    private View.OnTouchListener touchListener = null;

    private TopicCommentsBean topicComments = null;
    /**
     * Set by updateForStatus from the detail status. While false, the detail answer requests no
     * comments and loadMoreComments does nothing.
     */
    private boolean commentsEnabled = false;

    /**
     * Filled from the detail answer; comment requests made before that answer send "".
     */
    private String itemId = "";
    private String matchId = "";
    private String extGame = "";
    /**
     * "0" asks for the first page of new comments; any other value is the id of the last loaded
     * comment, used as the paging cursor.
     */
    private String lastId = "0";

    private MatchDetailDao detailDao;

    private TrackListener trackListener = null;

    /**
     * An instance method that configures the fragment passed in rather than creating one. Only the
     * ids go into the arguments; the three listeners are kept in fields and must be set before
     * onCreateView uses them.
     */
    public MatchCommentsFragment newInstance(MatchCommentsFragment fragment, String matchId, String extGame,
                                             View.OnTouchListener listener, TrackListener trackListener,
                                             CommentListAdapter.CommentActionListener commentActionListener) {
        Bundle args = new Bundle();
        args.putString("match_id", matchId);
        args.putString("ext_game", extGame);
        fragment.setArguments(args);
        fragment.setOnTouchListener(listener);
        fragment.setTrackListener(trackListener);
        fragment.setItemListener(commentActionListener);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            extGame = getArguments().getString("ext_game");
            if (extGame == null) {
                extGame = "";
            }
            matchId = getArguments().getString("match_id");
            if (matchId == null) {
                matchId = "";
            }
        }

        View view = inflater.inflate(R.layout.fragment_comments_list, container, false);
        initViews(view);

        if (trackListener != null) {
            // The page-created event is reported once per view creation.
            trackListener.onPageCreated(TAG);
        }

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releasing the DAO and removing its listener keeps late answers from reaching this
        // fragment after it is destroyed.
        if (detailDao != null) {
            detailDao.onRelease();
            detailDao.setListener(null);
        }
    }

    @Override
    public void onDestroyView() {
        // Pairs with addListener in initViews. Clearing both flags lets a recreated view start a
        // comment load instead of queueing it behind a request that will never report back.
        EventTracker.getInstance().removeListener(matchStatusListener);
        detailDao.onRelease();
        loadingComments = false;
        refreshPending = false;
        super.onDestroyView();
    }

    public void setCommentsEnabled(boolean enabled) {
        commentsEnabled = enabled;
        if (isAdded()) {
            try {
                // Enabling puts the loading footer back. Disabling removes the footer and fills
                // both comment lists with empty lists.
                if (commentsEnabled) {
                    commentAdapter.setFooterView(loadingView);
                } else {
                    commentAdapter.setFooterView(null);
                    commentAdapter.setHotComments(new ArrayList<CommentBean>());
                    commentAdapter.setNewComments(new ArrayList<CommentBean>(), true);
                }
            } catch (Exception e) {
                // Any exception here, including one from an adapter not yet built, is printed;
                // commentsEnabled keeps the new value either way.
                e.printStackTrace();
            }
        }
    }

    private void initViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefresh);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // initHeaders must run first, because headerView and loadingView are handed to the adapter
        // just below.
        initHeaders();

        commentAdapter = new CommentListAdapter(getActivity(), itemListener, touchListener);
        commentAdapter.setHeaderView(headerView);
        commentAdapter.setFooterView(loadingView);
        recyclerView.setAdapter(commentAdapter);
        recyclerView.addOnScrollListener(scrollListener);

        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.t_7));

        if (touchListener != null) {
            recyclerView.setOnTouchListener(touchListener);
        }

        detailDao = new MatchDetailDao(TAG);
        detailDao.setListener(this);
        // The first load starts from cursor "0", so the detail answer asks for the first page of
        // comments.
        lastId = "0";
        fetchMatchData(false);
        EventTracker.getInstance().addListener(matchStatusListener);
    }

    private void initHeaders() {
        // The footer is inflated with the list as its layout parent but is not attached to it;
        // hideLoading leaves it blank until a request starts.
        loadingView = LayoutInflater.from(getActivity()).inflate(R.layout.global_empty_loading, recyclerView, false);
        hideLoading();
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.header_match_detail, recyclerView, false);
        matchBrief = (MatchBrief) headerView.findViewById(R.id.matchBrief);
        matchSituation = (MatchSituation) headerView.findViewById(R.id.matchSituation);
        matchNews = (MatchNews) headerView.findViewById(R.id.matchNews);
        emptyHint = headerView.findViewById(R.id.emptyHint);
    }

    public void scrollToHeader() {
        // Scrolls to position 1 when a header view exists and to 0 otherwise, placing that row at
        // the top with no offset.
        int position = headerView == null ? 0 : 1;
        layoutManager.scrollToPositionWithOffset(position, 0);
    }

    public void setOnTouchListener(View.OnTouchListener listener) {
        touchListener = listener;
    }

    public void setTrackListener(TrackListener trackListener) {
        this.trackListener = trackListener;
    }

    public void setItemListener(CommentListAdapter.CommentActionListener listener) {
        itemListener = listener;
    }

    public void reloadComments() {
        commentAdapter.reload();
    }

    private void loadMoreComments() {
        if (commentsEnabled) {
            // The cursor becomes the id of the adapter's last comment; if there is none, the
            // previous lastId is used again.
            CommentBean last = commentAdapter.getLastComment();
            if (last != null) {
                lastId = last.getId();
            }
            fetchNewComments(lastId, false);
        }
    }

    @Override
    public void onRefresh() {
        if (trackListener != null) {
            trackListener.onPageRefresh(TAG);
        }

        // Resetting the cursor to "0" makes the detail answer ask for the first page again, with
        // refresh false.
        lastId = "0";
        fetchMatchData(false);
    }

    protected void fetchMatchData(boolean refresh) {
        HashMap<String, String> map = new HashMap<>();
        // Detail, situation and news are all keyed by game and match id, each sent in its own map.
        map.put("params[game]", extGame);
        map.put("params[match_id]", matchId);
        detailDao.fetchMatchDetail(map, REQUEST_DETAIL, refresh);

        HashMap<String, String> map2 = new HashMap<>();
        map2.put("params[game]", extGame);
        map2.put("params[match_id]", matchId);
        detailDao.fetchMatchSituation(map2, REQUEST_SITUATION, refresh);

        HashMap<String, String> map3 = new HashMap<>();
        map3.put("params[game]", extGame);
        map3.put("params[match_id]", matchId);
        detailDao.fetchMatchNews(map3, REQUEST_NEWS, refresh);
    }

    protected void fetchTextCast(boolean refresh) {
        HashMap<String, String> map3 = new HashMap<>();
        map3.put("params[game]", extGame);
        map3.put("params[match_id]", matchId);
        // The text cast is keyed by match, while the comment calls below are keyed by itemId from
        // the detail answer.
        detailDao.fetchTextCast(map3, REQUEST_TEXT_CAST, refresh);
    }

    protected void fetchHotComments(boolean refresh) {
        HashMap<String, String> map2 = new HashMap<>();
        map2.put("params[game]", extGame);
        map2.put("params[item_id]", itemId);
        detailDao.fetchMatchHotComments(map2, REQUEST_HOT_COMMENTS, refresh);
    }

    /**
     * Only one new-comments request runs at a time. refreshPending records a first-page request
     * that arrived while another was running.
     */
    private boolean loadingComments = false;
    private boolean refreshPending = false;

    public void fetchNewComments(String lastId, boolean refresh) {
        if (loadingComments) {
            // A first-page request made while another runs is issued when that one ends.
            if ("0".equals(lastId)) {
                refreshPending = true;
            }
            return;
        }

        loadingComments = true;
        // Stores the cursor so onSuccess can tell setNewComments whether this answer is the first
        // page.
        this.lastId = lastId;

        HashMap<String, String> map1 = new HashMap<>();
        map1.put("params[game]", extGame);
        map1.put("params[item_id]", itemId);
        map1.put("params[last_id]", lastId);
        detailDao.fetchMatchNewComments(map1, REQUEST_NEW_COMMENTS, refresh);
        showLoading();
    }

    /**
     * Called when a new-comments request ends. If a first-page request was queued, it clears the
     * flag, sends that request and returns true, so the caller skips the finished answer. For
     * example, if page "57" is loading when a refresh asks for "0", the "57" data is dropped when
     * it arrives and the first page is requested.
     */
    private boolean retryPendingRefresh() {
        if (!refreshPending) {
            return false;
        }
        refreshPending = false;
        fetchNewComments("0", false);
        return true;
    }

    private void showLoading() {
        // The footer has three states: loading shows the progress bar with a loading text, hidden
        // clears the text, and no-more shows the end-of-content text.
        loadingView.findViewById(R.id.progressbar).setVisibility(View.VISIBLE);
        ((TextView) loadingView.findViewById(R.id.hint)).setText(R.string.loading);
    }

    private void hideLoading() {
        loadingView.findViewById(R.id.progressbar).setVisibility(View.GONE);
        ((TextView) loadingView.findViewById(R.id.hint)).setText("");
    }

    private void showNoMore() {
        loadingView.findViewById(R.id.progressbar).setVisibility(View.GONE);
        ((TextView) loadingView.findViewById(R.id.hint)).setText(R.string.no_more_content);
    }

    private void updateForStatus(int status) {
        // Status 1 or 3 turns comments off, 0 and 2 turn them on, and any value outside 0 to 3
        // (for example 5) leaves the current state as it is.
        if (1 == status || 3 == status) {
            setCommentsEnabled(false);
        } else if (status > 3 || status < 0) {
            return;
        } else {
            setCommentsEnabled(true);
        }
    }

    private void updateEmptyState() {
        // With comments, the empty hint is hidden and background b_2 is used. Without comments,
        // the footer is cleared, the hint is shown and b_3 is used.
        if (commentAdapter.hasComments()) {
            emptyHint.setVisibility(View.GONE);
            recyclerView.setBackgroundColor(getResources().getColor(R.color.b_2));
        } else {
            hideLoading();
            emptyHint.setVisibility(View.VISIBLE);
            recyclerView.setBackgroundColor(getResources().getColor(R.color.b_3));
        }
    }

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // More comments load only when scrolling stops, the first visible row is past position
            // 0, and the last visible row reaches total count minus one. With 20 rows, a last
            // visible position of 19 triggers a load.
            int itemCount = commentAdapter.getTotalCount();
            int firstPosition = layoutManager.findFirstVisibleItemPosition();
            int lastPosition = layoutManager.findLastVisibleItemPosition();
            if (newState == RecyclerView.SCROLL_STATE_IDLE && firstPosition > 0
                    && lastPosition >= --itemCount) {
                loadMoreComments();
            }
        }
    };

    private EventTracker.MatchStatusListener matchStatusListener = new EventTracker.MatchStatusListener() {

        @Override
        public void onMatchStausChanged(int status, String game, String matchId) {
            // Only events for this fragment's game and match, and only status 5 or 6, cause a full
            // refresh.
            if (isAdded() && extGame.equals(game) && MatchCommentsFragment.this.matchId.equals(matchId)) {
                if (5 == status || 6 == status) {
                    onRefresh();
                }
            }
        }
    };

    @Override
    public void onSuccess(int requestCode, BaseBean baseBean) {
        if (!isAdded()) {
            return;
        }

        // A null answer for new comments ends that load or runs a queued refresh. A null detail
        // answer stops the spinner and shows the no-more footer. Null answers for the other codes
        // are ignored.
        if (baseBean == null) {
            switch (requestCode) {
                case REQUEST_NEW_COMMENTS:
                    loadingComments = false;
                    if (retryPendingRefresh()) {
                        break;
                    }
                    showNoMore();
                    break;
                case REQUEST_DETAIL:
                    refreshLayout.setRefreshing(false);
                    loadingComments = false;
                    showNoMore();
                    break;
            }
            return;
        }

        // A failed cast is printed, and any state set before it stays as it is.
        try {
            switch (requestCode) {
                case REQUEST_NEWS:
                    MatchNewsBean matchNewsBean = (MatchNewsBean) baseBean;
                    if (matchNewsBean != null && matchNewsBean.getData() != null) {
                        matchNews.setData(extGame, matchNewsBean);
                    }
                    break;
                case REQUEST_DETAIL:
                    refreshLayout.setRefreshing(false);
                    MatchDetailBean detailBean = (MatchDetailBean) baseBean;
                    if (detailBean != null && detailBean.getData() != null) {
                        updateForStatus(detailBean.getData().getStatus());
                        updateBrief(detailBean.getData());
                        itemId = detailBean.getData().getItem_id();

                        // refresh is true only when lastId holds a cursor other than "0" when the
                        // detail answer arrives; that same cursor is then used for the
                        // new-comments request.
                        boolean refresh = !"0".equals(lastId);
                        fetchTextCast(refresh);
                        if (commentsEnabled) {
                            fetchHotComments(refresh);
                            fetchNewComments(lastId, refresh);
                        }
                    }
                    break;
                case REQUEST_SITUATION:
                    MatchSituationBean matchSituationBean = (MatchSituationBean) baseBean;
                    if (matchSituationBean != null && matchSituationBean.getData() != null) {
                        matchSituation.setData(extGame, matchSituationBean);
                    }
                    break;
                case REQUEST_HOT_COMMENTS:
                    TopicCommentsBean hotComments = (TopicCommentsBean) baseBean;
                    if (hotComments != null && hotComments.getData() != null) {
                        commentAdapter.setHotComments(hotComments.getData());
                    }
                    break;
                case REQUEST_TEXT_CAST:
                    TextCastBean textCastBean = (TextCastBean) baseBean;
                    if (matchBrief != null && textCastBean != null && textCastBean.getData() != null) {
                        matchBrief.setTextCast(textCastBean);
                    }
                    break;
                case REQUEST_NEW_COMMENTS:
                    // The busy flag is cleared first so that retryPendingRefresh can send its
                    // request.
                    loadingComments = false;
                    if (retryPendingRefresh()) {
                        break;
                    }
                    // The no-more footer is shown after every page, and the next scroll to the end
                    // asks for more again.
                    showNoMore();
                    topicComments = (TopicCommentsBean) baseBean;
                    if (topicComments != null && topicComments.getData() != null) {
                        // A new-comments answer updates the list and empty state only when it has
                        // data.
                        commentAdapter.setNewComments(topicComments.getData(), "0".equals(lastId));
                        updateEmptyState();
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart(int requestCode) {

    }

    @Override
    public void onError(VolleyError error, int requestCode) {
        if (!isAdded()) {
            return;
        }
        switch (requestCode) {
            case REQUEST_NEWS:
                // A failed news or situation request hides its widget. A failed hot-comments
                // request only refreshes the empty state. A failed detail request stops the
                // spinner and hides the brief.
                matchNews.setVisibility(View.GONE);
                break;
            case REQUEST_SITUATION:
                matchSituation.setVisibility(View.GONE);
                break;
            case REQUEST_HOT_COMMENTS:
                updateEmptyState();
                break;
            case REQUEST_NEW_COMMENTS:
                loadingComments = false;
                if (retryPendingRefresh()) {
                    break;
                }
                showNoMore();
                break;
            case REQUEST_DETAIL:
                refreshLayout.setRefreshing(false);
                matchBrief.setVisibility(View.GONE);
                break;
        }
    }

    private void updateBrief(MatchDetailBean.MatchDetailDataBean detailDataBean) {
        if (matchBrief != null && detailDataBean != null) {
            // Status 0 hides the brief; any other status shows it with the new data.
            if (detailDataBean.getStatus() == 0) {
                matchBrief.setVisibility(View.GONE);
            } else {
                matchBrief.setVisibility(View.VISIBLE);
                matchBrief.setData(extGame, detailDataBean);
            }
        }
    }
}
