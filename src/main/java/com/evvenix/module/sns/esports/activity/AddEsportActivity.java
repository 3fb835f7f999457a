/*
 * Lets the user sort esports games into a followed list and an unfollowed list, shown as two
 * RecyclerViews whose touch callbacks move items between them. On create it asks GameListManager
 * for online data or, without a network, for local games stored under the same keys that onPause
 * writes; every path ends in updateGameLists, which fills both adapters and snapshots the followed
 * list. onPause saves both adapters' data as JSON strings and reports swaps through a static flag.
 * finish compares the snapshot with the current followed list and returns 0 or 1 to the caller.
 */
package com.evvenix.module.sns.esports.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ScrollView;

import com.alibaba.fastjson.JSON;
import com.evvenix.event.EventTracker;
import com.evvenix.common.recycler.callback.GameItemTouchCallback;
import com.evvenix.common.recycler.callback.ItemClickListener;
import com.evvenix.common.recycler.callback.OnLineDataListener;
import com.evvenix.module.sns.R;
import com.evvenix.module.sns.esports.manager.GameListManager;
import com.evvenix.module.sns.esports.adapter.AddedGameAdapter;
import com.evvenix.module.sns.esports.adapter.NotAddedGameAdapter;
import com.evvenix.module.sns.esports.bean.GameListBean;
import com.evvenix.support.component.util.ActivityUtil;
import com.evvenix.support.component.util.NetworkUtil;
import com.evvenix.ui.BaseActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Desc:添加游电竞关注
 */

public class AddEsportActivity extends BaseActivity implements OnLineDataListener, ItemClickListener, GameListManager.GameListListener {

    public static final String ACTIVITY_TAG = "AddEsportActivity";

    /**
     * SharedPreferences file name; KEY_ADDED and KEY_NOT_ADDED are the keys used both for saving
     * in onPause and for requesting local games when offline.
     */
    public static final String PREFS_ADDED_GAME = "AddedGame";

    public static final String KEY_ADDED = "added";

    public static final String KEY_NOT_ADDED = "not_added";

    public static final int REQUEST_CODE_ADD = 1000;

    /**
     * Result extra set in finish: 1 if the followed list differs from its starting state,
     * otherwise 0.
     */
    public static final String EXTRA_MATCH_CALL_RESULT = "MatchCallResult";

    /**
     * Tags passed to setListType so each adapter knows which of the two lists it serves.
     */
    private static final int ADDED_ITEM_TYPE = 0X384;

    private static final int NOT_ADDED_ITEM_TYPE = 0X385;

    ItemTouchHelper.Callback addedTouchCallback;

    ItemTouchHelper.Callback notAddedTouchCallback;

    private RecyclerView addedList, notAddedList;

    private ItemTouchHelper addedTouchHelper, notAddedTouchHelper;

    private List<GameListBean.GameItemBean> addedGames = new ArrayList<>();

    private List<GameListBean.GameItemBean> notAddedGames = new ArrayList<>();

    /**
     * Snapshot of the followed games as first loaded; swaps change addedGames but not this list,
     * so finish can detect changes.
     */
    private List<GameListBean.GameItemBean> originalAddedGames = new ArrayList<>();

    private AddedGameAdapter addedAdapter;

    private NotAddedGameAdapter notAddedAdapter;

    private GameListManager presenter;

    private View loadingView;

    private SharedPreferences prefs;

    private ScrollView scrollView;

    /**
     * Set in onItemSwapped and checked in onPause.
     */
    private static boolean gameChanged = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_attention);
        presenter = new GameListManager(this, this);
        // The presenter and prefs must exist before loadData, and initRecyclerViews must run
        // before it too, because the offline branch calls updateGameLists at once and that uses
        // scrollView and loadingView.
        prefs = getSharedPreferences(PREFS_ADDED_GAME, Context.MODE_PRIVATE);
        initToolbar();
        initRecyclerViews();
        loadData(true);
    }

    private void initToolbar() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.id_toolbar);
        mToolbar.setTitleTextAppearance(this, R.style.ToolBarTitleTextApperance);
        mToolbar.setTitle(R.string.add_game);
        setSupportActionBar(mToolbar);
        // getSupportActionBar is only non-null after setSupportActionBar above, so this order is
        // required.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_back);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true shows the options menu; no items are inflated here, so only the home
        // arrow can be selected.
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        if (item.getItemId() == android.R.id.home) {
            ret = true;
            ActivityUtil.finishActivity(this);
        } else {
            ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    private void initRecyclerViews() {
        scrollView = (ScrollView) findViewById(R.id.scroll_all_view);
        loadingView = findViewById(R.id.global_loading);

        addedAdapter = new AddedGameAdapter(this, this, this);
        addedAdapter.setListType(ADDED_ITEM_TYPE);
        notAddedAdapter = new NotAddedGameAdapter(this, this, this);
        notAddedAdapter.setListType(NOT_ADDED_ITEM_TYPE);

        addedList = (RecyclerView) findViewById(R.id.list_added);
        notAddedList = (RecyclerView) findViewById(R.id.list_not_added);

        //add items to left list
        addedList.setHasFixedSize(true);
        addedList.setAdapter(addedAdapter);
        LinearLayoutManager leftLayoutManager = new LinearLayoutManager(this);
        addedList.setLayoutManager(leftLayoutManager);
        addedList.setItemAnimator(new DefaultItemAnimator());

        //左侧列表的滑动回调
        addedTouchCallback = new GameItemTouchCallback(addedAdapter, false, true);
        addedTouchHelper = new ItemTouchHelper(addedTouchCallback);
        addedTouchHelper.attachToRecyclerView(addedList);

        //add items to right list
        notAddedList.setHasFixedSize(true);
        notAddedList.setAdapter(notAddedAdapter);
        LinearLayoutManager rightLayoutManager = new LinearLayoutManager(this);
        notAddedList.setLayoutManager(rightLayoutManager);
        notAddedList.setItemAnimator(new DefaultItemAnimator());

        //右侧列表的滑动回调
        notAddedTouchCallback = new GameItemTouchCallback(notAddedAdapter, false, false);
        notAddedTouchHelper = new ItemTouchHelper(notAddedTouchCallback);
        notAddedTouchHelper.attachToRecyclerView(notAddedList);
    }

    /**
     * 重新加载数据
     */
    private void loadData(boolean bUseCache) {
        // The spinner stays visible until updateGameLists hides it; online loading finishes later
        // through OnLineDataSuccess or OnLineDataFailed.
        loadingView.setVisibility(View.VISIBLE);
        if (NetworkUtil.isNetworkAvailable(this)) {
            presenter.loadOnlineData();
        } else {
            updateGameLists(presenter.getLocalGames(KEY_ADDED, false),
                    presenter.getLocalGames(KEY_NOT_ADDED, false));
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("AddGame"); //统计页面
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        // Both lists are written whenever the followed adapter has data, each in its own edit with
        // a synchronous commit.
        if (addedAdapter.getData() != null) {
            String strAdded = JSON.toJSONString(addedAdapter.getData());
            String strNotAdded = JSON.toJSONString(notAddedAdapter.getData());
            prefs.edit().putString(KEY_ADDED, strAdded).commit();
            prefs.edit().putString(KEY_NOT_ADDED, strNotAdded).commit();
        }
        super.onPause();
        MobclickAgent.onPageEnd("AddGame"); //统计页面
        MobclickAgent.onPause(this);
        // The flag is cleared before notifying, so one event is sent per pause no matter how many
        // swaps happened.
        if (gameChanged) {
            gameChanged = false;
            EventTracker.getInstance().notifyEvent(1001, "game_changed", "1001");
        }
    }

    //开始的关注和当前关注的比较
    @Override
    public void finish() {

        boolean isFollowChanged = false;

        // The check depends on order: original [A, B] against current [B, A] differs at index 0,
        // so it counts as changed; any size difference counts as changed as well.
        if (originalAddedGames.size() == addedGames.size()) {
            for (int i = 0; i < originalAddedGames.size(); i++) {
                //字符串比较
                if (!originalAddedGames.get(i).getGame().equals(addedGames.get(i).getGame())) {
                    isFollowChanged = true;
                }
            }
        } else {
            isFollowChanged = true;
        }

        Intent intent = new Intent();
        // The result code is always RESULT_OK; only the extra tells the caller whether anything
        // changed.
        intent.putExtra(EXTRA_MATCH_CALL_RESULT, (isFollowChanged == false) ? 0 : 1);
        setResult(RESULT_OK, intent);
        super.finish();
    }


    @Override
    public void onItemClick(View view, int position) {

    }

    @Override
    public void onItemLongClick(View view, int position) {

    }

    @Override
    public void onItemChildClick(View view, int position, int code) {

    }

    @Override
    public void onDataChanged(Object object) {

    }


    @Override
    public void onItemMoved(RecyclerView.ViewHolder viewHolder, int direction) {

    }


    @Override
    public void onItemSwapped(RecyclerView.ViewHolder viewHolder, int toPosition, int fromPosition) {
        // Static, shared by all instances; the next onPause sends the game_changed event and
        // clears it.
        gameChanged = true;
        GameListBean.GameItemBean item = new GameListBean.GameItemBean();
        // fromPosition works as a marker here, and toPosition is the index in the source list.
        // With 900 and followed [A, B, C], toPosition 1 moves B to the front of the unfollowed
        // list, leaving [A, C]. With 901 the item moves from the unfollowed list to the end of the
        // followed list. Any other value only sets the flag.
        if (900 == fromPosition) {
            item = addedGames.get(toPosition);
            addedGames.remove(toPosition);
            addedAdapter.setData(addedGames);
            notAddedGames.add(0, item);
            notAddedAdapter.setData(notAddedGames);
        } else if (901 == fromPosition) {
            item = notAddedGames.get(toPosition);
            notAddedGames.remove(toPosition);
            notAddedAdapter.setData(notAddedGames);
            addedGames.add(item);

            // 友盟统计点击事件次数
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("game", item.getGame());
            MobclickAgent.onEvent(AddEsportActivity.this, "followedGame", map);

            addedAdapter.setData(addedGames);
        }
    }

    @Override
    public void startDrag(RecyclerView.ViewHolder viewHolder) {
        // Dragging is only started through the followed list's helper, even though the unfollowed
        // list has its own.
        addedTouchHelper.startDrag(viewHolder);
    }

    @Override
    public void OnLineDataSuccess(List<GameListBean.GameItemBean> addedGames,
                                  List<GameListBean.GameItemBean> notAddedGames) {
        updateGameLists(addedGames, notAddedGames);
    }

    /**
     * A failed load still delivers lists, so it is handled exactly like success.
     */
    @Override
    public void OnLineDataFailed(List<GameListBean.GameItemBean> addedGames,
                                 List<GameListBean.GameItemBean> notAddedGames) {
        updateGameLists(addedGames, notAddedGames);
    }

    private void updateGameLists(List<GameListBean.GameItemBean> addedGame,
                                 List<GameListBean.GameItemBean> notAddedGame) {
        // A null list leaves the current one in place. The field is pointed at the passed list
        // without copying, so later swaps change that same list object.
        if (addedGame != null) {
            addedGames = addedGame;
            originalAddedGames.addAll(addedGame); //记录开始的关注
        }
        if (notAddedGame != null) {
            notAddedGames = notAddedGame;
        }
        if (addedAdapter != null && addedList != null) {
            addedAdapter.setData(addedGames);
        }
        if (notAddedAdapter != null && addedList != null) {
            notAddedAdapter.setData(notAddedGames);
        }
        // Shows the content and hides the spinner that loadData made visible, whether the data
        // came from the network or local storage.
        scrollView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
    }
}
