/*
 * First onboarding step: fetches the game list, preselects the first two games, and lets the user
 * toggle games in a three-column grid drawn with divider lines. The request uses code 100.
 * onSuccess or onError then switches between the loading, data and failure layouts. Each game
 * click updates whether the next button is clickable, judged by the clicked game first and then by
 * all games. On pause, the games are split by their fav flag into followed and not-followed lists
 * and stored as JSON in shared preferences, under the key that GuideAttentionActivity later passes
 * to GameManager.
 */
package com.evvenix.attention.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.evvenix.attention.R;
import com.evvenix.attention.adapter.GameAdapter;
import com.evvenix.attention.bean.GameListBean;
import com.evvenix.attention.dao.AttentionDao;
import com.evvenix.bean.BaseBean;
import com.evvenix.support.component.util.ActivityLauncher;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.component.volley.ResponseListener;
import com.evvenix.ui.BaseActivity;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GuideGameActivy extends BaseActivity implements View.OnClickListener, ResponseListener {

    /**
     * Same preferences name and keys as AddEsportActivity, so the guide's choices land in the
     * entries that screen also writes.
     */
    public static final String ADDED_KEY = "added";
    public static final String NOT_ADDED_KEY = "not_added";
    public static final String ADDED_GAME_PREFS = "AddedGame";
    public static final String TAG = GuideGameActivy.class.getSimpleName();
    private RecyclerView recyclerView;
    private GameAdapter gameAdapter;
    private SharedPreferences prefs;
    /**
     * Full list from the server. Its fav values hold the selection: setDefaultFavorites sets them,
     * and onGameClick and saveGames read them.
     */
    private List<GameListBean.GameItemBean> games;
    private View loadingView;
    private RelativeLayout dataLayout;
    private RelativeLayout failLayout;
    private TextView nextButton;
    private TextView retryButton;

    private boolean dirty = false;

    private AttentionDao attentionDao = new AttentionDao();

    protected void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, since Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide_game_layout);
        attentionDao.setListener(this);
        prefs = getSharedPreferences(ADDED_GAME_PREFS, MODE_PRIVATE);
        initViews();
        loadGames();
    }


    private void initViews() {
        this.loadingView = findViewById(R.id.global_loading);
        this.dataLayout = (RelativeLayout) findViewById(R.id.layout_data);
        this.failLayout = (RelativeLayout) findViewById(R.id.loading_fail_layout);
        this.nextButton = (TextView) findViewById(R.id.nextStep);
        this.nextButton.setOnClickListener(this);
        this.retryButton = (TextView) findViewById(R.id.tv_btn_retry);
        this.retryButton.setOnClickListener(this);
        this.recyclerView = (RecyclerView) findViewById(R.id.recycler_games);
        this.recyclerView.setHasFixedSize(true);
        this.gameAdapter = new GameAdapter(this, new GameAdapter.GameClickListener() {

            @Override
            public void onGameClick(GameListBean.GameItemBean game) {
                // A click that leaves its game favored always makes next clickable. Otherwise next
                // is disabled only when no game is favored, so unfavoring one of several keeps it
                // clickable.
                if (game != null && "1".equals(game.getFav())) {
                    nextButton.setClickable(true);
                    nextButton.setBackgroundResource(R.drawable.guide_btn1_selector);
                } else if (isNoneFavorited(games)) {
                    nextButton.setClickable(false);
                    nextButton.setBackgroundResource(R.color.bt1_disable);
                }
            }

        });
        this.recyclerView.setAdapter(this.gameAdapter);
        GridLayoutManager manager = new GridLayoutManager(this, 3);
        this.recyclerView.setLayoutManager(manager);
        // The divider drawable's intrinsic size sets both the gaps in getItemOffsets and the
        // strips drawn in onDraw.
        this.recyclerView.addItemDecoration(new DividerDecoration(this, R.drawable.divider_line));
    }

    private void loadGames() {
        HashMap<String, String> params = new HashMap<String, String>();
        // No parameters are sent. 100 is the request code onSuccess matches, and TAG labels the
        // request.
        attentionDao.getGameList(params, TAG, 100, false);
    }

    private void showLoadFailed() {
        loadingView.setVisibility(View.GONE);
        dataLayout.setVisibility(View.GONE);
        failLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        if (v.getId() == R.id.nextStep) {
            // This activity's onPause runs before the next activity is created, so the selection
            // is saved before GuideAttentionActivity reads the added key.
            ActivityLauncher.start(this, GuideAttentionActivity.class);
            finish();
        } else if (v.getId() == R.id.tv_btn_retry) {
            failLayout.setVisibility(View.GONE);
            dataLayout.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
            loadGames();
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * Returns true when no game has fav "1"; the scan stops at the first favored game it finds.
     */
    private boolean isNoneFavorited(List<GameListBean.GameItemBean> games) {
        boolean isFavorited = false;
        if (games != null || games.size() != 0) {

            for (GameListBean.GameItemBean game : games) {
                if (game.getFav().equals("1")) {
                    isFavorited = true;
                    break;
                }
            }
        }
        return !isFavorited;
    }

    /**
     * The first two positions become favored and the rest do not: five games give 1, 1, 0, 0, 0,
     * and a single game gives just 1.
     */
    private void setDefaultFavorites(List<GameListBean.GameItemBean> list) {
        for (int i = 0; i < list.size(); i++) {
            if (i < 2) {
                list.get(i).setFav("1");
            } else {
                list.get(i).setFav("0");
            }
        }
    }

    @Override
    public void onStart(int what) {

    }

    @Override
    public void onSuccess(int what, BaseBean result) {
        try {
            switch (what) {
                case 100:
                    GameListBean gameListBean = (GameListBean) result;
                    if (gameListBean != null && gameListBean.getData() != null) {
                        games = gameListBean.getData();
                        // Defaults are applied before the adapter sees the list, so two games
                        // already show as selected on first display.
                        setDefaultFavorites(games);
                        gameAdapter.setGames(games);
                        loadingView.setVisibility(View.GONE);
                        failLayout.setVisibility(View.GONE);
                        dataLayout.setVisibility(View.VISIBLE);
                    } else {
                        showLoadFailed();
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception ex) {
            // Covers a failed cast or any error while binding, and falls back to the failure
            // layout.
            ex.printStackTrace();
            showLoadFailed();
        }
    }

    @Override
    public void onError(VolleyError error, int what) {
        showLoadFailed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves on every pause once data exists, not only when leaving through next.
        if (games != null) {
            saveGames(games);
        }
    }


    private void saveGames(List<GameListBean.GameItemBean> source) {
        List<GameListBean.GameItemBean> added = new ArrayList<>();
        List<GameListBean.GameItemBean> notAdded = new ArrayList<>();
        for (GameListBean.GameItemBean game : source) {
            // Any fav other than "1" counts as not followed. For example, fav values 1, 0, 1 store
            // two games under added and one under not added, and commit writes each synchronously.
            if (game.getFav().equals("1")) {
                added.add(game);
            } else {
                notAdded.add(game);
            }
        }
        prefs.edit().putString(ADDED_KEY, JSON.toJSONString(added)).commit();
        prefs.edit().putString(NOT_ADDED_KEY, JSON.toJSONString(notAdded)).commit();
    }

    /**
     * Draws the divider as a strip under each child and a strip to the right of each child, and
     * reserves matching space in getItemOffsets.
     */
    private class DividerDecoration extends RecyclerView.ItemDecoration {
        private Drawable divider;

        public DividerDecoration(Context context, int resId) {
            divider = context.getResources().getDrawable(resId);
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            // Both passes draw for every visible child, including the last row and column;
            // isLastRow and isLastColumn only shape the offsets.
            drawVertical(c, parent);
            drawHorizontal(c, parent);
        }

        private int getSpanCount2(RecyclerView parent) {
            // Stays -1 for any layout manager other than the two grid types.
            int spanCount = -1;
            RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
            if (layoutManager instanceof GridLayoutManager) {
                spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
            } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                spanCount = ((StaggeredGridLayoutManager) layoutManager)
                        .getSpanCount();
            }
            return spanCount;
        }

        public void drawVertical(Canvas c, RecyclerView parent) {
            final int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                        .getLayoutParams();
                // The strip spans the child's width with margins plus one divider width, so it
                // also fills the corner where it meets the right-hand strip.
                final int left = child.getLeft() - params.leftMargin;
                final int right = child.getRight() + params.rightMargin
                        + divider.getIntrinsicWidth();
                final int top = child.getBottom() + params.bottomMargin;
                final int bottom = top + divider.getIntrinsicHeight();
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        }

        public void drawHorizontal(Canvas c, RecyclerView parent) {
            final int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                        .getLayoutParams();

                // The strip runs the child's full height with margins, starting at its right
                // margin edge and one divider width wide.
                final int top = child.getTop() - params.topMargin;
                final int bottom = child.getBottom() + params.bottomMargin;
                final int left = child.getRight() + params.rightMargin;
                final int right = left + divider.getIntrinsicWidth();

                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        }

        private boolean isLastColumn(RecyclerView parent, int pos,
                                     int spanCount, int childCount) {
            RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
            if (layoutManager instanceof GridLayoutManager) {
                // Grid with span 3: positions 2, 5 and 8 give (pos + 1) % 3 == 0, so they count as
                // the last column.
                if ((pos + 1) % spanCount == 0) {// 如果是最后一列，则不需要绘制右边
                    return true;
                }
            } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                int orientation = ((StaggeredGridLayoutManager) layoutManager)
                        .getOrientation();
                if (orientation == StaggeredGridLayoutManager.VERTICAL) {
                    if ((pos + 1) % spanCount == 0)// 如果是最后一列，则不需要绘制右边
                    {
                        return true;
                    }
                } else {
                    // Horizontal staggered: the count is rounded down to a multiple of spanCount,
                    // so 8 items with span 3 give 6 and positions 6 and 7 qualify.
                    childCount = childCount - childCount % spanCount;
                    if (pos >= childCount)// 如果是最后一列，则不需要绘制右边
                        return true;
                }
            }
            return false;
        }

        /**
         * Grid: the last row starts at childCount minus the remainder, or minus spanCount when the
         * remainder is 0. Example: 8 items, span 3 gives 8 - 2 = 6, so positions 6 and 7 qualify.
         * With 9 items the cut is 6, so positions 6 to 8 qualify.
         */
        private boolean isLastRow(RecyclerView parent, int pos, int spanCount,
                                  int childCount) {
            RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
            if (layoutManager instanceof GridLayoutManager) {
                int remainder = childCount % spanCount;
                childCount = childCount - (remainder == 0 ? spanCount : remainder);
                if (pos >= childCount)// 如果是最后一行，则不需要绘制底部
                    return true;
            } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                int orientation = ((StaggeredGridLayoutManager) layoutManager)
                        .getOrientation();
                if (orientation == StaggeredGridLayoutManager.VERTICAL) {
                    // Vertical staggered: the count is rounded down to a multiple of spanCount, so
                    // 7 items with span 3 give 6 and only position 6 qualifies.
                    childCount = childCount - childCount % spanCount;
                    if (pos >= childCount)// 如果是最后一行，则不需要绘制底部
                        return true;
                } else {
                    // Horizontal staggered: every spanCount-th position counts, for example 2, 5
                    // and 8 for span 3.
                    if ((pos + 1) % spanCount == 0)// 如果是最后一行，则不需要绘制底部
                    {
                        return true;
                    }
                }
            }
            return false;
        }

        @Override
        public void getItemOffsets(Rect outRect, int itemPosition,
                                   RecyclerView parent) {
            int spanCount = getSpanCount2(parent);
            // Uses the adapter's total count, not the visible children, so row and column are
            // judged over the whole list.
            int childCount = parent.getAdapter().getItemCount();
            // The last-row test runs first, so an item in both the last row and the last column
            // still gets a right gap. Other last-row items get no bottom gap, last-column items
            // get no right gap, and all remaining items get both.
            if (isLastRow(parent, itemPosition, spanCount, childCount))// 如果是最后一行，则不需要绘制底部
            {
                outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
            } else if (isLastColumn(parent, itemPosition, spanCount, childCount))// 如果是最后一列，则不需要绘制右边
            {
                outRect.set(0, 0, 0, divider.getIntrinsicHeight());
            } else {
                outRect.set(0, 0, divider.getIntrinsicWidth(),
                        divider.getIntrinsicHeight());
            }
        }
    }

}
