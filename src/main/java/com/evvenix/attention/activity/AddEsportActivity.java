/*
 * Lets the user manage which games are followed, using two RecyclerViews: one for followed games
 * and one for games not followed. The game lists come from GameManager. When the device is online,
 * a network request answers through OnLineDataSuccess or OnLineDataFailed. When it is offline,
 * stored lists are read directly. Both paths end in updateGameLists. Tapping an item's child view
 * moves that game between the lists, and the followed list can be reordered by drag. On pause,
 * both adapters' contents are written as JSON to shared preferences, and finish tells the caller
 * whether the followed list differs from the one first loaded.
 */
package com.evvenix.attention.activity;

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
import com.evvenix.attention.R;
import com.evvenix.attention.GameManager;
import com.evvenix.attention.MatchStatusManager;
import com.evvenix.attention.adapter.AddedGameAdapter;
import com.evvenix.attention.adapter.NotAddedGameAdapter;
import com.evvenix.attention.bean.GameListBean;
import com.evvenix.attention.widget.draglist.helper.DragSwipeCallback;
import com.evvenix.attention.widget.draglist.helper.ItemActionListener;
import com.evvenix.attention.widget.draglist.helper.ViewHolderListener;
import com.evvenix.support.component.util.ActivityLauncher;
import com.evvenix.support.component.util.NetworkUtil;
import com.evvenix.ui.BaseActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AddEsportActivity extends BaseActivity implements GameManager.GameManagerListener, ItemActionListener, ViewHolderListener {

    public static final String TAG = "AddEsportActivity";
    /**
     * The preferences name and the two keys below equal those in GuideGameActivy, so both screens
     * write the same preference entries.
     */
    public static final String ADDED_GAME_PREFS = "AddedGame";
    public static final String ADDED_KEY = "added";
    public static final String NOT_ADDED_KEY = "not_added";
    public static final int REQUEST_CODE = 1000;
    /**
     * Extra that finish puts on the result intent: 1 when the followed list changed, 0 otherwise.
     */
    public static final String MATCH_CALL_RESULT_KEY = "MatchCallResult";
    /**
     * Each adapter gets one of these as its source type, and onItemChildClick gets it back to tell
     * which list a click came from.
     */
    private static final int ADDED_VIEW_TYPE = 900;
    private static final int NOT_ADDED_VIEW_TYPE = 901;
    private RecyclerView addedRecyclerView;
    private RecyclerView notAddedRecyclerView;
    private GameManager gameLoader;
    private SharedPreferences prefs;
    private AddedGameAdapter addedAdapter;
    private NotAddedGameAdapter notAddedAdapter;
    /**
     * Working lists behind the two adapters. updateGameLists replaces them, and onItemChildClick
     * moves items between them.
     */
    private List<GameListBean.GameItemBean> addedGames = new ArrayList<GameListBean.GameItemBean>();
    private List<GameListBean.GameItemBean> notAddedGames = new ArrayList<GameListBean.GameItemBean>();
    private ScrollView scrollView;
    private View loadingView;
    /**
     * Static. A click sets it, and the next pause sends the notification and clears it.
     */
    private static boolean gameChanged = false;
    /**
     * Baseline of followed games as loaded, compared with addedGames in finish.
     */
    private List<GameListBean.GameItemBean> originalAddedGames = new ArrayList<GameListBean.GameItemBean>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_attention);
        // This activity is both context and listener, so network results come back through
        // OnLineDataSuccess and OnLineDataFailed.
        gameLoader = new GameManager(this, this);
        prefs = getSharedPreferences(ADDED_GAME_PREFS, MODE_PRIVATE);
        initToolbar();
        initRecyclerViews();
        // Must run after initRecyclerViews, because it shows loadingView and, when offline, fills
        // the adapters at once.
        loadGames(true);
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.id_toolbar);
        toolbar.setTitleTextAppearance(this, R.style.ToolBarTitleTextApperance);
        toolbar.setTitle("管理游戏");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_back);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean bRet = true;

        // The toolbar's up arrow closes the screen; every other item is left to the base class.
        if (item.getItemId() == android.R.id.home) {
            ActivityLauncher.finishActivity(this);
        } else {
            bRet = super.onOptionsItemSelected(item);
        }
        return bRet;
    }

    ItemTouchHelper.Callback addedDragCallback;
    ItemTouchHelper.Callback notAddedDragCallback;
    private ItemTouchHelper addedTouchHelper;
    private ItemTouchHelper notAddedTouchHelper;

    private void initRecyclerViews() {
        scrollView = (ScrollView) findViewById(R.id.scroll_all_view);
        loadingView = findViewById(R.id.global_loading);
        this.addedAdapter = new AddedGameAdapter(this, this, this);
        this.addedAdapter.setSourceType(ADDED_VIEW_TYPE);
        this.notAddedAdapter = new NotAddedGameAdapter(this, this, this);
        this.notAddedAdapter.setSourceType(NOT_ADDED_VIEW_TYPE);

        this.addedRecyclerView = (RecyclerView) findViewById(R.id.list_added);
        this.notAddedRecyclerView = (RecyclerView) findViewById(R.id.list_not_added);
        this.addedRecyclerView.setHasFixedSize(true);
        this.addedRecyclerView.setAdapter(this.addedAdapter);
        this.addedRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        this.addedRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // Both lists get a touch helper, but their third flag differs. Drags started from a view
        // holder go through onViewHolderAction, which uses only the followed list's helper.
        addedDragCallback = new DragSwipeCallback(this.addedAdapter, false, true);
        addedTouchHelper = new ItemTouchHelper(addedDragCallback);
        addedTouchHelper.attachToRecyclerView(addedRecyclerView);

        this.notAddedRecyclerView.setHasFixedSize(true);
        this.notAddedRecyclerView.setAdapter(this.notAddedAdapter);
        this.notAddedRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        this.notAddedRecyclerView.setItemAnimator(new DefaultItemAnimator());
        notAddedDragCallback = new DragSwipeCallback(this.notAddedAdapter, false, false);
        notAddedTouchHelper = new ItemTouchHelper(notAddedDragCallback);
        notAddedTouchHelper.attachToRecyclerView(notAddedRecyclerView);
    }

    /**
     * The loading view stays up until updateGameLists runs. Online, the request answers
     * asynchronously; offline, both lists are read synchronously under the same keys onPause
     * writes.
     */
    private void loadGames(boolean bUseCache) {
        loadingView.setVisibility(View.VISIBLE);
        if (NetworkUtil.isNetworkAvailable(AddEsportActivity.this)) {
            gameLoader.requestGameList();
        } else {
            List<GameListBean.GameItemBean> displayAdded = gameLoader.loadGames(ADDED_KEY, false);
            List<GameListBean.GameItemBean> displayNotAdded = gameLoader.loadGames(NOT_ADDED_KEY, false);
            updateGameLists(displayAdded, displayNotAdded);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("AddGame");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        // Saves the adapters' item lists rather than the activity's fields, so the stored order is
        // what the user sees after drags. Nothing is saved while the followed adapter holds no
        // list.
        if (addedAdapter.getItems() != null) {
            String addedJson = JSON.toJSONString(addedAdapter.getItems());
            String notAddedJson = JSON.toJSONString(notAddedAdapter.getItems());
            // commit writes synchronously, so both lists are stored before the base pause logic
            // and the notification below run.
            prefs.edit().putString(ADDED_KEY, addedJson).commit();
            prefs.edit().putString(NOT_ADDED_KEY, notAddedJson).commit();
        }
        super.onPause();
        MobclickAgent.onPageEnd("AddGame");
        MobclickAgent.onPause(this);
        if (gameChanged) {
            MatchStatusManager.getInstance().notifyMatchStatus(1001, "game_changed", "1001");
            gameChanged = false;
        }
    }

    @Override
    public void finish() {
        boolean bChange = false;
        // With equal sizes, games are compared position by position on getGame, so a pure reorder
        // counts as a change: original [A, B] against current [B, A] gives 1. Any size difference
        // gives 1 without comparing.
        if (originalAddedGames.size() == addedGames.size()) {
            for (int i = 0; i < originalAddedGames.size(); i++) {
                if (!originalAddedGames.get(i).getGame().equals(addedGames.get(i).getGame())) {
                    bChange = true;
                }
            }
        } else {
            bChange = true;
        }
        // RESULT_OK is set in every case; the caller reads the extra to learn whether anything
        // changed.
        Intent intent = new Intent();
        intent.putExtra(MATCH_CALL_RESULT_KEY, bChange ? 1 : 0);
        this.setResult(RESULT_OK, intent);
        super.finish();
    }

    /**
     * These empty callbacks only satisfy the listener interfaces. List clicks are handled by
     * onItemChildClick and drags by onViewHolderAction.
     */
    @Override
    public void onViewClick(View v, int sourceType) {

    }

    @Override
    public void onViewChildClick(View v, int groupPosition, int childPosition) {

    }

    @Override
    public void onViewLongClick(View v, int sourceType) {

    }

    @Override
    public void onDataClick(Object data) {

    }

    @Override
    public void onItemClick(RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public void onItemChildClick(RecyclerView.ViewHolder holder, int position, int sourceType) {
        gameChanged = true;
        GameListBean.GameItemBean game = new GameListBean.GameItemBean();
        // 移除
        if (ADDED_VIEW_TYPE == sourceType) {
            // Here position indexes the followed list. The removed game is inserted at the head of
            // the not-followed list, so it shows first there.
            game = addedGames.get(position);
            addedGames.remove(position);
            addedAdapter.setGames(addedGames);

            notAddedGames.add(0, game);
            notAddedAdapter.setGames(notAddedGames);
        }
        // 新增
        else if (NOT_ADDED_VIEW_TYPE == sourceType) {
            // Newly followed games are appended, so they land at the bottom of the followed list;
            // the analytics event carries the game's name.
            game = notAddedGames.get(position);
            notAddedGames.remove(position);
            notAddedAdapter.setGames(notAddedGames);
            addedGames.add(game);
            HashMap<String, String> eventMap = new HashMap<String, String>();
            eventMap.put("game", game.getGame());
            MobclickAgent.onEvent(this, "followedGame", eventMap);
            addedAdapter.setGames(addedGames);
        }
    }

    @Override
    public void onViewHolderAction(RecyclerView.ViewHolder holder) {
        // Every drag begun from a view holder goes through the followed list's touch helper.
        this.addedTouchHelper.startDrag(holder);
    }

    @Override
    public void OnLineDataSuccess(List<GameListBean.GameItemBean> displayAdded, List<GameListBean.GameItemBean> displayNotAdded) {
        // Success and failure are handled alike; updateGameLists keeps the current list for any
        // null argument.
        updateGameLists(displayAdded, displayNotAdded);
    }

    @Override
    public void OnLineDataFailed(List<GameListBean.GameItemBean> displayAdded, List<GameListBean.GameItemBean> displayNotAdded) {
        updateGameLists(displayAdded, displayNotAdded);
    }

    private void updateGameLists(List<GameListBean.GameItemBean> displayAdded,
                                 List<GameListBean.GameItemBean> displayNotAdded) {
        // Each non-null followed list is also appended to originalAddedGames, the baseline that
        // finish compares against.
        if (displayAdded != null) {
            addedGames = displayAdded;
            originalAddedGames.addAll(displayAdded);
        }
        if (displayNotAdded != null) {
            notAddedGames = displayNotAdded;
        }
        if (addedAdapter != null && addedRecyclerView != null) {
            addedAdapter.setGames(addedGames);
        }
        if (notAddedAdapter != null && addedRecyclerView != null) {
            notAddedAdapter.setGames(notAddedGames);
        }
        // Shows the content and hides the spinner whatever arrived, so even two null lists end the
        // loading state.
        scrollView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
    }
}
