/*
 * Shows the followed esports items of one game page, or of the advice page, in up to four grid
 * sections: competitions, teams, players and anchors. When the view is created it requests the
 * whole list through EsportsAttentionDao, or rebinds the response cached in attentionBean, and
 * splits it into one list per section. Each section shows at most eight cells until its more
 * button expands it. When an adapter reports an attention change, a local broadcast goes to the
 * other kind of page: from the advice page to the item's game action, and from a game page to the
 * advice action. Each instance's receiver then flips the focus flag of the matching item in place.
 * The receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.evvenix.module.user.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvenix.attention.bean.AttentionDataBean;
import com.evvenix.attention.database.AttentionDao2;
import com.evvenix.attention.widget.draglist.helper.ItemActionListener;
import com.evvenix.base.AppContext;
import com.evvenix.bean.BaseBean;
import com.evvenix.module.user.R;
import com.evvenix.module.user.bean.AttentionBean;
import com.evvenix.module.user.dao.EsportsAttentionDao;
import com.evvenix.module.user.ui.adapter.AttentionGridAdapter;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.component.volley.ResponseListener;
import com.evvenix.ui.BaseFragment;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 游戏电竞的关注
 */
public class GameEsportsFragment extends BaseFragment implements ItemActionListener, AttentionGridAdapter
        .AttentionChangeListener, ResponseListener {

    /**
     * Passed as the request tag in loadAttentions.
     */
    public static final String FRAGMENT_TAG = "GameEsportsFragment";
    public static final String GAME_PAGE_KEY = "GAME_PAGE";
    /**
     * The gamePage value that selects advice mode; onCreate also falls back to it when the
     * arguments carry no page.
     */
    public static final String ADVICE_PAGE = "advice";
    /**
     * These are values of the type request parameter: TYPE_ALL is sent for a single game page and
     * TYPE_ADVICE for the advice page.
     */
    public static final int TYPE_ALL = 0;
    public static final int TYPE_ADVICE = 200;
    /**
     * The whole list is fetched as one page, page PAGE_FIRST, holding up to 99 items.
     */
    public static final int PAGE_SIZE = 99;
    /**
     * A section with more items than this starts collapsed to its first eight, and only then does
     * showLists make its more button visible.
     */
    public static final int MAX_VISIBLE_ITEMS = 8;//展现的格子数：4*2
    public static final int PAGE_FIRST = 0;
    /**
     * These role types are given to the adapters, and the same values arrive as the broadcast tag
     * that picks which list refreshItem updates; TYPE_ESPORTS goes with the competitions list.
     */
    public static final int TYPE_TEAM = 1;
    public static final int TYPE_ESPORTS = 2;
    public static final int FOCUSED = 1;
    public static final int TYPE_GAMER = 3;
    public static final int TYPE_ANCHOR = 4;
    /**
     * Request code that onSuccess and onError match.
     */
    public static final int REQUEST_ATTENTION = 1009;
    /**
     * Extra keys shared by onAttentionChanged, which writes them, and focusReceiver, which reads
     * them.
     */
    private static final String EXTRA_TAG = "TAG";
    private static final String EXTRA_FOCUS_ID = "FOCUS_ID";
    private static final String EXTRA_FOCUS_GAME = "FOCUS_GAME";
    /**
     * The broadcast action the advice page listens on.
     */
    private static final String ACTION_ADVICE = "ADVICE";

    private RelativeLayout loadingFailLayout;
    private View globalLoading;

    private RelativeLayout layoutEsports;
    private RecyclerView recyclerEsports;
    private TextView btnMoreEsports;
    /**
     * The expanded flags are true while a section shows its full list; only moreClickListener
     * toggles them.
     */
    private boolean expandedEsports = false;
    private AttentionGridAdapter esportsAdapter;
    /**
     * The data lists hold a section's full list; a collapsed adapter gets only a subList view of
     * it.
     */
    private List<AttentionDataBean> esportsData;

    private RelativeLayout layoutTeam;
    private RecyclerView recyclerTeam;
    private TextView btnMoreTeam;
    private boolean expandedTeam = false;
    private AttentionGridAdapter teamAdapter;
    private List<AttentionDataBean> teamData;

    private RelativeLayout layoutGamer;
    private RecyclerView recyclerGamer;
    private TextView btnMoreGamer;
    private boolean expandedGamer = false;
    private AttentionGridAdapter gamerAdapter;
    private List<AttentionDataBean> gamerData;

    private RelativeLayout layoutAnchor;
    private RecyclerView recyclerAnchor;
    private TextView btnMoreAnchor;
    private boolean expandedAnchor = false;
    private AttentionGridAdapter anchorAdapter;
    private List<AttentionDataBean> anchorData;

    /**
     * Either a game name or ADVICE_PAGE; it is used as the broadcast action this instance listens
     * on and as the game request parameter.
     */
    private String gamePage;

    private View.OnClickListener moreClickListener;//展开收回listener
    private Drawable drawableMore;//展开icon
    private Drawable drawableLess;//收回icon

    private EsportsAttentionDao attentionDao;

    /**
     * The last successful response, kept so that a recreated view rebinds without a new request.
     */
    private AttentionBean attentionBean;

    private BroadcastReceiver focusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts can arrive while the fragment is detached, when the views and adapters
            // must not be touched.
            if (!isAdded()) {
                return;
            }
            // A missing tag defaults to -1, which matches no case, so nothing is refreshed.
            int tag = intent.getIntExtra(EXTRA_TAG, -1);
            // onAttentionChanged puts the focus id in as a string; refreshItem compares it as an
            // int with each item's parsed focus_id.
            int focusId = Integer.parseInt(intent.getStringExtra(EXTRA_FOCUS_ID));
            String game = intent.getStringExtra(EXTRA_FOCUS_GAME);
            if (focusId != -1) {
                switch (tag) {
                    case TYPE_TEAM:
                        refreshItem(teamAdapter, teamData, focusId, game);
                        break;
                    case TYPE_ESPORTS:
                        refreshItem(esportsAdapter, esportsData, focusId, game);

                        break;
                    case TYPE_GAMER:
                        refreshItem(gamerAdapter, gamerData, focusId, game);

                        break;
                    case TYPE_ANCHOR:
                        refreshItem(anchorAdapter, anchorData, focusId, game);

                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * An item matches only when both its parsed focus_id and its game equal the broadcast's, and
     * every match is toggled. For example, is_focus 1 becomes 0 and any other value becomes 1.
     * is_update is set and the item is passed as the change payload, so the adapter rebinds just
     * that cell.
     */
    private void refreshItem(AttentionGridAdapter adapter, List<AttentionDataBean> list, int focusId, String game) {
        if (list != null && adapter != null && game != null) {
            for (int i = 0; i < list.size(); i++) {
                if (Integer.parseInt(list.get(i).getFocus_id()) == focusId && game.equals(list.get(i).getGame())) {
                    if (list.get(i).getIs_focus() == 1) {
                        list.get(i).setIs_focus(0);
                    } else {
                        list.get(i).setIs_focus(1);
                    }
                    list.get(i).setIs_update(true);
                    adapter.notifyItemChanged(i, list.get(i));
                }
            }
        }
    }

    /**
     * Stores the page in the arguments so that onCreate can read it back, including after the
     * fragment is recreated.
     */
    public static GameEsportsFragment newInstance(String gamePage) {
        Bundle args = new Bundle();
        args.putString(GAME_PAGE_KEY, gamePage);
        GameEsportsFragment fragment = new GameEsportsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null page falls back to ADVICE_PAGE, so every later gamePage.equals call has a
        // non-null receiver.
        gamePage = getArguments().getString(GAME_PAGE_KEY);
        if (gamePage == null) {
            gamePage = ADVICE_PAGE;
        }
        // The advice page listens on ACTION_ADVICE and a game page listens on its own game name;
        // these are the actions onAttentionChanged sends to.
        if (gamePage.equals(ADVICE_PAGE)) {
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(focusReceiver,
                    new IntentFilter(ACTION_ADVICE));
        } else {
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(focusReceiver,
                    new IntentFilter(gamePage));
        }
        // The DAO and its listener are set up before onCreateView calls loadAttentions, so the
        // response reaches onSuccess or onError.
        attentionDao = new EsportsAttentionDao();
        attentionDao.setListener(this);
    }

    /**
     * 加载已关注列表
     */
    private void loadAttentions() {
        // The spinner is shown only once the view exists; loadAttentions is called from
        // onCreateView and from the failure layout tap.
        if (globalLoading != null) {
            globalLoading.setVisibility(View.VISIBLE);
        }
        HashMap<String, String> params = new HashMap<String, String>();
        // The advice page sends an empty game with type 200, and a game page sends its name with
        // type 0.
        if (gamePage.equals(ADVICE_PAGE)) {
            params.put("params[game]", "");
        } else {
            params.put("params[game]", gamePage);
        }
        params.put("params[page]", String.valueOf(PAGE_FIRST));
        params.put("params[page_size]", String.valueOf(PAGE_SIZE));
        if (gamePage.equals(ADVICE_PAGE)) {
            params.put("params[type]", String.valueOf(TYPE_ADVICE));
        } else {
            params.put("params[type]", String.valueOf(TYPE_ALL));
        }
        attentionDao.getGameDetailAttentions(params, FRAGMENT_TAG, REQUEST_ATTENTION, false);
    }

    private void initMoreListener() {
        // One listener serves all four more buttons and the failure layout, and it branches on the
        // clicked view id.
        moreClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The trace engine calls bracket the handler, entering here and exiting at the
                // end.
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // Collapsing hands the adapter a subList view of the first eight items and
                // expanding hands it the full list. showLists makes a button visible only for a
                // list longer than eight, so the subList bounds hold.
                if (v.getId() == R.id.btn_more_esports) {
                    if (expandedEsports) {
                        expandedEsports = false;
                        btnMoreEsports.setText(getActivity().getString(R.string.click_esoprts_more));
                        btnMoreEsports.setCompoundDrawables(null, null, drawableMore, null);
                        esportsAdapter.setAttentionList(esportsData.subList(0, MAX_VISIBLE_ITEMS));
                    } else {
                        expandedEsports = true;
                        btnMoreEsports.setText(getActivity().getString(R.string.click_esoprts_less));
                        btnMoreEsports.setCompoundDrawables(null, null, drawableLess, null);
                        esportsAdapter.setAttentionList(esportsData);
                    }
                } else if (v.getId() == R.id.btn_more_team) {
                    if (expandedTeam) {
                        expandedTeam = false;
                        btnMoreTeam.setText(getActivity().getString(R.string.click_team_more));
                        btnMoreTeam.setCompoundDrawables(null, null, drawableMore, null);
                        teamAdapter.setAttentionList(teamData.subList(0, MAX_VISIBLE_ITEMS));
                    } else {
                        expandedTeam = true;
                        btnMoreTeam.setText(getActivity().getString(R.string.click_team_less));
                        btnMoreTeam.setCompoundDrawables(null, null, drawableLess, null);
                        teamAdapter.setAttentionList(teamData);
                    }
                } else if (v.getId() == R.id.btn_more_gamer) {
                    if (expandedGamer) {
                        expandedGamer = false;
                        btnMoreGamer.setText(getActivity().getString(R.string.click_gamer_more));
                        btnMoreGamer.setCompoundDrawables(null, null, drawableMore, null);
                        gamerAdapter.setAttentionList(gamerData.subList(0, MAX_VISIBLE_ITEMS));
                    } else {
                        expandedGamer = true;
                        btnMoreGamer.setText(getActivity().getString(R.string.click_gamer_less));
                        btnMoreGamer.setCompoundDrawables(null, null, drawableLess, null);
                        gamerAdapter.setAttentionList(gamerData);
                    }
                } else if (v.getId() == R.id.btn_more_anchor) {
                    if (expandedAnchor) {
                        expandedAnchor = false;
                        btnMoreAnchor.setText(getActivity().getString(R.string.click_anchor_more));
                        btnMoreAnchor.setCompoundDrawables(null, null, drawableMore, null);
                        anchorAdapter.setAttentionList(anchorData.subList(0, MAX_VISIBLE_ITEMS));
                    } else {
                        expandedAnchor = true;
                        btnMoreAnchor.setText(getActivity().getString(R.string.click_anchor_less));
                        btnMoreAnchor.setCompoundDrawables(null, null, drawableLess, null);
                        anchorAdapter.setAttentionList(anchorData);
                    }
                } else if (v.getId() == R.id.loading_fail_layout) {
                    if (loadingFailLayout.getVisibility() == View.VISIBLE) {
                        loadingFailLayout.setVisibility(View.GONE);
                    }
                    loadAttentions();
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_game_esports, container, false);

        // setCompoundDrawables draws nothing for a drawable without bounds, so both icons get
        // their minimum size here once.
        drawableMore = ContextCompat.getDrawable(getActivity(), R.drawable.myattention_imgmore);
        drawableLess = ContextCompat.getDrawable(getActivity(), R.drawable.myattention_imgless);
        drawableMore.setBounds(0, 0, drawableMore.getMinimumWidth(), drawableMore.getMinimumHeight());
        drawableLess.setBounds(0, 0, drawableLess.getMinimumWidth(), drawableLess.getMinimumHeight());

        // The listener must exist before the views below are given it.
        initMoreListener();
        loadingFailLayout = (RelativeLayout) view.findViewById(R.id.loading_fail_layout);
        loadingFailLayout.setOnClickListener(moreClickListener);
        globalLoading = view.findViewById(R.id.global_loading);

        layoutEsports = (RelativeLayout) view.findViewById(R.id.layout_esports);
        layoutTeam = (RelativeLayout) view.findViewById(R.id.layout_team);
        layoutGamer = (RelativeLayout) view.findViewById(R.id.layout_gamer);
        layoutAnchor = (RelativeLayout) view.findViewById(R.id.layout_anchor);

        recyclerEsports = (RecyclerView) view.findViewById(R.id.recycler_esports);
        recyclerTeam = (RecyclerView) view.findViewById(R.id.recycler_team);
        recyclerGamer = (RecyclerView) view.findViewById(R.id.recycler_gamer);
        recyclerAnchor = (RecyclerView) view.findViewById(R.id.recycler_anchor);

        btnMoreEsports = (TextView) view.findViewById(R.id.btn_more_esports);
        btnMoreTeam = (TextView) view.findViewById(R.id.btn_more_team);
        btnMoreGamer = (TextView) view.findViewById(R.id.btn_more_gamer);
        btnMoreAnchor = (TextView) view.findViewById(R.id.btn_more_anchor);

        btnMoreEsports.setOnClickListener(moreClickListener);
        btnMoreTeam.setOnClickListener(moreClickListener);
        btnMoreGamer.setOnClickListener(moreClickListener);
        btnMoreAnchor.setOnClickListener(moreClickListener);

        esportsAdapter = new AttentionGridAdapter(getActivity());
        teamAdapter = new AttentionGridAdapter(getActivity());
        gamerAdapter = new AttentionGridAdapter(getActivity());
        anchorAdapter = new AttentionGridAdapter(getActivity());

        esportsAdapter.setRoleType(TYPE_ESPORTS);
        teamAdapter.setRoleType(TYPE_TEAM);
        gamerAdapter.setRoleType(TYPE_GAMER);
        anchorAdapter.setRoleType(TYPE_ANCHOR);

        // Only the team adapter receives the page mode.
        teamAdapter.setMode(gamePage);
        esportsAdapter.setListener(this);
        teamAdapter.setListener(this);
        gamerAdapter.setListener(this);
        anchorAdapter.setListener(this);
        esportsAdapter.setClickListener(this);
        teamAdapter.setClickListener(this);
        gamerAdapter.setClickListener(this);
        anchorAdapter.setClickListener(this);
        recyclerEsports.setHasFixedSize(true);
        recyclerEsports.setAdapter(esportsAdapter);
        recyclerTeam.setHasFixedSize(true);
        recyclerTeam.setAdapter(teamAdapter);
        recyclerGamer.setHasFixedSize(true);
        recyclerGamer.setAdapter(gamerAdapter);
        recyclerAnchor.setHasFixedSize(true);
        recyclerAnchor.setAdapter(anchorAdapter);
        // Each section is a four-column grid, so eight cells fill two rows.
        recyclerEsports.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        recyclerTeam.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        recyclerGamer.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        recyclerAnchor.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        // A cached response with data is rebound directly; otherwise a fresh request is made.
        if (attentionBean == null) {
            loadAttentions();
        } else {
            if (attentionBean.getData() == null) {
                loadAttentions();
            } else {
                bindAttentionData(attentionBean.getData());
            }
        }
        return view;
    }

    /**
     * Null data shows the failure layout. Otherwise each section's list is built and either the
     * empty state or the grids are shown.
     */
    private void bindAttentionData(AttentionBean.AttentionListBean data) {
        if (data == null) {
            globalLoading.setVisibility(View.GONE);
            loadingFailLayout.setVisibility(View.VISIBLE);
        } else {
            // Competitions feed the esports section, players the gamer section and anchor the
            // anchor section; markFocusState turns a null list into an empty one, so the size
            // checks are safe.
            esportsData = markFocusState(data.getCompetitions());
            teamData = markFocusState(data.getTeams());
            gamerData = markFocusState(data.getPlayers());
            anchorData = markFocusState(data.getAnchor());
            // When all four lists are empty, an empty-state image and text replace the failure
            // message and the tips line is hidden. The click listener is removed, so tapping the
            // layout no longer reloads.
            if (esportsData.size() == 0 && teamData.size() == 0 && gamerData.size() == 0 && anchorData.size() == 0) {
                globalLoading.setVisibility(View.GONE);
                loadingFailLayout.setVisibility(View.VISIBLE);
                ImageView img = (ImageView) loadingFailLayout.findViewById(R.id.img_loading_fail);
                TextView txt = (TextView) loadingFailLayout.findViewById(R.id.tv_loading_fail);
                img.setImageResource(R.drawable.empty_icon_4);
                txt.setText("暂无相关数据");
                loadingFailLayout.findViewById(R.id.tv_loading_fail_tips).setVisibility(View.GONE);
                loadingFailLayout.setOnClickListener(null);
            } else {
                showLists();
            }
        }
    }

    /**
     * 标记关注状态
     */
    private List<AttentionDataBean> markFocusState(List<AttentionDataBean> list) {
        // A null list comes back as a new empty list. Otherwise the same list object is returned,
        // with its items changed in place.
        if (list == null) {
            list = new ArrayList<AttentionDataBean>();
        } else {
            // When isLoggedIn returns true the server's is_focus values are kept. Otherwise each
            // item's flag is set from a local AttentionDao2 lookup by user id: 1 when it is found
            // and 0 when it is not.
            boolean skipFocusCheck = AppContext.getInstance().getUserManager().isLoggedIn();
            for (AttentionDataBean data : list) {
                if (!skipFocusCheck) {
                    if (AttentionDao2.existsByUserId(data.getUser_id())) {
                        data.setIs_focus(1);
                    } else {
                        data.setIs_focus(0);
                    }
                }

            }
        }
        return list;
    }

    /**
     * Each section follows one rule: an empty list hides the section, more than eight items shows
     * the first eight plus the more button, and anything else shows the full list. For example, 11
     * items show 8 cells, and the button reveals the remaining 3.
     */
    private void showLists() {
        if (esportsData.size() == 0) {
            layoutEsports.setVisibility(View.GONE);
        } else if (esportsData.size() > MAX_VISIBLE_ITEMS) {
            layoutEsports.setVisibility(View.VISIBLE);
            esportsAdapter.setAttentionList(esportsData.subList(0, MAX_VISIBLE_ITEMS));
            btnMoreEsports.setVisibility(View.VISIBLE);
        } else {
            layoutEsports.setVisibility(View.VISIBLE);
            esportsAdapter.setAttentionList(esportsData);
        }

        if (teamData.size() == 0) {
            layoutTeam.setVisibility(View.GONE);
        } else if (teamData.size() > MAX_VISIBLE_ITEMS) {
            layoutTeam.setVisibility(View.VISIBLE);
            teamAdapter.setAttentionList(teamData.subList(0, MAX_VISIBLE_ITEMS));
            btnMoreTeam.setVisibility(View.VISIBLE);
        } else {
            layoutTeam.setVisibility(View.VISIBLE);
            teamAdapter.setAttentionList(teamData);
        }

        if (gamerData.size() == 0) {
            layoutGamer.setVisibility(View.GONE);
        } else if (gamerData.size() > MAX_VISIBLE_ITEMS) {
            layoutGamer.setVisibility(View.VISIBLE);
            gamerAdapter.setAttentionList(gamerData.subList(0, MAX_VISIBLE_ITEMS));
            btnMoreGamer.setVisibility(View.VISIBLE);
        } else {
            layoutGamer.setVisibility(View.VISIBLE);
            gamerAdapter.setAttentionList(gamerData);
        }

        if (anchorData.size() == 0) {
            layoutAnchor.setVisibility(View.GONE);
        } else if (anchorData.size() > MAX_VISIBLE_ITEMS) {
            layoutAnchor.setVisibility(View.VISIBLE);
            anchorAdapter.setAttentionList(anchorData.subList(0, MAX_VISIBLE_ITEMS));
            // On the advice page the anchor section stays collapsed to eight cells, with no button
            // to expand it.
            if (!ADVICE_PAGE.equals(gamePage))
                btnMoreAnchor.setVisibility(View.VISIBLE);
        } else {
            layoutAnchor.setVisibility(View.VISIBLE);
            anchorAdapter.setAttentionList(anchorData);
        }

        // Both the spinner and the failure layout are cleared once the grids are filled.
        globalLoading.setVisibility(View.GONE);
        loadingFailLayout.setVisibility(View.GONE);
    }

    /**
     * The adapters' item and view click callbacks are empty here, so those events have no effect
     * in this fragment.
     */
    @Override
    public void onViewClick(View view, int position) {
    }

    @Override
    public void onViewChildClick(View view, int position, int subPosition) {
    }

    @Override
    public void onViewLongClick(View view, int position) {
    }

    @Override
    public void onDataClick(Object data) {
    }

    @Override
    public void onItemClick(RecyclerView.ViewHolder viewHolder, int position) {
    }

    @Override
    public void onItemChildClick(RecyclerView.ViewHolder viewHolder, int position, int subPosition) {
    }

    /**
     * A response that arrives after detaching is dropped, because the views may be gone.
     */
    @Override
    public void onSuccess(int requestCode, BaseBean bean) {
        if (!isAdded()) {
            return;
        }
        switch (requestCode) {
            case REQUEST_ATTENTION://加载我关注的战队、选手、主播
                try {
                    // A response of another type throws ClassCastException, which the catch below
                    // logs before showing the failure layout.
                    attentionBean = (AttentionBean) bean;
                    // The response is cached before binding, so a later onCreateView can reuse it;
                    // a null bean or missing data shows the failure layout.
                    if (attentionBean != null && attentionBean.getData() != null) {
                        bindAttentionData(attentionBean.getData());
                    } else {
                        globalLoading.setVisibility(View.GONE);
                        loadingFailLayout.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    globalLoading.setVisibility(View.GONE);
                    loadingFailLayout.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    @Override
    public void onStart(int requestCode) {

    }

    /**
     * On a failed request the spinner is replaced by the failure layout, whose tap retries through
     * moreClickListener.
     */
    @Override
    public void onError(VolleyError error, int requestCode) {
        if (!isAdded()) {
            return;
        }
        switch (requestCode) {
            case REQUEST_ATTENTION://加载我关注的战队、选手、主播
                try {
                    globalLoading.setVisibility(View.GONE);
                    loadingFailLayout.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * The broadcast is routed to the other kind of page. For example, a change on the advice page
     * to an item of game X is sent on action X and reaches the fragment created with page X. A
     * change on a game page is sent on ACTION_ADVICE. The tag carries the adapter's role type, so
     * the receiver refreshes the same section there.
     */
    @Override
    public void onAttentionChanged(int type, AttentionDataBean dataBean) {
        Intent intent;
        if (gamePage.equals(ADVICE_PAGE)) {
            intent = new Intent(dataBean.getGame());
        } else {
            intent = new Intent(ACTION_ADVICE);
        }
        intent.putExtra(EXTRA_TAG, type);
        intent.putExtra(EXTRA_FOCUS_ID, dataBean.getFocus_id());
        intent.putExtra(EXTRA_FOCUS_GAME, dataBean.getGame());
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }

    /**
     * This unregisters the receiver that onCreate registered, so no broadcast reaches a destroyed
     * fragment.
     */
    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(focusReceiver);
        super.onDestroy();
    }
}
